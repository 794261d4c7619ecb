/*
 * Draws a five-pointed star inside the stretchable rectangle tool's box. Five outer tips are
 * placed from the box corners by fixed lerpPoint fractions, and five inner points are found where
 * the pentagram's chords cross, using computeLineIntersection. Both path builders fill the same
 * twenty coordinate fields and trace the same closed outline that alternates tip and inner point.
 * updatePath works from the rotated handle points and finally rotates the outline about the box
 * centre.
 */
package com.solberel.stone.jean.poweredit;

class StarHandler extends StretchableRectTool
{

	StarHandler(EditActivity activity, PaneView pane)
	{
		super(activity, pane);
	}

	/**
	 * Returns where line p1–p2 meets line p3–p4. Each line is passed to LineMath.intersectLines as
	 * a slope and an intercept b = y - k*x; for example, slope 2 through (1,3) gives b = 3 - 2*1 =
	 * 1.
	 */
	float[] computeLineIntersection(float p1x, float p1y, float p2x, float p2y, float p3x, float p3y, float p4x, float p4y)
	{
		Float K1 = LineMath.slope(p1x, p1y, p2x, p2y);
		Float K2 = LineMath.slope(p3x, p3y, p4x, p4y);
		// for vertical lines the x coordinate is passed instead of the intercept
		float B1 = p1x;
		float B2 = p3x;
		if (!K1.isInfinite())
			B1 = p1y - K1 * p1x;
		if (!K2.isInfinite())
			B2 = p3y - K2 * p3x;
		return LineMath.intersectLines(K1, B1, K2, B2);
	}

	@Override
	void updatePath()
	{
		// The points are rotated back first, and the path is rebuilt from the rotated points.
		rotatePointsBack();
		// computeControlPointsFromPoints reads rotatedPoints, so it must follow rotatePointsBack.
		computeControlPointsFromPoints();
		path.reset();
		path.moveTo(topX, topY);
		path.lineTo(ctrl1X, ctrl1Y);
		path.lineTo(leftX, leftY);
		path.lineTo(ctrl2X, ctrl2Y);
		path.lineTo(lowLeftX, lowLeftY);
		path.lineTo(ctrl3X, ctrl3Y);
		path.lineTo(lowRightX, lowRightY);
		path.lineTo(ctrl4X, ctrl4Y);
		path.lineTo(rightX, rightY);
		path.lineTo(ctrl5X, ctrl5Y);
		path.lineTo(topX, topY);
		matrix.reset();
		// Rotation is stored in radians and converted to degrees for postRotate. The pivot is the
		// midpoint of rotatedPoints 0 and 7, the two handles that stand for opposite corners in
		// computeControlPointsFromPoints.
		matrix.postRotate((float) (rotation * 180 / Math.PI), (rotatedPoints[0][0] + rotatedPoints[7][0]) / 2, (rotatedPoints[0][1] + rotatedPoints[7][1]) / 2);
		path.transform(matrix);
	}

	@Override
	void buildPathFromBounds()
	{
		// Builds the same ten-point outline straight from the box, with no rotation applied.
		computeControlPointsFromRect();
		path.reset();
		path.moveTo(topX, topY);
		path.lineTo(ctrl1X, ctrl1Y);
		path.lineTo(leftX, leftY);
		path.lineTo(ctrl2X, ctrl2Y);
		path.lineTo(lowLeftX, lowLeftY);
		path.lineTo(ctrl3X, ctrl3Y);
		path.lineTo(lowRightX, lowRightY);
		path.lineTo(ctrl4X, ctrl4Y);
		path.lineTo(rightX, rightY);
		path.lineTo(ctrl5X, ctrl5Y);
		path.lineTo(topX, topY);
		// Exact bounds of the finished outline go into bounds, and if they contain (-0.5, -0.5)
		// the path is emptied, so nothing is drawn.
		path.computeBounds(bounds, true);
		if (bounds.contains(-0.5f, -0.5f))
		{
			path.reset();
		}
	}

	/**
	 * Outer tips of the star, listed in the order the path visits them, going left from the top.
	 */
	float topX;
	float topY;
	float leftX;
	float leftY;
	float lowLeftX;
	float lowLeftY;
	float lowRightX;
	float lowRightY;
	float rightX;
	float rightY;
	/**
	 * ctrl1 to ctrl5 are the star's inner points, and the path visits each one between two
	 * neighbouring tips.
	 */
	float ctrl1X;
	float ctrl1Y;
	float ctrl2X;
	float ctrl2Y;
	float ctrl3X;
	float ctrl3Y;
	float ctrl4X;
	float ctrl4Y;
	float ctrl5X;
	float ctrl5Y;

	// 由矩形计算控制点
	void computeControlPointsFromRect()
	{
		float left, right;
		float top, bottom;
		if (boundLeft < boundRight)
		{
			left = boundLeft;
			right = boundRight;
		}
		else
		{
			left = boundRight;
			right = boundLeft;
		}
		if (boundTop < boundBottom)
		{
			top = boundTop;
			bottom = boundBottom;
		}
		else
		{
			top = boundBottom;
			bottom = boundTop;
		}
		topX = (left + right) / 2;
		topY = top;
		float outerPoint[];
		outerPoint = LineMath.lerpPoint(left, top, left, bottom, 0.4f);
		leftX = outerPoint[0];
		leftY = outerPoint[1];
		outerPoint = LineMath.lerpPoint(left, bottom, right, bottom, 0.175f);
		lowLeftX = outerPoint[0];
		lowLeftY = outerPoint[1];
		outerPoint = LineMath.lerpPoint(left, bottom, right, bottom, 0.825f);
		lowRightX = outerPoint[0];
		lowRightY = outerPoint[1];
		outerPoint = LineMath.lerpPoint(right, top, right, bottom, 0.4f);
		rightX = outerPoint[0];
		rightY = outerPoint[1];
		float ctrlPoint[];
		// ctrl1 is where chord top–lowLeft crosses chord left–right. The other four pair the
		// pentagram's five chords the same way, and each chord is used for two inner points.
		ctrlPoint = computeLineIntersection(topX, topY, lowLeftX, lowLeftY, leftX, leftY, rightX, rightY);
		ctrl1X = ctrlPoint[0];
		ctrl1Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(topX, topY, lowLeftX, lowLeftY, leftX, leftY, lowRightX, lowRightY);
		ctrl2X = ctrlPoint[0];
		ctrl2Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(lowLeftX, lowLeftY, rightX, rightY, leftX, leftY, lowRightX, lowRightY);
		ctrl3X = ctrlPoint[0];
		ctrl3Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(lowLeftX, lowLeftY, rightX, rightY, topX, topY, lowRightX, lowRightY);
		ctrl4X = ctrlPoint[0];
		ctrl4Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(topX, topY, lowRightX, lowRightY, leftX, leftY, rightX, rightY);
		ctrl5X = ctrlPoint[0];
		ctrl5Y = ctrlPoint[1];
	}

	// 由点坐标计算control points
	void computeControlPointsFromPoints()
	{
		// Same construction as computeControlPointsFromRect, with rotatedPoints 0, 2, 5 and 7 in
		// the places of the top-left, bottom-left, top-right and bottom-right corners. So the top
		// tip is the midpoint of points 0 and 5.
		topX = (rotatedPoints[0][0] + rotatedPoints[5][0]) / 2;
		topY = (rotatedPoints[0][1] + rotatedPoints[5][1]) / 2;
		float outerPoint[];
		outerPoint = LineMath.lerpPoint(rotatedPoints[0][0], rotatedPoints[0][1], rotatedPoints[2][0], rotatedPoints[2][1], 0.4f);
		leftX = outerPoint[0];
		leftY = outerPoint[1];
		outerPoint = LineMath.lerpPoint(rotatedPoints[2][0], rotatedPoints[2][1], rotatedPoints[7][0], rotatedPoints[7][1], 0.175f);
		lowLeftX = outerPoint[0];
		lowLeftY = outerPoint[1];
		outerPoint = LineMath.lerpPoint(rotatedPoints[2][0], rotatedPoints[2][1], rotatedPoints[7][0], rotatedPoints[7][1], 0.825f);
		lowRightX = outerPoint[0];
		lowRightY = outerPoint[1];
		outerPoint = LineMath.lerpPoint(rotatedPoints[5][0], rotatedPoints[5][1], rotatedPoints[7][0], rotatedPoints[7][1], 0.4f);
		rightX = outerPoint[0];
		rightY = outerPoint[1];
		float ctrlPoint[];
		ctrlPoint = computeLineIntersection(topX, topY, lowLeftX, lowLeftY, leftX, leftY, rightX, rightY);
		ctrl1X = ctrlPoint[0];
		ctrl1Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(topX, topY, lowLeftX, lowLeftY, leftX, leftY, lowRightX, lowRightY);
		ctrl2X = ctrlPoint[0];
		ctrl2Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(lowLeftX, lowLeftY, rightX, rightY, leftX, leftY, lowRightX, lowRightY);
		ctrl3X = ctrlPoint[0];
		ctrl3Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(lowLeftX, lowLeftY, rightX, rightY, topX, topY, lowRightX, lowRightY);
		ctrl4X = ctrlPoint[0];
		ctrl4Y = ctrlPoint[1];
		ctrlPoint = computeLineIntersection(topX, topY, lowRightX, lowRightY, leftX, leftY, rightX, rightY);
		ctrl5X = ctrlPoint[0];
		ctrl5Y = ctrlPoint[1];
	}
}
