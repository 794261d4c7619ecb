package com.solberel.stone.jean.poweredit;

import android.graphics.Matrix;
import android.graphics.RectF;

/**
 * This class is used for drawing or editing rectangles.
 * 
 */
class BubbleShape extends StretchableRectTool {
	/**
	 * Always non-negative: the build methods order the corners first, and rotatePoints takes them
	 * from path bounds.
	 */
	float width, height;

	/**
	 * Instantiates a new rectangle tool.
	 * 
	 * @param editActivity
	 *            the edit activity
	 * @param paneView
	 *            the pane view
	 */
	BubbleShape(EditActivity editActivity, PaneView paneView) {
		super(editActivity, paneView);
	}

	/**
	 * Rotate points.
	 * 
	 * @param radians
	 *            the angle in radians
	 * @param centerX
	 *            the x of the centre
	 * @param centerY
	 *            the y of the centre
	 */
	@Override
	void rotatePoints(double radians, float centerX, float centerY) {
		super.rotatePoints(radians, centerX, centerY);

		// computeBounds from path
		framePath.reset();
		// The outline runs through points 0, 2, 7 and 5 in that order. Its bounds are the
		// axis-aligned box around the rotated frame, so width and height here can exceed the
		// unrotated size.
		framePath.moveTo(points[0][0], points[0][1]);
		framePath.lineTo(points[2][0], points[2][1]);
		framePath.lineTo(points[7][0], points[7][1]);
		framePath.lineTo(points[5][0], points[5][1]);
		framePath.close();
		// The exact flag asks for the bounds of the path's real outline rather than its control
		// points; the result is the same for straight segments.
		framePath.computeBounds(bounds, true);
		width = bounds.right - bounds.left;
		height = bounds.bottom - bounds.top;
	}

	/**
	 * Creates the path.
	 * 
	 * @param left
	 *            the left
	 * @param top
	 *            the top
	 * @param right
	 *            the right
	 * @param bottom
	 *            the bottom
	 */
	void buildBubblePath(float left, float top, float right, float bottom) {
		// Swaps values so that left is at least right and top is at least bottom; width and height
		// are then never negative.
		if (left < right) {
			float t = right;
			right = left;
			left = t;
		}
		if (top < bottom) {
			float t = bottom;
			bottom = top;
			top = t;
		}
		this.width = left - right;
		this.height = top - bottom;
		path.reset();

		// Draw with arc
		float[] lerp_point = LineMath.lerpPoint(left, bottom, left, top, 0.88f);
		float x = lerp_point[0], y = lerp_point[1];
		// After the swap, right and bottom hold the smaller x and y, so they become the oval's
		// left and top. The sweep of 340 from -235 (that is, 125) ends at 105 degrees. This leaves
		// a 20-degree gap, below the centre in screen terms, for the tail.
		path.arcTo(new RectF(right, bottom, x, y), -235, 340);
		lerp_point = LineMath.lerpPoint(right, top, left, top, 0.22f);
		x = lerp_point[0];
		y = lerp_point[1];
		// The tail runs from the arc's end to this point, and close() draws the straight edge back
		// to where the arc started.
		path.lineTo(x, y);
		path.close();
	}

	/**
	 * Creates the path while check reverse state.
	 * 
	 * @param left
	 *            the left
	 * @param top
	 *            the top
	 * @param right
	 *            the right
	 * @param bottom
	 *            the bottom
	 */
	void buildFlippedBubblePath(float left, float top, float right, float bottom) {
		float minY, minX, maxY, maxX;
		if (left < right) {
			minX = left;
			maxX = right;
		} else {
			minX = right;
			maxX = left;
		}
		if (top < bottom) {
			minY = top;
			maxY = bottom;
		} else {
			minY = bottom;
			maxY = top;
		}
		width = maxX - minX;
		height = maxY - minY;
		path.reset();

		// Draw with arc
		float[] lerp_point = LineMath.lerpPoint(maxX, minY, maxX, maxY, 0.88f);
		float x = lerp_point[0], y = lerp_point[1];
		path.arcTo(new RectF(minX, minY, x, y), -235, 340);
		lerp_point = LineMath.lerpPoint(minX, maxY, maxX, maxY, 0.22f);
		x = lerp_point[0];
		y = lerp_point[1];
		path.lineTo(x, y);
		path.close();

		// flip the path to keep consistency
		Matrix flip = new Matrix();

		// Mirrors the path about the centre along every axis where the drag was reversed, so the
		// open part of the shape follows the drag direction.
		if (left > right && top < bottom) {
			flip.postScale(-1, 1, ((left + right) / 2.0f),
					((top + bottom) / 2.0f));
		} else if (left > right && top > bottom) {
			// Two mirrors together equal a 180-degree turn about the centre.
			flip.postScale(-1, 1, ((left + right) / 2.0f),
					((top + bottom) / 2.0f));
			flip.postScale(1, -1, ((left + right) / 2.0f),
					((top + bottom) / 2.0f));
		} else if (left < right && top > bottom) {
			flip.postScale(1, -1, ((left + right) / 2.0f),
					((top + bottom) / 2.0f));
		}
		path.transform(flip);
	}

	/**
	 * Recreate the path after rotate
	 */
	@Override
	void updatePath() {
		rotatePointsBack();
		// Corners 0 and 7 are treated as opposite corners; the shape is rebuilt unrotated, then
		// turned by rotation, converted from radians to degrees, about its centre.
		buildFlippedBubblePath(rotatedPoints[0][0], rotatedPoints[0][1],
				rotatedPoints[7][0], rotatedPoints[7][1]);
		matrix.reset();
		matrix.postRotate((float) (rotation * 180 / Math.PI),
				(rotatedPoints[0][0] + rotatedPoints[7][0]) / 2.0f,
				(rotatedPoints[0][1] + rotatedPoints[7][1]) / 2.0f);
		path.transform(matrix);
	}

	/**
	 * After the drawing
	 */
	@Override
	void buildPathFromBounds() {
		// Uses the unflipped builder, unlike updatePath, so a new shape always takes this
		// orientation whichever way it was dragged.
		buildBubblePath(boundLeft, boundTop, boundRight, boundBottom);
	}
}
