/*
 * Builds the elliptical selection outline for a rectangle selection that can be stretched and
 * rotated. The base class supplies the corner points, the rotation and the bounds. updatePath
 * draws the oval in the unrotated frame and then turns it back by the rotation, while
 * buildPathFromBounds draws the oval straight from the stored bounds.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Path;
import android.graphics.RectF;

class EllipseSelectTool extends StretchableRectTool
{
	EllipseSelectTool(EditActivity activity, PaneView pane)
	{
		super(activity, pane);
	}
	
	@Override
	void updatePath()
	{
		// Corners 0 and 7 are read after un-rotating and may lie in either order, so each axis is
		// sorted to give the oval a positive width and height.
		rotatePointsBack();
        float left, top, right, bottom;
        if (rotatedPoints[0][0] < rotatedPoints[7][0])
        {
        	left = rotatedPoints[0][0];
        	right = rotatedPoints[7][0];
        }
        else
        {
        	left = rotatedPoints[7][0];
        	right = rotatedPoints[0][0];
        }
        if (rotatedPoints[0][1] < rotatedPoints[7][1])
        {
        	top = rotatedPoints[0][1];
        	bottom = rotatedPoints[7][1];
        }
        else
        {
        	top = rotatedPoints[7][1];
        	bottom = rotatedPoints[0][1];
        }
        
		path.reset();
		path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
        matrix.reset();
        // Rotation is held in radians and converted to degrees around the midpoint of corners 0
        // and 7; for example, a rotation of π/2 turns the oval 90°.
        matrix.postRotate((float) (180 * rotation / Math.PI),
                (rotatedPoints[0][0] + rotatedPoints[7][0]) / 2,
                (rotatedPoints[0][1] + rotatedPoints[7][1]) / 2);
        path.transform(matrix);
	}
	
    @Override
	void buildPathFromBounds()
	{
        float left, top, right, bottom;
        if (boundLeft < boundRight) {
            left = boundLeft;
            right = boundRight;
        } else {
            left = boundRight;
            right = boundLeft;
        }
        if (boundTop < boundBottom) {
            top = boundTop;
            bottom = boundBottom;
        } else {
            top = boundBottom;
            bottom = boundTop;
        }

		path.reset();
		path.addOval(new RectF(left, top, right, bottom), Path.Direction.CW);
	}
}
