/*
 * Implements a rectangular selection that the user drags out on a pane, then stretches by its
 * corner handles, moves, rotates and mirrors before it is drawn into the image. drawAction routes
 * touches: while inactive, drawOperation builds an axis-aligned path from an anchor and the
 * pointer, and on release drawOverlay turns the path bounds into eight points and the tool becomes
 * active. While active, applyAction drives a drag mode: corner drags move one corner and
 * recomputeCorners fixes its neighbours, moves translate points and path together, and rotation
 * and mirroring transform both about the diagonal midpoint. The shared path, the points, the edge
 * slopes and the accumulated rotation must stay in step. A POINTER_UP with no drag in progress
 * commits the path to the image canvas.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.graphics.Region;

class StretchableRectTool extends BaseTool {
	enum DragMode {
		RECT_STRETCHED, RECT_MOVED, RECT_NONE
	}
	
	/**
	 * Eight points laid out by resetPoints: 0 top-left, 1 left middle, 2 bottom-left, 3 top
	 * middle, 4 bottom middle, 5 top-right, 6 right middle, 7 bottom-right. Only the corners 0, 2,
	 * 5 and 7 are read for drawing, hit testing and the center; all eight move on translate,
	 * rotate and mirror, while stretching changes only the corners.
	 */
	float[][] points = new float[8][2];
	
	/**
	 * Scratch copy of points with the accumulated rotation undone, filled by rotatePointsBack and
	 * read by updatePath.
	 */
	float [][] rotatedPoints = new float[8][2];
	
	/**
	 * Receives the path's bounds in drawOverlay.
	 */
	RectF bounds;
	
	/**
	 * What the current gesture on the active rectangle does; RECT_NONE between gestures, which is
	 * also what makes the next POINTER_UP commit.
	 */
	DragMode dragMode;
	
	PathEffect dashEffect;
	
	Paint strokePaint;
	/**
	 * Axis-aligned corners while the rectangle is first dragged out; boundLeft and boundTop hold
	 * the anchor, and the pairs may be in either order until drawOverlay copies the ordered path
	 * bounds back.
	 */
	float boundLeft;
	float boundTop;
	float boundRight;
	float boundBottom;
	
	/**
	 * The slopes are assigned in pairs so C always equals A and D equals B; resetPoints starts A
	 * and C infinite and B and D at zero.
	 */
	Float edgeSlopeA; // slope of edge AB
	Float edgeSlopeB; // slope of edge BC
	Float edgeSlopeC; // slope of edge CD
	Float edgeSlopeD; // slope of edge AD
	
	Matrix matrix;
	
	/**
	 * Total rotation in radians added by rotateCanvas, or the top edge's angle after mirroring;
	 * updatePath undoes and reapplies it.
	 */
	float rotation;
	
	/**
	 * Polar position of the floating image relative to the rectangle's center, in pixels and
	 * degrees; getHandleOffset turns it into an x/y offset.
	 */
	float handleDistance;
	float angleDegrees;
	
	/**
	 * Indices into points of the corners with the smallest and largest x and y, refreshed by
	 * refreshExtremes.
	 */
	int minXIndex;
	int maxXIndex;
	int minYIndex;
	int maxYIndex;
	
	/**
	 * Corner the floating image follows; 5 is the top-right corner right after creation.
	 */
	int selectedIndex = 5;
	
	/**
	 * Which extreme selectedIndex stood for, so drawPoint can pick the corner that holds that
	 * extreme after a stretch reshuffles them.
	 */
	Extreme extreme;
	
	Path framePath;
	
	PointHandle handleType = PointHandle.NONE_POINT;
	
	enum Extreme {
		MINX, MINY, MAXX, MAXY
	}
	
	/**
	 * Sets up the dashed grey pen used for the frame lines between handles (7 px dash, 5 px gap)
	 * and starts with no drag in progress.
	 */
	StretchableRectTool(EditActivity activity, PaneView pane) {
		super(activity, pane);
		this.bounds = new RectF();
		this.dashEffect = new DashPathEffect(new float[] { 7, 5 }, 0);
		strokePaint = new Paint();
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(4.0f);
		strokePaint.setColor(Color.rgb(90, 90, 90));
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setPathEffect(dashEffect);
		framePath = new Path();
		matrix = new Matrix();
		dragMode = DragMode.RECT_NONE;
	}
	
	@Override
	float[] getCenter() {
		float[] coord = new float[2];
		coord[0] = (points[0][0] + points[7][0]) / 2.0f;
		coord[1] = (points[0][1] + points[7][1]) / 2.0f;
		return coord;
	}
	
	
	/**
	 * Keeps x inside the pane's pixel columns; in a 1080-wide pane, -5 becomes 0 and 1080 becomes
	 * 1079.
	 */
	float clampX(float x) {
		return x < 0 ? 0.0f : x >= pane.getWidth() ? pane.getWidth() - 1 : x;
	}
	
	
	/**
	 * Drops the rectangle without drawing it into the image; postInvalidate schedules a redraw so
	 * the outline disappears.
	 */
	void cancelEdit() {
		active = false;
		dragMode = DragMode.RECT_NONE;
		pane.postInvalidate();
	}
	
	
	
	
	/**
	 * Same clamping as clampX, against the pane height.
	 */
	float clampY(float y) {
		return y < 0 ? 0.0f : y >= pane.getHeight() ? pane.getHeight() - 1 : y;
	}
	
	@Override
	void applyAction(Canvas canvas, TouchAction action, float cx, float cy, Paint paint) { // when the rectangle is active
		super.applyAction(canvas, action, cx, cy, paint);
		
		if (!active) {
			return;
		} else if (action == TouchAction.ONLY_REFRESH) {
			draw(canvas, paint);
			return;
		}
		boolean saved = false;
		// A finish action is turned into a POINTER_UP with no drag in progress, which reaches the
		// commit branch below; saved is true only for HANDLE_FINISHED_SAVE and keeps drawOutline
		// from recording history.
		if (action == TouchAction.HANDLE_FINISHED_SAVE || action == TouchAction.HANDLE_FINISHED) {
			saved = action == TouchAction.HANDLE_FINISHED_SAVE;
			
			action = TouchAction.POINTER_UP;
			dragMode = DragMode.RECT_NONE;
		} 
		
		switch (action) {
			case UNDO_EDIT:
				cancelEdit();
				break;
			case POINTER_DOWN: 
				// A further pointer-down during a drag is ignored so the running gesture keeps its
				// mode.
				if (dragMode != DragMode.RECT_NONE) {
					break;
				}
				drawExtra(canvas, paint);
				// Handles are tested before the interior, so a touch on a corner handle stretches
				// rather than moves.
				selectHandle(cx, cy);
				if (handleType != PointHandle.NONE_POINT) {
					dragMode = DragMode.RECT_STRETCHED;
				} else if (containsPoint(cx, cy)) {
					dragMode = DragMode.RECT_MOVED;
				} else {
					// A touch outside the rectangle leaves dragMode at RECT_NONE, so the following
					// POINTER_UP commits the rectangle.
					break;
				}
				
				offsetX = cx;
				offsetY = cy;
				break;
			case POINTER_MOVE:
				if (dragMode == DragMode.RECT_STRETCHED) {
					switch (handleType) {
						case NORTHWEST_POINT: 
							dragNorthWest(cx, cy); 
							break;
						case SOUTHWEST_POINT: 
							dragSouthWest(cx, cy); 
							break;
						case NORTHEAST_POINT: 
							dragNorthEast(cx, cy); 
							break;
						case SOUTHEAST_POINT: 
							dragSouthEast(cx, cy); 
							break;
					}
					// After the dragged corner moves, its two neighbours are recomputed so the
					// edges keep their angles; drawPoint then rebuilds the path from the corners.
					recomputeCorners();
					drawPoint(canvas, handleType, paint);
				} else if (dragMode == DragMode.RECT_MOVED) {
					// startX/startY carry this step's delta; translatePoints moves the points and
					// moveByDragStep the path by the same amount, keeping them aligned.
					startX = cx - offsetX;
					startY = cy - offsetY;
					translatePoints();
					moveByDragStep(canvas, paint);
				} else {
					break;
				}
				
				// Without storing the current position, each later move would re-add the whole
				// distance from the gesture start.
				offsetX = cx;
				offsetY = cy;
				
				break;
			case POINTER_UP:
				if (!active) {
					break;
				}
				// Ending a stretch or move only redraws; a POINTER_UP without a drag draws the
				// path into the image, deactivates the tool and hides the floating image.
				if (dragMode == DragMode.RECT_STRETCHED) {
					drawHandle(canvas, handleType, paint);
				} else if (dragMode == DragMode.RECT_MOVED) {
					drawPreview(canvas, paint);
				} else {
					drawOutline(canvas, paint, saved);
					active = false;
					activity.hideFloatingImage();
				}
				
				dragMode = DragMode.RECT_NONE;
		}
	}
	
	
	/**
	 * Converts handleDistance and angleDegrees to an integer x/y offset, truncating toward zero;
	 * distance 100 at 90 degrees gives (0, 100), since 100 times the cosine is about 6e-15 and
	 * truncates to 0.
	 */
	int[] getHandleOffset() {
		int[] point = new int[2];
		int x = (int) (handleDistance * Math.cos(angleDegrees * Math.PI / 180.0));
		int y = (int) (handleDistance * Math.sin(angleDegrees * Math.PI / 180.0));
		point[0] = x;
		point[1] = y;
		return point;
		
	}
	
	
	
	@Override
	void setSize(int width, int height) {
		boundLeft = (pane.getWidth() / 2) - (width / 2);
		boundRight = boundLeft + width - 1;
		boundTop = (pane.getHeight() / 2) - (height / 2);
		boundBottom = boundTop + height - 1;
	}
	
	
	@Override
	void moveByDragStep(Canvas canvas, Paint paint) { // move the outline by the drag offset and redraw
		matrix.reset();
		matrix.postTranslate(startX, startY);
		path.transform(matrix);
		draw(canvas, paint);
		activity.positionFloatingImage(this, false);
	}
	
	
	
	
	@Override
	Path getPath() {
		return path;
	}
	
	
	
	@Override
	void rotateCanvas(Canvas canvas, double radians, Paint paint, TouchAction action) {
		
		if (radians > 2 * Math.PI) {
			draw(canvas, paint);
			activity.positionFloatingImage(this, false);
			return;
		} 
		
		float centerX = (points[0][0] + points[7][0]) / 2.0f;
		float centerY = (points[0][1] + points[7][1]) / 2.0f;
		
		// Points and path are rotated about the same center so the handles stay on the outline.
		rotatePoints(radians, centerX, centerY);
		
		// Slopes come from the rotated corners, and opposite edges share a slope, which
		// recomputeCorners relies on.
		edgeSlopeA = LineMath.slope(points[0][0], points[0][1], points[2][0], points[2][1]);
		edgeSlopeC = edgeSlopeA;
		edgeSlopeB = LineMath.slope(points[0][0], points[0][1], points[5][0], points[5][1]);
		edgeSlopeD = edgeSlopeB;
		
		matrix.reset();
		
		double degrees = radians * 180 / Math.PI;
		
		matrix.postRotate((float) degrees, centerX, centerY);
		path.transform(matrix);
		// rotation accumulates so updatePath can undo the whole amount later.
		rotation += radians;
		
		draw(canvas, paint);
		// The corners holding each extreme change under rotation, so the indices are refreshed
		// before the selected corner's extreme is recorded below.
		refreshExtremes();
		// A negative step is wrapped to a positive amount before adding, so -30 degrees adds 330;
		// the sum itself may pass 360, which the cosine and sine in getHandleOffset absorb.
		angleDegrees += (degrees + 360) % 360;
		activity.positionFloatingImage(this, false);
		// If selectedIndex matches none of the four indices, extreme keeps its previous value.
		if (selectedIndex == minXIndex) {
			extreme = Extreme.MINX;
		} else if (selectedIndex == maxXIndex) {
			extreme = Extreme.MAXX; 
		} else if (selectedIndex == minYIndex) {
			extreme = Extreme.MINY; 
		} else if (selectedIndex == maxYIndex) {
			extreme = Extreme.MAXY;
		}
		
	}
	
	
	@Override
	void finish() {
		active = false;
		dragMode = DragMode.RECT_NONE;
		pane.invalidate();
	}
	
	
	
	/**
	 * Moves corner 0 by the delta since the last event and stores that delta in startX/startY; the
	 * other three corner handlers differ only in the index they move.
	 */
	void dragNorthWest(float cx, float cy) {
		points[0][0] += cx - offsetX;
		points[0][1] += cy - offsetY;
		startX = cx - offsetX;
		startY = cy - offsetY;
	}

	void dragSouthWest(float cx, float cy) {
		points[2][0] += cx - offsetX;
		points[2][1] += cy - offsetY;
		startX = cx - offsetX;
		startY = cy - offsetY;
	}

	void dragNorthEast(float cx, float cy) {
		points[5][0] += cx - offsetX;
		points[5][1] += cy - offsetY;
		startX = cx - offsetX;
		startY = cy - offsetY;
	}
	
	@Override
	void drawExtra(Canvas canvas, Paint paint) {
		draw(canvas, paint);
	}



	void dragSouthEast(float cx, float cy) {
		points[7][0] += cx - offsetX;
		points[7][1] += cy - offsetY;
		startX = cx - offsetX;
		startY = cy - offsetY;
	}
	

	@Override
	void drawAction(Canvas canvas, TouchAction action, float cx, float cy, Paint paint) {
		if (!active) {
			drawOperation(canvas, action, cx, cy, paint);
			return;
		}
		
		applyAction(canvas, action, cx, cy, paint);
	}

	
	/**
	 * Corners are tested in the order 0, 2, 5, 7 and the first hit is kept, so when handles
	 * overlap on a tiny rectangle the earlier corner wins; a miss leaves NONE_POINT.
	 */
	void selectHandle(float x, float y) { //check if a handle is selected
		handleType = PointHandle.NONE_POINT;

		if (isInside(points[0][0], points[0][1], x, y)) {
			handleType = PointHandle.NORTHWEST_POINT;
		} else if (isInside(points[2][0], points[2][1], x, y)) {
			handleType = PointHandle.SOUTHWEST_POINT;
		} else if (isInside(points[5][0], points[5][1], x, y)) {
			handleType = PointHandle.NORTHEAST_POINT;
		} else if (isInside(points[7][0], points[7][1], x, y)) {
			handleType = PointHandle.SOUTHEAST_POINT;
		}
	}
	
	/**
	 * Adds the step delta in startX/startY to all eight points, midpoints included.
	 */
	void translatePoints() {
		for (int i = 0; i < points.length; i ++) {
			points[i][0] += startX;
			points[i][1] += startY;
		}
	}
	
	/**
	 * Rotates every point about the given center through PointRotator, reusing one scratch array.
	 */
	void rotatePoints(double radians, float centerX, float centerY) {
		float[] coords = new float[2];
		for (int i = 0; i < points.length; i ++) {
			coords[0] = points[i][0];
			coords[1] = points[i][1];
			PointRotator.rotatePoint(radians, centerX, centerY, coords);
			points[i][0] = coords[0];
			points[i][1] = coords[1];
		}
	}
	
	/**
	 * Results go into rotatedPoints, not points, so the center computed from corners 0 and 7 stays
	 * the same on every pass while the rotation by -rotation is undone.
	 */
	void rotatePointsBack() {
		float[] coords = new float[2];
		for (int i = 0; i < points.length; i ++) {
			coords[0] = points[i][0];
			coords[1] = points[i][1];
			PointRotator.rotatePoint(-rotation, (points[0][0] + points[7][0]) / 2.0f, (points[0][1] + points[7][1]) / 2.0f, coords);
			rotatedPoints[i][0] = coords[0];
			rotatedPoints[i][1] = coords[1];
		}
	}

	/**
	 * Returns the array of the selected corner held in points, not a copy.
	 */
	float[] getSelectedPoint() {
		return points[selectedIndex];
	}

	/**
	 * Used when the edges are axis-aligned, where two corners tie on each coordinate. Each corner
	 * is classed by its quadrant around the center: above-left becomes minY, below-left minX,
	 * above-right maxX, below-right maxY. An unrotated rectangle gives minY 0, minX 2, maxX 5,
	 * maxY 7. A corner exactly level with the center on either axis matches no branch and leaves
	 * the indices as they were.
	 */
	void findExtremes() {
		float centerX = (points[0][0] + points[7][0]) / 2.0f;
		float centerY = (points[0][1] + points[7][1]) / 2.0f;
		if (points[0][0] < centerX && points[0][1] < centerY) {
			minYIndex = 0;
		} else if (points[0][0] < centerX && points[0][1] > centerY) {
			minXIndex = 0;
		} else if (points[0][0] > centerX && points[0][1] < centerY) {
			maxXIndex = 0;
		} else if (points[0][0] > centerX && points[0][1] > centerY) {
			maxYIndex = 0;
		}
		if (points[2][0] < centerX && points[2][1] < centerY) {
			minYIndex = 2;
		} else if (points[2][0] < centerX && points[2][1] > centerY) {
			minXIndex = 2;
		} else if (points[2][0] > centerX && points[2][1] < centerY) {
			maxXIndex = 2;
		} else if (points[2][0] > centerX && points[2][1] > centerY) {
			maxYIndex = 2;
		}
		if (points[5][0] < centerX && points[5][1] < centerY) {
			minYIndex = 5;
		} else if (points[5][0] < centerX && points[5][1] > centerY) {
			minXIndex = 5;
		} else if (points[5][0] > centerX && points[5][1] < centerY) {
			maxXIndex = 5;
		} else if (points[5][0] > centerX && points[5][1] > centerY) {
			maxYIndex = 5;
		}
		if (points[7][0] < centerX && points[7][1] < centerY) {
			minYIndex = 7;
		} else if (points[7][0] < centerX && points[7][1] > centerY) {
			minXIndex = 7;
		} else if (points[7][0] > centerX && points[7][1] < centerY) {
			maxXIndex = 7;
		} else if (points[7][0] > centerX && points[7][1] > centerY) {
			maxYIndex = 7;
		}
				
	}

	/**
	 * Finds each extreme by a running comparison over corners 0, 2, 5 and 7. The comparisons are
	 * strict, so on a tie the later corner wins: if corners 0 and 2 both have x 10, minXIndex
	 * becomes 2.
	 */
	void computeExtremes() {
		
		minXIndex = points[0][0] < points[2][0] ? 0 : 2;
		minXIndex = points[minXIndex][0] < points[5][0] ? minXIndex : 5;
		minXIndex = points[minXIndex][0] < points[7][0] ? minXIndex : 7;
		
		maxXIndex = points[0][0] > points[2][0] ? 0 : 2;
		maxXIndex = points[maxXIndex][0] > points[5][0] ? maxXIndex : 5;
		maxXIndex = points[maxXIndex][0] > points[7][0] ? maxXIndex : 7;
		
		minYIndex = points[0][1] < points[2][1] ? 0 : 2;
		minYIndex = points[minYIndex][1] < points[5][1] ? minYIndex : 5;
		minYIndex = points[minYIndex][1] < points[7][1] ? minYIndex : 7;
		
		maxYIndex = points[0][1] > points[2][1] ? 0 : 2;
		maxYIndex = points[maxYIndex][1] > points[5][1] ? maxYIndex : 5;
		maxYIndex = points[maxYIndex][1] > points[7][1] ? maxYIndex : 7;
		
		
	}

	/**
	 * An arctangent of 0 or ±π/2 for edge A means a horizontal or vertical edge, where strict
	 * comparisons would break ties by index order, so the quadrant rule is used instead.
	 */
	void refreshExtremes() {
		if (Math.atan(edgeSlopeA) == 0 || Math.abs(Math.atan(edgeSlopeA)) == Math.PI / 2) {
			findExtremes();
		} else {
			computeExtremes();
		}
		
	}
	

	@Override
	void drawOperation(Canvas canvas, TouchAction action, float cx, float cy, Paint paint) {
		switch (action) {
			case POINTER_DOWN:
				drawAt(canvas, paint, cx, cy, true);
				break;
			case POINTER_MOVE:
				// The distance test uses the raw position and must pass on both axes: from an
				// anchor at (100,100), a move to (150,100.5) draws nothing. The drawn corner uses
				// the clamped position.
				if (Math.abs(cx - boundLeft) >= 1 && Math.abs(cy - boundTop) >= 1) {
					cx = clampX(cx);
					cy = clampY(cy);
					drawSelection(canvas, paint, cx, cy, true);
					dragging = true;
				}
				break;
			case POINTER_UP:
				// A release without a qualifying move leaves no rectangle; otherwise the tool
				// turns active, drawOverlay derives the corners from the path built on the last
				// move, and rotation restarts at zero.
				if (dragging) {
					dragging = false;
					cx = clampX(cx);
					cy = clampY(cy);
					boundRight = cx;
					boundBottom = cy;
					active = true;
					drawOverlay(canvas, paint, cx, cy, true);
					rotation = 0.0f;
				}
		}
	}


	@Override
	void drawAt(Canvas canvas, Paint paint, float cx, float cy, boolean selected) {
		boundLeft = cx;
		boundTop = cy;
	}

	@Override
	void drawSelection(Canvas canvas, Paint paint, float cx, float cy, boolean selected) {
		boundRight = cx;
		boundBottom = cy;
		buildPathFromBounds();
		if (selected) {
			drawRect(canvas, boundLeft, boundTop, boundRight, boundBottom, paint);
		}
	}



	/**
	 * Draws the shared path, which already carries every move, rotation and stretch, so the
	 * on-screen shape and the one committed to the image match.
	 */
	void drawRect(Canvas canvas, float boundLeft, float boundTop, float boundRight, float boundBottom, Paint paint) {
		canvas.drawPath(path, paint);
	}

	@Override
	void draw(Canvas canvas, Paint paint) {
		drawRect(canvas, boundLeft, boundTop, boundRight, boundBottom, paint);
		
		drawHandles(canvas);
	}

	/**
	 * Frame lines use the dashed strokePaint; each corner then gets a grey circle of radius
	 * handleWidth and a white one inset by scale. The caller's paint keeps the white color after
	 * this returns.
	 */
	void drawHandles(Canvas canvas) {
		// connect the handle points to make a rectangle
		canvas.drawLine(points[0][0], points[0][1], points[2][0], points[2][1], strokePaint);
		canvas.drawLine(points[2][0], points[2][1], points[7][0], points[7][1], strokePaint);
		canvas.drawLine(points[7][0], points[7][1], points[5][0], points[5][1], strokePaint);
		canvas.drawLine(points[5][0], points[5][1], points[0][0], points[0][1], strokePaint);
		paint.setColor(Color.rgb(90, 90, 90));
		canvas.drawArc(new RectF(points[0][0] - handleWidth, points[0][1] - handleWidth, 
				points[0][0] + handleWidth, points[0][1] + handleWidth), 0, 360, false, paint);
		canvas.drawArc(new RectF(points[2][0] - handleWidth, points[2][1] - handleWidth, 
				points[2][0] + handleWidth, points[2][1] + handleWidth), 0, 360, false, paint);
		canvas.drawArc(new RectF(points[5][0] - handleWidth, points[5][1] - handleWidth, 
				points[5][0] + handleWidth, points[5][1] + handleWidth), 0, 360, false, paint);
		canvas.drawArc(new RectF(points[7][0] - handleWidth, points[7][1] - handleWidth, 
				points[7][0] + handleWidth, points[7][1] + handleWidth), 0, 360, false, paint);
		paint.setColor(Color.WHITE);
		canvas.drawArc(new RectF(points[0][0] - handleWidth + scale, points[0][1] - handleWidth + scale, 
				points[0][0] + handleWidth - scale, points[0][1] + handleWidth - scale), 0, 360, false, paint);
		canvas.drawArc(new RectF(points[2][0] - handleWidth + scale, points[2][1] - handleWidth + scale, 
				points[2][0] + handleWidth - scale, points[2][1] + handleWidth - scale), 0, 360, false, paint);
		canvas.drawArc(new RectF(points[5][0] - handleWidth + scale, points[5][1] - handleWidth + scale, 
				points[5][0] + handleWidth - scale, points[5][1] + handleWidth - scale), 0, 360, false, paint);
		canvas.drawArc(new RectF(points[7][0] - handleWidth + scale, points[7][1] - handleWidth + scale, 
				points[7][0] + handleWidth - scale, points[7][1] + handleWidth - scale), 0, 360, false, paint);
	}

	@Override
	void drawOutline(Canvas canvas, Paint paint, boolean saving) { // save selection to bitmap
		pane.getImageCanvas().save();
		pane.getImageCanvas().translate(-pane.getCurrentX(), -pane.getCurrentY());
		drawRect(pane.getImageCanvas(), boundLeft, boundTop, boundRight, boundBottom, paint);
		pane.getImageCanvas().restore();
		if (!saving) {
			RecordHistoryTask task = new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()), false);
			task.execute("");
		}
	}


	@Override
	void drawPoint(Canvas canvas, PointHandle point, Paint paint) {
		updatePath();
		draw(canvas, paint);
		refreshExtremes();
		switch (extreme) {
			case MINX: selectedIndex = minXIndex; break;
			case MAXX: selectedIndex = maxXIndex; break;
			case MINY: selectedIndex = minYIndex; break;
			case MAXY: selectedIndex = maxYIndex; break;
		}
		handleDistance = PointMath.distance(getSelectedPoint()[0], getSelectedPoint()[1], getCenter()[0], getCenter()[1]);
		handleDistance += scale * 50;
		angleDegrees = PointMath.angleDegrees(getSelectedPoint()[0], getSelectedPoint()[1], getCenter()[0], getCenter()[1]);
		activity.positionFloatingImage(this, false);
	}



	/**
	 * Builds the outline 0, 2, 7, 5 from the corners with the rotation undone, then rotates the
	 * path by rotation about that shape's center so it lines up with the corners again.
	 */
	void updatePath() {
		rotatePointsBack();
		path.reset();
		path.moveTo(rotatedPoints[0][0], rotatedPoints[0][1]);
		path.lineTo(rotatedPoints[2][0], rotatedPoints[2][1]);
		path.lineTo(rotatedPoints[7][0], rotatedPoints[7][1]);
		path.lineTo(rotatedPoints[5][0], rotatedPoints[5][1]);
		path.close();
		matrix.reset();
		matrix.postRotate((float) (rotation * 180 / Math.PI), (rotatedPoints[0][0] + rotatedPoints[7][0]) / 2.0f, (rotatedPoints[0][1] + rotatedPoints[7][1]) / 2.0f);
		path.transform(matrix);
	}


	@Override
	void drawHandle(Canvas canvas, PointHandle point, Paint paint) {
		draw(canvas, paint);
	}

	@Override
	void drawPreview(Canvas canvas, Paint paint) {
		draw(canvas, paint);
	}

	@Override
	void drawMirrored(Canvas canvas, boolean horizontal, Paint paint) {
		float centerX = (points[0][0] + points[7][0]) / 2.0f;
		float centerY = (points[0][1] + points[7][1]) / 2.0f;
		
		matrix.reset();
		if (horizontal) {
			matrix.preScale(-1.0f, 1.0f, centerX, centerY);
		} else {
			matrix.preScale(1.0f, -1.0f, centerX, centerY);
		}
		
		path.transform(matrix);
		mirrorPoints(horizontal, centerX, centerY);
		this.edgeSlopeA = LineMath.slope(points[0][0], points[0][1], points[2][0], points[2][1]);
		edgeSlopeC = edgeSlopeA;
		edgeSlopeB = LineMath.slope(points[0][0], points[0][1], points[5][0], points[5][1]);
		edgeSlopeD = edgeSlopeB;
		rotation = (float) Math.atan(edgeSlopeB);
		refreshExtremes();
		angleDegrees = horizontal ? (540 - angleDegrees) : (360 - angleDegrees);
		angleDegrees %= 360;
		activity.positionFloatingImage(this, false);
		// As in rotateCanvas, records which extreme the selected corner now holds.
		if (selectedIndex == minXIndex) {
			extreme = Extreme.MINX;
		} else if (selectedIndex == maxXIndex) {
			extreme = Extreme.MAXX; 
		} else if (selectedIndex == minYIndex) {
			extreme = Extreme.MINY; 
		} else if (selectedIndex == maxYIndex) {
			extreme = Extreme.MAXY;
		} 
		
		draw(canvas, paint);
	}

	/**
	 * Each point is replaced by the array PointMath returns, with mirrorX for a horizontal flip
	 * and mirrorY otherwise.
	 */
	void mirrorPoints(boolean horizontal, float centerX, float centerY) {
		for (int i = 0; i < points.length; i ++) {
			if (!horizontal) {
				points[i] = PointMath.mirrorY(points[i][0], points[i][1], centerX, centerY);
			} else {
				points[i] = PointMath.mirrorX(points[i][0], points[i][1], centerX, centerY);
			}
		}
	}

	@Override
	void drawOverlay(Canvas canvas, Paint paint, float cx, float cy, boolean selected) {
		path.computeBounds(bounds, true);
		boundLeft = bounds.left;
		boundRight = bounds.right;
		boundTop = bounds.top;
		boundBottom = bounds.bottom;
		
		resetPoints();
		pane.setSavedFlag(false);
		selectedIndex = 5;
		extreme = Extreme.MAXX;
		handleDistance = PointMath.distance(points[5][0], points[5][1], getCenter()[0], getCenter()[1]);
		handleDistance += scale * 50;
		angleDegrees = PointMath.angleDegrees(points[5][0], points[5][1], getCenter()[0], getCenter()[1]);
		activity.positionFloatingImage(this, true);
		draw(canvas, paint);
		
	}

	/**
	 * Lays out corners and edge midpoints from the bounds and resets the slopes to an axis-aligned
	 * frame.
	 */
	void resetPoints() {
		points[0][0] = boundLeft;
		points[0][1] = boundTop;
		points[1][0] = boundLeft;
		points[1][1] = (boundTop + boundBottom) / 2.0f;
		points[2][0] = boundLeft;
		points[2][1] = boundBottom;
		points[3][0] = (boundLeft + boundRight) / 2.0f;
		points[3][1] = boundTop;
		points[4][0] = (boundLeft + boundRight) / 2.0f;
		points[4][1] = boundBottom;
		points[5][0] = boundRight;
		points[5][1] = boundTop;
		points[6][0] = boundRight;
		points[6][1] = (boundTop + boundBottom) / 2.0f;
		points[7][0] = boundRight;
		points[7][1] = boundBottom;
		
		edgeSlopeA = Float.POSITIVE_INFINITY;
		edgeSlopeB = 0.0f;
		edgeSlopeC = Float.POSITIVE_INFINITY;
		edgeSlopeD = 0.0f;
		
	}

	/**
	 * Keeps the dragged corner and its opposite fixed and finds the other two as intersections of
	 * edge lines with the stored slopes. Each line is passed as slope plus intercept y − m·x, or
	 * plus its x when vertical. Dragging corner 7 to (320,220) with corner 0 at (100,50) and no
	 * rotation: x=100 meets y=220 at (100,220) for corner 2, and x=320 meets y=50 at (320,50) for
	 * corner 5.
	 */
	void recomputeCorners() {
		
		float aSlope, bSlope;
		
		PointHandle point = handleType;
		switch (point) {
			case NORTHWEST_POINT:
				aSlope = Float.isInfinite(edgeSlopeA) ? points[0][0] : points[0][1] - (edgeSlopeA * points[0][0]); // a vertical edge is described by its x instead of the b of mx + b
				bSlope = Float.isInfinite(edgeSlopeD) ? points[7][0] : points[7][1] - (edgeSlopeD * points[7][0]);	
				float[] coords = LineMath.intersectLines(edgeSlopeA, aSlope, edgeSlopeD, bSlope);
				points[2][0] = coords[0];
				points[2][1] = coords[1];
				aSlope = Float.isInfinite(edgeSlopeB) ? points[0][0] : points[0][1] - (edgeSlopeB * points[0][0]); 
				bSlope = Float.isInfinite(edgeSlopeC) ? points[7][0] : points[7][1] - (edgeSlopeC * points[7][0]);
				coords = LineMath.intersectLines(edgeSlopeB, aSlope, edgeSlopeC, bSlope);
				points[5][0] = coords[0];
				points[5][1] = coords[1];
				break;
			case SOUTHWEST_POINT:
				aSlope = Float.isInfinite(edgeSlopeA) ? points[2][0] : points[2][1] - (edgeSlopeA * points[2][0]); 
				bSlope = Float.isInfinite(edgeSlopeB) ? points[5][0] : points[5][1] - (edgeSlopeB * points[5][0]);
				coords = LineMath.intersectLines(edgeSlopeA, aSlope, edgeSlopeB, bSlope);
				points[0][0] = coords[0];
				points[0][1] = coords[1]; 
				aSlope = Float.isInfinite(edgeSlopeD) ? points[2][0] : points[2][1] - (edgeSlopeD * points[2][0]); 
				bSlope = Float.isInfinite(edgeSlopeC) ? points[5][0] : points[5][1] - (edgeSlopeC * points[5][0]);
				coords = LineMath.intersectLines(edgeSlopeD, aSlope, edgeSlopeC, bSlope);
				points[7][0] = coords[0];
				points[7][1] = coords[1];
				break;
			case NORTHEAST_POINT: 
				aSlope = Float.isInfinite(edgeSlopeB) ? points[5][0] : points[5][1] - (edgeSlopeB * points[5][0]);
				bSlope = Float.isInfinite(edgeSlopeA) ? points[2][0] : points[2][1] - (edgeSlopeA * points[2][0]); 
				coords = LineMath.intersectLines(edgeSlopeB, aSlope, edgeSlopeA, bSlope);
				points[0][0] = coords[0];
				points[0][1] = coords[1]; 
				aSlope = Float.isInfinite(edgeSlopeC) ? points[5][0] : points[5][1] - (edgeSlopeC * points[5][0]);
				bSlope = Float.isInfinite(edgeSlopeD) ? points[2][0] : points[2][1] - (edgeSlopeD * points[2][0]); 
				coords = LineMath.intersectLines(edgeSlopeC, aSlope, edgeSlopeD, bSlope);
				points[7][0] = coords[0];
				points[7][1] = coords[1];
				break;
			case SOUTHEAST_POINT: 
				aSlope = Float.isInfinite(edgeSlopeD) ? points[7][0] : points[7][1] - (edgeSlopeD * points[7][0]);
				bSlope = Float.isInfinite(edgeSlopeA) ? points[0][0] : points[0][1] - (edgeSlopeA * points[0][0]); 
				coords = LineMath.intersectLines(edgeSlopeD, aSlope, edgeSlopeA, bSlope);
				points[2][0] = coords[0];
				points[2][1] = coords[1]; 
				aSlope = Float.isInfinite(edgeSlopeC) ? points[7][0] : points[7][1] - (edgeSlopeC * points[7][0]);
				bSlope = Float.isInfinite(edgeSlopeB) ? points[0][0] : points[0][1] - (edgeSlopeB * points[0][0]); 
				coords = LineMath.intersectLines(edgeSlopeC, aSlope, edgeSlopeB, bSlope);
				points[5][0] = coords[0];
				points[5][1] = coords[1];
				break;
		}
	}
	
	/**
	 * Hit test against the outline itself, rotated or not: the path becomes a Region clipped to
	 * its integer bounds and is tested at the truncated pointer position. A local RectF leaves the
	 * bounds field untouched.
	 */
	boolean containsPoint(float cx, float cy) {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		
		Region region = new Region();
		region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
		
		if (region.contains((int) cx, (int) cy)) {
			return true;
		}
		return false;
	}
	
	@Override
	void buildPathFromBounds() {
		float left;
		float right;
		float top;
		float bottom;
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
		path.addRect(left, top, right, bottom, Path.Direction.CW);
	}

}
