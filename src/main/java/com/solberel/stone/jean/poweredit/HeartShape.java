/*
 * Draws a heart inside the tool's stretchable box and keeps the result in the inherited path. Both
 * builders make the same outline: two overlapping circle arcs for the lobes and two straight lines
 * down to a tip. A scale then stretches that outline to the box size. updatePath builds from
 * entries 0 and 7 of rotatedPoints and turns the result by the tool's rotation, while
 * buildPathFromBounds uses the unrotated bounds.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Heart outline drawn inside the stretchable rectangle, with its point at the larger y.
 */
class HeartShape extends StretchableRectTool {
    HeartShape(EditActivity activity, PaneView paneView) {
        super(activity, paneView);
    }

    void buildHeartPath(float x, float y, float x1, float y1){
        float mx = (x + x1)/2.f;
        float my;
        float largeY,smallY;

        if(y > y1){
            largeY = y;
            smallY = y1;
        } else {
            largeY = y1;
            smallY = y;
        }

        my = largeY;
        // The lobe circles have diameter length/√2 and are shifted outward by cut = diameter/6, so
        // they overlap by 2*cut around mx. For a box 100 pixels tall, the diameter is about 70.7
        // and cut about 11.8, and each circle's top sits cut above smallY.
        float length = largeY - smallY;
        float pathDiameter = length/(float)Math.sqrt(2);
        float pathCenterY = largeY - length/2.f;

        float cut = pathDiameter / 6.f;

        path.reset();
        path.moveTo(mx - pathDiameter + 2*cut, pathCenterY);
        path.arcTo(new RectF(mx + cut - pathDiameter, smallY - cut, mx + cut - pathDiameter + pathDiameter, smallY - cut + pathDiameter), -225, 175, false);

        path.arcTo(new RectF(mx - cut, smallY - cut, mx - cut + pathDiameter, smallY - cut + pathDiameter), -132, 177, false);

        path.lineTo(mx, my);
        path.lineTo(mx - pathDiameter + 2*cut, pathCenterY);

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        float totalWidth = Math.abs(x1 - x);
        float totalHeight = Math.abs(y1 - y);
        float boundingWidth = Math.abs(bounds.right - bounds.left);
        float boundingHeight = Math.abs(bounds.bottom - bounds.top);
        float widthRatio = totalWidth / boundingWidth;
        float heightRatio = totalHeight / boundingHeight;

        Matrix matrix = new Matrix();
        // Scaling about the tip at (mx, largeY) keeps the tip fixed, while the width and height
        // ratios stretch the outline's bounds to the box's width and height.
        matrix.postScale(widthRatio, heightRatio, mx, my);
        path.transform(matrix);
    }

    /**
     * Same outline as buildHeartPath, but flipped 180 degrees about the box center when y is
     * below y1, so the tip follows the drag direction.
     */
    void buildRotatedHeartPath(float x, float y, float x1, float y1){
        float mx = (x + x1)/2.f;
        float my;
        float largeY,smallY;

        if(y > y1){
            largeY = y;
            smallY = y1;
        } else {
            largeY = y1;
            smallY = y;
        }

        my = largeY;
        float length = largeY - smallY;
        float pathDiameter = length/(float)Math.sqrt(2);
        float pathCenterY = largeY - length/2.f;

        float cut = pathDiameter / 6.f;

        path.reset();
        path.moveTo(mx - pathDiameter + 2*cut, pathCenterY);
        path.arcTo(new RectF(mx + cut - pathDiameter, smallY - cut, mx + cut - pathDiameter + pathDiameter, smallY - cut + pathDiameter), -225, 175, false);

        path.arcTo(new RectF(mx - cut, smallY - cut, mx - cut + pathDiameter, smallY - cut + pathDiameter), -132, 177, false);

        path.lineTo(mx, my);
        path.lineTo(mx - pathDiameter + 2*cut, pathCenterY);

        RectF bounds = new RectF();
        path.computeBounds(bounds, false);

        float totalWidth = Math.abs(x1 - x);
        float totalHeight = Math.abs(y1 - y);
        float boundingWidth = Math.abs(bounds.right - bounds.left);
        float boundingHeight = Math.abs(bounds.bottom - bounds.top);
        float widthRatio = totalWidth / boundingWidth;
        float heightRatio = totalHeight / boundingHeight;

        Matrix matrix = new Matrix();
        matrix.postScale(widthRatio, heightRatio, mx, my);
        path.transform(matrix);

        // After this step the tip always lands on y1's row. With y = 100 and y1 = 0, the tip is
        // built at 100 and then rotated about y = 50, ending at 0. When y < y1 the tip is already
        // at y1, so no turn is applied.
        if(y > y1){
            matrix.reset();
            matrix.postRotate(180, mx, (y + y1)/2.f);
            path.transform(matrix);
        }
    }

    @Override
    void updatePath() {
        rotatePointsBack();
        // rotatePointsBack is called before rotatedPoints is read; the two entries used act as
        // opposite corners of the box.
        buildRotatedHeartPath(rotatedPoints[0][0], rotatedPoints[0][1], rotatedPoints[7][0], rotatedPoints[7][1]);
        matrix.reset();
        // rotation is in radians and is converted to degrees, so π/2 gives 90. The pivot is the
        // midpoint of the two points the path was built from.
        matrix.postRotate((float) ((rotation*180.f)/Math.PI), (rotatedPoints[0][0] + rotatedPoints[7][0])/2.f, (rotatedPoints[0][1] + rotatedPoints[7][1])/2.f);
        path.transform(matrix);
    }

    @Override
    void buildPathFromBounds() {
        // Here no flip is applied, so the tip sits at the larger of boundTop and boundBottom.
        buildHeartPath(boundLeft, boundTop, boundRight, boundBottom);
    }
}
