/*
 * Draws an isosceles triangle inside the stretchable rectangle: apex at the middle of the top
 * edge, base along the bottom.
 */
package com.solberel.stone.jean.poweredit;

class TriangleShape extends StretchableRectTool {

	TriangleShape(EditActivity activity, PaneView pane) {
		super(activity, pane);
	}

	@Override
	void updatePath()
	{
		rotatePointsBack();
		path.reset();
		// The apex is the midpoint of control points 0 and 5; the base runs from point 2 to point
		// 7.
		path.moveTo((rotatedPoints[0][0] + rotatedPoints[5][0]) / 2, (rotatedPoints[0][1] + rotatedPoints[5][1]) / 2);
		path.lineTo(rotatedPoints[2][0], rotatedPoints[2][1]);
		path.lineTo(rotatedPoints[7][0], rotatedPoints[7][1]);
		path.close();
		matrix.reset();
		// rotation is in radians and converted to degrees, turning the unrotated path about the
		// midpoint of points 0 and 7.
		matrix.postRotate((float)(180 * rotation / Math.PI),
				(rotatedPoints[0][0] + rotatedPoints[7][0]) / 2,
				(rotatedPoints[0][1] + rotatedPoints[7][1]) / 2);
		path.transform(matrix);
	}


	@Override
	void buildPathFromBounds() {
		float leftSide;
		float rightSide;
		float topSide;
		float bottomSide;
		// Bounds are ordered first, so a drag in any direction works; left 100 and right 0 give a
		// base from 0 to 100 with the apex at 50.
		if (boundLeft < boundRight)
		{
			leftSide = boundLeft;
			rightSide = boundRight;
		}
		else
		{
			leftSide = boundRight;
			rightSide = boundLeft;
		}
		if (boundTop < boundBottom)
		{
			topSide = boundTop;
			bottomSide = boundBottom;
		}
		else
		{
			topSide = boundBottom;
			bottomSide = boundTop;
		}
		path.reset();
		path.moveTo((leftSide + rightSide)/2, topSide);
		path.lineTo(leftSide, bottomSide);
		path.lineTo(rightSide, bottomSide);
		path.close();
	}
}
