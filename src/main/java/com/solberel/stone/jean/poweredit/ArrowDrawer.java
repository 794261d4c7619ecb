/*
 * Draws a filled arrow in place of a plain line. The caller's paint supplies the colour, alpha and
 * stroke width, and the head grows with that width and the inherited scale. The outline is built
 * in the inherited path and filled with a private paint.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

class ArrowDrawer extends LineTool {
    /**
     * Fill-style paint reused for every arrow; only its colour and alpha are refreshed on each
     * draw.
     */
    private Paint arrowPaint = new Paint();

    ArrowDrawer(EditActivity activity, PaneView pane) {
        super(activity, pane);

        arrowPaint.setStyle(Paint.Style.FILL);
        arrowPaint.setStrokeWidth(1);
        arrowPaint.setAntiAlias(true);
    }

    @Override
        void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, 
                Paint paint) {
        float headLength = 0;
        float arrFactor = 0.7f;
        float x0, y0, x1, y1, x2, y2, x3, y3;
        double radian;
        float[] points;
        float angle;

        arrowPaint.setColor(paint.getColor());
        arrowPaint.setAlpha(paint.getAlpha());
        headLength = paint.getStrokeWidth();
        // The head half-width grows 1.5 per stroke unit above 2, plus a base of 10, all times
        // scale: stroke 2 at scale 1 gives 10, and stroke 6 gives 16.
        headLength = (headLength - 2) * scale * 1.5f + scale * 10;

        angle = PointMath.angleDegrees(stopX, stopY, startX, startY);
        // degrees to radians
        radian = angle * (Math.PI / 180);
        // The quarter turn places the two barb points on either side of the line instead of along
        // it.
        radian -= Math.PI/2;
        points = LineMath.lerpPoint(startX, startY, stopX, stopY, arrFactor);
        x0 = points[0];
        y0 = points[1];
        x1 = x0 + (float) (headLength * Math.cos(radian));
        y1 = y0 + (float) (headLength * Math.sin(radian));
        x2 = x0 - (float) (headLength * Math.cos(radian));
        y2 = y0 - (float) (headLength * Math.sin(radian));
        points = LineMath.lerpPoint(x1, y1, x2, y2, .25f);
        x0 = points[0];
        y0 = points[1];
        points = LineMath.lerpPoint(x1, y1, x2, y2, .75f);
        x3 = points[0];
        y3 = points[1];

        path.reset();
        // A half circle of radius 2*scale around the start rounds the tail. The outline then runs
        // to the inner point, out to one barb, to the tip at stop, to the other barb, back to the
        // inner point and closes.
        path.arcTo(new RectF(startX - 2 * scale, startY - 2 * scale, startX + 2 * scale,
                    startY + 2 * scale), angle + 90, 180);
        path.lineTo(x0, y0);
        path.lineTo(x1, y1);
        path.lineTo(stopX, stopY);
        path.lineTo(x2, y2);
        path.lineTo(x3, y3);
        path.close();
        canvas.drawPath(path, arrowPaint);
    }
}
