/*
 * Draws a freehand stroke as the path inherited from BaseTool. Pointer-down restarts the path, and
 * each move extends it and draws it on the given canvas. Pointer-up copies the path onto the image
 * canvas, marks the image unsaved and records history. A touch without any move leaves the image
 * untouched, since only a move sets dragging.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;

class FreehandTool extends BaseTool {
    /**
     * The last point added, shared by drawAt and drawSelection.
     */
    float lastX;
    float lastY;

    FreehandTool(final EditActivity activity, final PaneView pane) {
        super(activity, pane);
    }

    @Override
    void draw(final Canvas canvas, final Paint paint) {}

    @Override
    void drawAction(Canvas canvas, TouchAction input, float x, float y, final Paint paint) {
        drawOperation(canvas, input, x, y, paint);
    }

    @Override
    void finish() {}

    @Override
    void drawAt(final Canvas canvas, final Paint paint, final float x, final float y, boolean draw) {
        path.reset();
        path.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    void drawSelection(final Canvas canvas, final Paint paint, final float x, final float y, boolean draw) {
        // The last point is the control point, so each segment runs straight to the new point
        // and the stroke ends where the finger does.
        path.quadTo(lastX, lastY, x, y);
        lastX = x;
        lastY = y;
        if (draw) {
            canvas.drawPath(path, paint);
        }
    }
    
    @Override
    void drawOverlay(final Canvas canvas, final Paint paint, final float x, final float y, boolean draw) {
        // Ignores x and y and redraws the whole path.
        if (draw) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    void drawOperation(final Canvas canvas, TouchAction input, final float x, final float y, final Paint paint) {
        switch (input) {
        case POINTER_DOWN:
            drawAt(canvas, paint, x, y, true);
            break;
        case POINTER_MOVE:
            dragging = true;
            drawSelection(canvas, paint, x, y, true);
            break;
        case POINTER_UP:
            if (dragging) {
                drawOverlay(canvas, paint, x, y, true);
                pane.getImageCanvas().save();
                // The path is in view coordinates; shifting by the image offset maps it to image
                // pixels. With offset (100,50), view point (130,70) lands at (30,20). restore
                // undoes the shift for later drawing.
                pane.getImageCanvas().translate(-pane.getCurrentX(), -pane.getCurrentY());
                pane.getImageCanvas().drawPath(path, paint);
                pane.getImageCanvas().restore();
                pane.setSavedFlag(false);
                dragging = false;
                final EditLayer layer = pane.findInfoByBitmap(pane.getActiveImage());
                new RecordHistoryTask(pane, layer, false).execute("");
            }
            break;
        default:
        }
    }

    @Override
    void drawMirrored(Canvas canvas, boolean mirrorHoriz, Paint paint) {
    }

    @Override
    void rotateCanvas(Canvas canvas, double radians, Paint paint, TouchAction rotateOperation) {
    }
}
