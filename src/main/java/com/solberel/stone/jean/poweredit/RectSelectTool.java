package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.widget.Toast;

import com.solberel.stone.jean.poweredit.PaneView.DrawMode;
import com.solberel.stone.jean.poweredit.PathSelectTool.AppendMode;

/*
 * RectSelectTool.java
 * This class extends the StretchableRectTool class and implements the
 * transparent background rectangle selection tool. Many of the methods
 * are overridden from the superclass to implement the behavior of the
 * tool. This tool saves the selected bitmap to a data structure so that
 * it can be resized or rotated after is created.
 */

//points[0][0]=NW X,points[0][1]=NW Y
//points[1][0]=EdgeW X,points[1][1]=EdgeW Y
//points[2][0]=SW X,points[2][1]=SW Y
//points[3][0]=EdgeN X,points[3][1]=EdgeN Y
//points[4][0]=EdgeS X,points[4][1]=EdgeS Y
//points[5][0]=NE X,points[5][1]=NE Y
//points [6][0]=EdgeE X,points[6][1]=EdgeE Y
//points[7][0]=SE X,points[7][1]=SE Y

class RectSelectTool extends StretchableRectTool {

	// Values for keeping track of the drawing bounds of the selection bitmap.
	float minX, minY, maxX, maxY;

	// Set of shape tool handles for the corners and edges.
	float[][] handlePoints = new float[8][2];

	// Bitmaps for caching the workspace.
	static Bitmap selectionBitmap, originalBitmap, activeBitmap;

	// Matrix for rotating the bitmap.
	Matrix rotateMatrix = new Matrix();

	// Matrix for flipping the bitmap.
	Matrix flipMatrix = new Matrix();

	// Matrix for scaling the bitmap.
	Matrix scaleMatrix = new Matrix();

	// Bounds rectangle.
	RectF boundsRect;

	// The current shape type.
	static ShapeType currentShape = ShapeType.NONE;

	// Boolean for indicating the shape was changed.
	boolean changed;

	// Enum for indicating the shape type.
	enum ShapeType {
		APPEND, REVERSE, WAND, LASSO, STAR, OVAL, HEART, PIE, RECT, NONE
	}

	// Value for indicating which handle was dragged.
	int dragHandle;

	// Paint objects.
	Paint fillPaint, outlinePaint;

	// Dash phase for the selection outline.
	float dashPhase;

	// Set to true when the bitmap has been snapshotted.
	static boolean hasSnapshot = false;

	/*
	 * Constructor to create a new RectSelectTool class with the specified
	 * parent activity and pane.
	 */
	RectSelectTool(EditActivity editActivity, PaneView paneView) {
		super(editActivity, paneView);
		fillPaint = new Paint();
		fillPaint.setColor(Color.BLACK);
		outlinePaint = new Paint();
		outlinePaint.setColor(Color.DKGRAY);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setStrokeWidth(4);
		outlinePaint.setPathEffect(dashEffect);
		int fontSize = pane.getContext().getResources()
				.getDimensionPixelSize(R.dimen.CanvasFontSize);
		fillPaint.setTextSize(fontSize);
		boundsRect = new RectF();
		rotateMatrix.reset();
		flipMatrix.reset();
	}

	/*
	 * Return the type of shape currently active.
	 */
	static ShapeType getShape() {
		return currentShape;
	}

	/*
	 * Make a masked bitmap using the active image and a path object.
	 */
	private Bitmap maskBitmap(Bitmap active, Path mask, float canvasX, float canvasY,
			boolean clampToImage) {

		// Get the bounds of the path.
		RectF bounds = new RectF();
		mask.computeBounds(bounds, true);

		// Get the maximum bounds for the bitmap.
		boundLeft = (canvasX > bounds.left) ? canvasX : bounds.left;
		boundTop = (canvasY > bounds.top) ? canvasY : bounds.top;
		boundRight = ((canvasX + active.getWidth() - 1) > bounds.right) ? bounds.right
				: (canvasX + active.getWidth() - 1);
		boundBottom = ((canvasY + active.getHeight() - 1) > bounds.bottom) ? bounds.bottom
				: (canvasY + active.getHeight() - 1);

		// Create a new bitmap with the minimum bounds.
		Bitmap cropped = Bitmap.createBitmap(active, (int) (boundLeft - canvasX),
				(int) (boundTop - canvasY), (int) (boundRight - boundLeft + 1),
				(int) (boundBottom - boundTop + 1), null, true);

		// Create a new bitmap for receiving the masked bitmap.
		Bitmap result = Bitmap.createBitmap((int) (boundRight - boundLeft + 1),
				(int) (boundBottom - boundTop + 1), Bitmap.Config.ARGB_8888);

		// Create a canvas for drawing on the bitmap.
		Canvas maskCanvas = new Canvas(result);
		Paint transferPaint = new Paint();
		transferPaint.setAntiAlias(true);
		transferPaint.setColor(Color.RED);

		// Fill the background of the bitmap with transparency.
		maskCanvas.drawARGB(0, 0, 0, 0);

		// Translate the path to the location of canvas drawing.
		mask.offset(-boundLeft, -boundTop);

		// Draw the path onto the transparent background.
		maskCanvas.drawPath(mask, transferPaint);

		// Create a transfer paint for drawing the masked image.
		transferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		// Draw the masked image onto the bitmap.
		maskCanvas.drawBitmap(cropped, 0f, 0f, transferPaint);

		// Check if the bounds of the path extend past the edges of the bitmap.
		if (!clampToImage
				&& (bounds.left < canvasX
						|| bounds.right > (active.getWidth() - 1 + canvasX)
						|| bounds.top < canvasY || bounds.bottom > (active
						.getHeight() - 1 + canvasY))) {

			// Create a dummy canvas for drawing on the enlarged bitmap.
			Canvas transferCanvas = new Canvas();
			Bitmap enlarged = Bitmap.createBitmap((int) (bounds.right - bounds.left + 1),
					(int) (bounds.bottom - bounds.top + 1), Bitmap.Config.ARGB_8888);
			enlarged.eraseColor(Color.TRANSPARENT);
			transferCanvas.setBitmap(enlarged);
			// The clamped result is drawn where the image edge falls inside the full path bounds.
			// Example: bounds.left 5 and canvasX 10 place it 5 pixels in from the left.
			transferCanvas.drawBitmap(result, (bounds.left < canvasX) ? canvasX
					- bounds.left : 0, (bounds.top < canvasY) ? canvasY - bounds.top
					: 0, null);
			return enlarged;
		}

		// Return the masked bitmap.
		return result;
	}

	/*
	 * Clear the saved bitmaps and reset the shape type.
	 */
	static void clearStatics() {
		// These fields are static, so the cached bitmaps and the shape type are shared by every
		// instance until this is called.
		activeBitmap = originalBitmap = selectionBitmap = null;
		hasSnapshot = false;
		currentShape = ShapeType.NONE;
	}

	/*
	 * Get the path for extracting the selection bitmap.
	 */
	Path getSelectionPath() {
		return path;
	}

	/*
	 * Update the set of handle points for the tool.
	 */
	void updateHandles() {

		// The handle order follows the index table at the top of the file. Indices 0, 2, 5 and 7
		// are the corners and the rest are edge midpoints.
		handlePoints[0][0] = boundLeft;
		handlePoints[0][1] = boundTop;
		handlePoints[1][0] = boundLeft;
		handlePoints[1][1] = (boundTop + boundBottom) / 2.0f;
		handlePoints[2][0] = boundLeft;
		handlePoints[2][1] = boundBottom;
		handlePoints[3][0] = (boundLeft + boundRight) / 2.0f;
		handlePoints[3][1] = boundTop;
		handlePoints[4][0] = (boundLeft + boundRight) / 2.0f;
		handlePoints[4][1] = boundBottom;
		handlePoints[5][0] = boundRight;
		handlePoints[5][1] = boundTop;
		handlePoints[6][0] = boundRight;
		handlePoints[6][1] = (boundTop + boundBottom) / 2.0f;
		handlePoints[7][0] = boundRight;
		handlePoints[7][1] = boundBottom;

	}

	/*
	 * Take a copy of the active image and keep it in the buffer so that it
	 * can be pasted later.
	 */
	void captureSelection() {

		Canvas maskCanvas = new Canvas();
		// The increased layer is drawn over a copy of the active image, so the buffer holds both
		// layers merged together.
		activeBitmap = Bitmap.createBitmap(pane.getActiveImage());
		maskCanvas.setBitmap(activeBitmap);
		maskCanvas.drawBitmap(
				Bitmap.createBitmap(pane.getActiveOverlay()), 0,
				0, null);
		originalBitmap = Bitmap.createBitmap(activeBitmap);
		currentShape = ShapeType.RECT;
		hasSnapshot = true;
		rotateMatrix.reset();

		// Reset the paths.
		path.reset();
		framePath.reset();
	}

	/*
	 * Cut the active image off of the canvas and keep it in the buffer so
	 * that it can be pasted later.
	 */
	void cutSelection() {

		Canvas maskCanvas = new Canvas();
		activeBitmap = Bitmap.createBitmap(pane.getActiveImage());
		maskCanvas.setBitmap(activeBitmap);
		maskCanvas.drawBitmap(
				Bitmap.createBitmap(pane.getActiveOverlay()), 0, 0, null);
		originalBitmap = Bitmap.createBitmap(activeBitmap);
		Canvas transferCanvas = pane.getImageCanvas();
		// Filling with the background color is what removes the cut pixels from the image.
		transferCanvas.drawColor(pane.getPaneBackgroundColor());
		currentShape = ShapeType.RECT;
		rotateMatrix.reset();
		pane.setSavedFlag(false);
		active = false;
		selectionBitmap = null;
		pane.invalidate();
		hasSnapshot = true;

		// Reset the paths.
		path.reset();
		framePath.reset();

		// The canvas changed, so it is saved in the background.
		new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()),
				false).execute("");
		this.activity.hideFloatingImage();
	}

	/*
	 * Get the image area minus the current selection path.
	 */
	Path getDifferencePath() {

		// Create a new region to hold the selected pixels.
		Region currentMinusSelection = new Region();
		// The region spans the image at its current pane offset; Region's right and bottom edges
		// are exclusive, so the last column and row are inside.
		currentMinusSelection.set((int) pane.getCurrentX(),
				(int) pane.getCurrentY(),
				(int) pane.getCurrentX() + pane.getActiveImage().getWidth(),
				(int) pane.getCurrentY() + pane.getActiveImage().getHeight());

		// Get the maximum bounds of the path.
		Region selectRegion = new Region();
		// Region.setPath needs a clip region, so the path's own bounds are used as the clip.
		path.computeBounds(boundsRect, true);
		selectRegion.setPath(path, new Region((int) boundsRect.left,
				(int) boundsRect.top, (int) boundsRect.right,
				(int) boundsRect.bottom));

		// Remove the selection shape from the region.
		currentMinusSelection.op(selectRegion, Region.Op.DIFFERENCE);

		// Return the path for this region.
		return currentMinusSelection.getBoundaryPath();
	}

	/*
	 * Crop a bitmap to the specified rectangle.
	 */
	Bitmap cropToRect(Bitmap source, RectF rect) {

		// These are the offsets that center a rectangle of the requested size inside the source.
		// Example: a 120-pixel-wide source and a rect 0..99 give originX (120-100)/2 = 10.
		int originX = (int) (source.getWidth() - (rect.right - rect.left + 1)) / 2;
		int originY = (int) (source.getHeight() - (rect.bottom - rect.top + 1)) / 2;
		int regionWidth = (int) (rect.right - rect.left + 1);
		int regionHeight = (int) (rect.bottom - rect.top + 1);

		// If the centered rectangle does not fit inside the bitmap.
		if (originX < 0 || originY < 0
				|| (regionWidth + originX) > source.getWidth()
				|| (regionHeight + originY) > source.getHeight()) {

			// Just return the source bitmap itself.
			return source;
		}

		// Crop the source bitmap to fit the rectangle
		return Bitmap.createBitmap(source, originX, originY, regionWidth,
				regionHeight);
	}

	/**
	 * Turns the selection into the image area outside it, then hands that path to the reverse or
	 * append handler depending on the append mode.
	 */
	void finishTransform() {

		// If the selection is not active.
		if (active == false) {

			// Clear the path.
			path.reset();
		}

		// The difference path is copied into a fresh Path before it is passed to the handlers.
		Path extractedRegion = new Path();
		path = getDifferencePath();
		extractedRegion.addPath(path);
		path = extractedRegion;
		active = false;
		selectionBitmap = null;

		// Apply the current selection.
		dragMode = DragMode.RECT_NONE;

		// If we are in normal append mode.
		if (pane.getAppendHandler().getAppendMode() == AppendMode.APPEND_NORMAL) {

			// Place the path into revers mode.
			pane.getReverseHandler().startSelection(this, path);
			pane.setDrawMode(DrawMode.REVERSE_MODE);
		} else {

			// Place the path into append mode.
			pane.getAppendHandler().startWithPath(path, this);
			pane.notifyHandleFinished(false);
			pane.setDrawMode(DrawMode.APPEND_MODE);
		}
		pane.invalidate();
	}

	/*
	 * Get an array containing the center point of the path.
	 */
	@Override
	float[] getCenter() {

		// Create a new array of points.
		float[] values = new float[2];

		// If there is a bitmap.
		if (selectionBitmap != null) {

			// Use the handle points instead.
			values[0] = (handlePoints[0][0] + handlePoints[7][0]) / 2.0f;
			values[1] = (handlePoints[0][1] + handlePoints[7][1]) / 2.0f;
			return values;
		}

		// Without a selection bitmap, the center comes from the NW and SE frame points of the
		// superclass.
		values[0] = (points[0][0] + points[7][0]) / 2.0f;
		values[1] = (points[0][1] + points[7][1]) / 2.0f;
		return values;
	}

	/*
	 * Update the angles for a selected rotation or scaling operation.
	 */
	void refreshAngles() {

		// If there is a bitmap.
		if (selectionBitmap != null) {

			// Update the rotation, scaling, and angle for the handle points.
			handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
					(handlePoints[0][0] + handlePoints[7][0]) / 2.0f,
					(handlePoints[0][1] + handlePoints[7][1]) / 2.0f);
			handleDistance = handleDistance + scale * 50.0f;
			angleDegrees = (PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
					(handlePoints[0][0] + handlePoints[7][0]) / 2.0f,
					(handlePoints[0][1] + handlePoints[7][1]) / 2.0f));
			activity.positionFloatingImage(this, false);
		}
	}

	/*
	 * Given a point containing a drag gesture, select the handle being used.
	 */
	@Override
	void selectHandle(float eventX, float eventY) {

		// If the selection is not active.
		if (selectionBitmap == null) {

			// Use the superclass method.
			super.selectHandle(eventX, eventY);
			// Only the four corners can be grabbed while a bitmap exists. A touch on an edge
			// leaves handleType at NONE_POINT.
			return;
		}

		// Assume no centers are selected.
		handleType = PointHandle.NONE_POINT;

		// If the NW point is selected.
		if (isInside(handlePoints[0][0], handlePoints[0][1], eventX, eventY)) {

			// Set the selected handle to the NW point.
			handleType = PointHandle.NORTHWEST_POINT;
		}

		// If the SW point is selected.
		else if (isInside(handlePoints[2][0], handlePoints[2][1], eventX,
				eventY)) {

			// Set the selected handle to the SW point.
			handleType = PointHandle.SOUTHWEST_POINT;
		}

		// If the NE point is selected.
		else if (isInside(handlePoints[5][0], handlePoints[5][1], eventX,
				eventY)) {

			// Set the selected handle to the NE point.
			handleType = PointHandle.NORTHEAST_POINT;
		}

		// If the SE point is selected.
		else if (isInside(handlePoints[7][0], handlePoints[7][1], eventX,
				eventY)) {

			// Set the selected handle to the SE point.
			handleType = PointHandle.SOUTHEAST_POINT;
		}

	}

	/*
	 * Given the starting and ending points, set the bounds.
	 */
	void setBoundsFromCorners(float x0, float y0, float x1, float y1) {

		// Set the X bounds based on the corner points.
		if (x0 < x1) {
			// This keeps minX at most maxX and minY at most maxY whatever corner order is given.
			minX = x0;
			maxX = x1;
		} else {
			minX = x1;
			maxX = x0;
		}

		// Set the Y bounds based on the corner points.
		if (y0 < y1) {
			minY = y0;
			maxY = y1;
		} else {
			minY = y1;
			maxY = y0;
		}
	}

	/*
	 * Load the given bitmap as the current selection.
	 */
	void loadBitmap(Bitmap loadedBitmap) {

		selectionBitmap = loadedBitmap;
		activeBitmap = selectionBitmap;
		originalBitmap = Bitmap.createBitmap(selectionBitmap);
		currentShape = ShapeType.RECT;
		hasSnapshot = true;
		rotateMatrix.reset();

		// Reset the paint rectangle.
		boundLeft = 0.0f;
		// The bounds use inclusive pixel indices, so a 100-pixel-wide bitmap spans 0..99.
		boundRight = selectionBitmap.getWidth() - 1;
		boundTop = 0.0f;
		boundBottom = selectionBitmap.getHeight() - 1;
		minX = 0.0f;
		minY = 0.0f;
		maxX = selectionBitmap.getWidth() - 1;
		maxY = selectionBitmap.getHeight() - 1;

		// Rebuild the handles and the path.
		resetPoints();
		updateHandles();

		path.reset();
		path.addRect(minX, minY, maxX, maxY, Path.Direction.CW);
		// framePath is the rectangular frame. It is kept separate from path, which may hold a rotated
		// or non-rectangular shape.
		framePath = new Path(path);
		active = true;

		// Set flags for updating the bitmap.
		changed = true;
		pane.setSavedFlag(false);
		pane.invalidate();
		dashPhase = 0.0f;

		// Force the mode to straight APPEND.
		pane.getAppendHandler().setAppendMode(AppendMode.APPEND_NORMAL);

		// Set the rotation, scaling, and angle.
		selectedIndex = 5;
		extreme = Extreme.MAXX;
		handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
				getCenter()[0], getCenter()[1]);
		handleDistance = handleDistance + scale * 50.0f;
		angleDegrees = (PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
				getCenter()[0], getCenter()[1]));

		// Update the popups.
		activity.positionFloatingImage(this, true);

	}

	/*
	 * Paint the selection bitmap onto the image bitmap at the specified origin.
	 */
	void paintOntoImage(Bitmap source, int x, int y) {

		// Draw the selection bitmap onto the image bitmap.
		Canvas activePaneCanvas = pane.getImageCanvas();
		activePaneCanvas.save();
		// The image canvas is in image coordinates, so subtracting the pane offset maps the pane
		// coordinates x and y into the image.
		activePaneCanvas.translate(-pane.getCurrentX(), -pane.getCurrentY());
		activePaneCanvas.drawBitmap(source, x, y, null);
		activePaneCanvas.restore();

	}

	/*
	 * Draw the handles for this tool at their applicable positions.
	 */
	@Override
	void drawHandles(Canvas workCanvas) {

		// If there is no selection bitmap.
		if (selectionBitmap == null) {

			// Create a new color for the handles.
			paint.setColor(Color.rgb(90, 90, 90));

			// Draw the handles at the four corners.
			workCanvas.drawArc(new RectF(points[0][0] - handleWidth, points[0][1]
					- handleWidth, points[0][0] + handleWidth, points[0][1]
					+ handleWidth), 0.0f, 360.0f, false, paint);
			workCanvas.drawArc(new RectF(points[2][0] - handleWidth, points[2][1]
					- handleWidth, points[2][0] + handleWidth, points[2][1]
					+ handleWidth), 0.0f, 360.0f, false, paint);
			workCanvas.drawArc(new RectF(points[5][0] - handleWidth, points[5][1]
					- handleWidth, points[5][0] + handleWidth, points[5][1]
					+ handleWidth), 0.0f, 360.0f, false, paint);
			workCanvas.drawArc(new RectF(points[7][0] - handleWidth, points[7][1]
					- handleWidth, points[7][0] + handleWidth, points[7][1]
					+ handleWidth), 0.0f, 360.0f, false, paint);

			// Draw the handle centers with a different color.
			paint.setColor(Color.WHITE);
			workCanvas.drawArc(new RectF(points[0][0] - handleWidth + scale,
					points[0][1] - handleWidth + scale, points[0][0] + handleWidth
							- scale, points[0][1] + handleWidth - scale), 0.0f,
					360.0f, false, paint);
			workCanvas.drawArc(new RectF(points[2][0] - handleWidth + scale,
					points[2][1] - handleWidth + scale, points[2][0] + handleWidth
							- scale, points[2][1] + handleWidth - scale), 0.0f,
					360.0f, false, paint);
			workCanvas.drawArc(new RectF(points[5][0] - handleWidth + scale,
					points[5][1] - handleWidth + scale, points[5][0] + handleWidth
							- scale, points[5][1] + handleWidth - scale), 0.0f,
					360.0f, false, paint);
			workCanvas.drawArc(new RectF(points[7][0] - handleWidth + scale,
					points[7][1] - handleWidth + scale, points[7][0] + handleWidth
							- scale, points[7][1] + handleWidth - scale), 0.0f,
					360.0f, false, paint);
			return;
		}

		// Create a new color for the handles.
		paint.setColor(Color.rgb(90, 90, 90));

		// Draw the handles at the four corners.
		workCanvas.drawArc(new RectF(handlePoints[0][0] - handleWidth,
				handlePoints[0][1] - handleWidth, handlePoints[0][0]
						+ handleWidth, handlePoints[0][1] + handleWidth), 0.0f,
				360.0f, false, paint);
		workCanvas.drawArc(new RectF(handlePoints[2][0] - handleWidth,
				handlePoints[2][1] - handleWidth, handlePoints[2][0]
						+ handleWidth, handlePoints[2][1] + handleWidth), 0.0f,
				360.0f, false, paint);
		workCanvas.drawArc(new RectF(handlePoints[5][0] - handleWidth,
				handlePoints[5][1] - handleWidth, handlePoints[5][0]
						+ handleWidth, handlePoints[5][1] + handleWidth), 0.0f,
				360.0f, false, paint);
		workCanvas.drawArc(new RectF(handlePoints[7][0] - handleWidth,
				handlePoints[7][1] - handleWidth, handlePoints[7][0]
						+ handleWidth, handlePoints[7][1] + handleWidth), 0.0f,
				360.0f, false, paint);

		// Draw the handle centers with a different color.
		paint.setColor(Color.WHITE);
		workCanvas.drawArc(new RectF(handlePoints[0][0] - handleWidth + scale,
				handlePoints[0][1] - handleWidth + scale, handlePoints[0][0]
						+ handleWidth - scale, handlePoints[0][1] + handleWidth
						- scale), 0.0f, 360.0f, false, paint);
		workCanvas.drawArc(new RectF(handlePoints[2][0] - handleWidth + scale,
				handlePoints[2][1] - handleWidth + scale, handlePoints[2][0]
						+ handleWidth - scale, handlePoints[2][1] + handleWidth
						- scale), 0.0f, 360.0f, false, paint);
		workCanvas.drawArc(new RectF(handlePoints[5][0] - handleWidth + scale,
				handlePoints[5][1] - handleWidth + scale, handlePoints[5][0]
						+ handleWidth - scale, handlePoints[5][1] + handleWidth
						- scale), 0.0f, 360.0f, false, paint);
		workCanvas.drawArc(new RectF(handlePoints[7][0] - handleWidth + scale,
				handlePoints[7][1] - handleWidth + scale, handlePoints[7][0]
						+ handleWidth - scale, handlePoints[7][1] + handleWidth
						- scale), 0.0f, 360.0f, false, paint);
		return;
	}

	/*
	 * Finish a handle drag by rebuilding the bounds from the frame path.
	 */
	@Override
	void drawHandle(Canvas workCanvas, PointHandle selectedHandle, Paint linePaint) {

		// If this RECT tool is active.
		if (selectionBitmap != null) {

			// Recompute the bounds from the path.
			framePath.computeBounds(boundsRect, true);
			// The frame rebuilt from framePath resets the handles after a corner drag.
			boundLeft = boundsRect.left;
			boundTop = boundsRect.top;
			boundRight = boundsRect.right;
			boundBottom = boundsRect.bottom;
			setBoundsFromCorners(boundLeft, boundTop, boundRight, boundBottom);
			framePath.reset();
			framePath.addRect(boundLeft, boundTop, boundRight, boundBottom,
					Path.Direction.CW);
			updateHandles();

			// Apply the flip to the rotation matrix.
			rotateMatrix.postConcat(flipMatrix);

			// Calculate the offsets for centering the new bitmap.
			changed = true;
			// This is integer division of the width, so an odd width places the bitmap half a
			// pixel left of the true center.
			minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth()
					/ 2;
			minY = (boundTop + boundBottom) / 2.0f - selectionBitmap.getHeight()
					/ 2;
		}

		// Draw the drawable.
		draw(workCanvas, linePaint);
	}

	/*
	 * Set the selection to the NE position.
	 */
	@Override
	void dragNorthEast(float eventX, float eventY) {

		// If there is no selection.
		if (selectionBitmap == null) {
			points[5][0] = points[5][0] + (eventX - offsetX);
			points[5][1] = points[5][1] + (eventY - offsetY);
		} else {

			// Adjust this end of the handle points.
			handlePoints[5][0] = handlePoints[5][0] + (eventX - offsetX);
			handlePoints[5][1] = handlePoints[5][1] + (eventY - offsetY);
			handlePoints[0][1] = handlePoints[0][1] + (eventY - offsetY);
			handlePoints[7][0] = handlePoints[7][0] + (eventX - offsetX);
		}
		dragHandle = 5;
		// startX and startY hold this step's drag delta. drawPoint and drawHandles read it as a
		// size change or a translation.
		startX = eventX - offsetX;
		startY = eventY - offsetY;
	}

	/*
	 * Set the selection to the SE position.
	 */
	@Override
	void dragSouthEast(float eventX, float eventY) {

		// If there is no selection.
		if (selectionBitmap == null) {
			points[7][0] = points[7][0] + (eventX - offsetX);
			points[7][1] = points[7][1] + (eventY - offsetY);
		} else {

			// Else, adjust this end of the handle points.
			handlePoints[7][0] = handlePoints[7][0] + (eventX - offsetX);
			handlePoints[7][1] = handlePoints[7][1] + (eventY - offsetY);
			handlePoints[2][1] = handlePoints[2][1] + (eventY - offsetY);
			handlePoints[5][0] = handlePoints[5][0] + (eventX - offsetX);
		}
		dragHandle = 7;
		startX = eventX - offsetX;
		startY = eventY - offsetY;
	}

	/*
	 * Set the selection to the SW position.
	 */
	@Override
	void dragSouthWest(float eventX, float eventY) {

		// If there is no selection.
		if (selectionBitmap == null) {
			points[2][0] = points[2][0] + (eventX - offsetX);
			points[2][1] = points[2][1] + (eventY - offsetY);
		} else {

			// Adjust this end of the handle points.
			handlePoints[2][0] = handlePoints[2][0] + (eventX - offsetX);
			handlePoints[2][1] = handlePoints[2][1] + (eventY - offsetY);
			handlePoints[0][0] = handlePoints[0][0] + (eventX - offsetX);
			handlePoints[7][1] = handlePoints[7][1] + (eventY - offsetY);
		}
		dragHandle = 2;
		startX = eventX - offsetX;
		startY = eventY - offsetY;
	}

	/*
	 * Set the selection to the NW position.
	 */
	@Override
	void dragNorthWest(float eventX, float eventY) {

		// If there is no selection.
		if (selectionBitmap == null) {
			points[0][0] = points[0][0] + (eventX - offsetX);
			points[0][1] = points[0][1] + (eventY - offsetY);
		} else {

			// Adjust this end of the handle points.
			handlePoints[0][0] = handlePoints[0][0] + (eventX - offsetX);
			handlePoints[0][1] = handlePoints[0][1] + (eventY - offsetY);
			handlePoints[2][0] = handlePoints[2][0] + (eventX - offsetX);
			handlePoints[5][1] = handlePoints[5][1] + (eventY - offsetY);
		}

		dragHandle = 0;
		startX = eventX - offsetX;
		startY = eventY - offsetY;
	}

	/*
	 * Mark the selection as changed and redraw it.
	 */
	@Override
	void drawPreview(Canvas workCanvas, Paint linePaint) {

		// If the tool is active.
		if (selectionBitmap != null) {

			// Flip the flag for redrawing the bitmap.
			changed = true;
		}

		// Draw the selection bitmap.
		draw(workCanvas, linePaint);
	}

	/*
	 * Rotate the selection by the given angle in radians.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	void rotateCanvas(Canvas workCanvas, double angle, Paint linePaint,
			TouchAction currentAction) {

		// If the angle is more than one full revolution.
		if (angle > Math.PI * 2.0)

		{

			// Only redraw and refresh the angles.
			draw(workCanvas, linePaint);
			refreshAngles();
			return;
		}

		// If there is no active selection.
		if (selectionBitmap == null) {

			// Use the superclass method.
			super.rotateCanvas(workCanvas, angle, linePaint, currentAction);
			return;
		}

		// Create a matrix and set the angle.
		Matrix stepRotation = new Matrix();
		// The path rotates about the frame center, but the bitmap is rebuilt from originalBitmap
		// with the accumulated rotateMatrix each time. This avoids compounding resampling loss.
		float degreeAngle = (float) ((angle / Math.PI) * 180.0);
		stepRotation.setRotate(degreeAngle,
				(handlePoints[0][0] + handlePoints[7][0]) / 2.0f,
				(handlePoints[0][1] + handlePoints[7][1]) / 2.0f);

		// Transform the path and rebuild the handles.
		path.transform(stepRotation);
		path.computeBounds(boundsRect, true);
		boundLeft = boundsRect.left;
		boundTop = boundsRect.top;
		boundRight = boundsRect.right;
		boundBottom = boundsRect.bottom;
		setBoundsFromCorners(boundLeft, boundTop, boundRight, boundBottom);
		framePath.reset();
		framePath.addRect(boundsRect.left, boundsRect.top, boundsRect.right,
				boundsRect.bottom, Path.Direction.CW);
		updateHandles();

		// Apply the rotation to the image.
		rotateMatrix.postRotate(degreeAngle);

		// Change the bitmap for the rotated image.
		selectionBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
				originalBitmap.getWidth(), originalBitmap.getHeight(),
				rotateMatrix, true);

		// Create a bitmap with the bounds to restore its size.
		selectionBitmap = cropToRect(selectionBitmap, boundsRect);

		// Allow for transparency if the Android device supports it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			selectionBitmap.setHasAlpha(true);
		}
		activeBitmap = selectionBitmap;

		// Calculate the offsets for centering the new bitmap.
		minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth() / 2;
		minY = (boundTop + boundBottom) / 2.0f - selectionBitmap.getHeight() / 2;

		// Draw the selection bitmap.
		draw(workCanvas, linePaint);

		// If we are in the rotate or scale mode.
		if (currentAction == TouchAction.ROTATE_ANY) {

			// Accumulate the rotation angle.
			angleDegrees = (float) (angleDegrees
					+ (((angle / Math.PI) * (180.0) + 360) % 360.0));
		} else {
			selectedIndex = 5;
			extreme = Extreme.MAXX;
			handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
					getCenter()[0], getCenter()[1]);
			handleDistance = handleDistance + scale * 50.0f;
			angleDegrees = (PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
					getCenter()[0], getCenter()[1]));
		}

		// Update the popups.
		activity.positionFloatingImage(this, false);
	}

	/*
	 * Mirror the selection along the X or Y axis.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	void drawMirrored(Canvas inputCanvas, boolean mirrorHoriz, Paint mirrorPaint) {

		// If the selection is not active.
		if (selectionBitmap == null) {

			// Use the superclass method.
			super.drawMirrored(inputCanvas, mirrorHoriz, mirrorPaint);
			return;
		}

		// Create a matrix for the mirror.
		Matrix mirrorMatrix = new Matrix();

		// The mirror axis passes through the frame center, so the path stays in place after
		// flipping.
		float centerX = (boundLeft + boundRight) / 2.0f;
		float centerY = (boundTop + boundBottom) / 2.0f;

		// Check if the mirror should be on the X or Y axis.
		if (mirrorHoriz) {

			// Set the axis of the mirror on the X axis.
			mirrorMatrix.preScale(-1, 1, centerX, centerY);

			// Apply the mirror to the rotation matrix.
			rotateMatrix.postScale(-1, 1);

		} else {

			// Set the axis of the mirror on the Y axis.
			mirrorMatrix.preScale(1, -1, centerX, centerY);

			// Apply the mirror to the rotation matrix.
			rotateMatrix.postScale(1, -1);
		}

		// Change the bitmap for the mirrored image.
		selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0,
				selectionBitmap.getWidth(), selectionBitmap.getHeight(),
				mirrorMatrix, true);

		// Allow for transparency if the Android device supports it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			selectionBitmap.setHasAlpha(true);
		}
		activeBitmap = selectionBitmap;
		path.transform(mirrorMatrix);

		// Draw the selection bitmap.
		draw(inputCanvas, mirrorPaint);

	}

	/*
	 * Extract the specified drawable region and convert it to a bitmap for the
	 * purposes of resizing or rotating this bitmap.
	 */
	void extractSelection(boolean showPopups) {

		// If the selected region is not within the bounds of the canvas.
		if (isWithinBounds() == false) {

			// Cancel the tool and return.
			active = false;
			selectionBitmap = null;
			Toast.makeText(pane.getContext(), R.string.copy_not_op_string,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Canvas maskCanvas = new Canvas();
		// Each path is passed as a copy because maskBitmap offsets the path it receives. The
		// increased layer is then drawn over the masked base image.
		selectionBitmap = maskBitmap(pane.getActiveImage(), new Path(path),
				pane.getCurrentX(), pane.getCurrentY(), false);
		maskCanvas.setBitmap(selectionBitmap);
		maskCanvas.drawBitmap(
				maskBitmap(pane.getActiveOverlay(), new Path(path),
						pane.getCurrentX(), pane.getCurrentY(), false), 0, 0, null);
		path.computeBounds(boundsRect, true);
		boundLeft = boundsRect.left;
		boundTop = boundsRect.top;
		boundRight = boundsRect.right;
		boundBottom = boundsRect.bottom;
		updateHandles();
		framePath.reset();
		framePath.addRect(boundLeft, boundTop, boundRight, boundBottom,
				Path.Direction.CW);
		// The bitmap is centered on the path bounds. The mask may pad it to the full path size, so
		// the bitmap can be larger than the clamped area.
		minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth() / 2;
		minY = (boundTop + boundBottom) / 2.0f
				- selectionBitmap.getHeight() / 2;
		maxX = minX + selectionBitmap.getWidth();
		maxY = minY + selectionBitmap.getHeight();
		originalBitmap = Bitmap.createBitmap(selectionBitmap);
		activeBitmap = selectionBitmap;
		hasSnapshot = true;
		rotateMatrix.reset();
		currentShape = ShapeType.RECT;
		handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
				(handlePoints[0][0] + handlePoints[7][0]) / 2.0f,
				(handlePoints[0][1] + handlePoints[7][1]) / 2.0f);
		handleDistance = handleDistance + scale * 50.0f;
		angleDegrees = (PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
				(handlePoints[0][0] + handlePoints[7][0]) / 2.0f,
				(handlePoints[0][1] + handlePoints[7][1]) / 2.0f));
		if (showPopups) {
			activity.positionFloatingImage(this, true);
		}

	}

	/*
	 * Drop the selection bitmap before drawing at the given point.
	 */
	@Override
	void drawAt(Canvas workCanvas, Paint linePaint, float pointX, float pointY,
			boolean showFrame) {
		// Dropping the bitmap makes the superclass draw the plain frame.
		selectionBitmap = null;
		dashPhase = 0;
		super.drawAt(workCanvas, linePaint, pointX, pointY, showFrame);
	}

	/*
	 * Draw the path as an overlay on the canvas.
	 */
	@Override
	void drawOverlay(Canvas workCanvas, Paint labelPaint, float originX,
			float originY, boolean finished) {

		// Set the boundaries of the rectangle.
		setBoundsFromCorners(boundLeft, boundTop, boundRight, boundBottom);

		// If the rectangle is outside the bounds of the drawing area.
		if (minX < 0 || minY < 0 || maxX > (pane.getWidth() - 1)
				|| maxY > (pane.getHeight() - 1)) {

			// Notify the user and cancel this operation.
			Toast.makeText(pane.getContext(), R.string.select_out_of_range,
					Toast.LENGTH_SHORT).show();
			active = false;
			return;
		}
		super.drawOverlay(workCanvas, labelPaint, originX, originY, finished);
	}

	/*
	 * Return false if the drawable region lies entirely outside the drawing
	 * area along either axis.
	 */
	boolean isWithinBounds() {

		// If the X limits are off the visible drawing area.
		if ((minX < 0 && maxX < 0) || (minY < 0 && maxY < 0)) {

			// Return false.
			return false;
		}

		return (!(minX > (pane.getWidth() - 1) && maxX > (pane.getWidth() - 1)) && !(minY > (pane
				.getHeight() - 1) && maxY > (pane.getHeight() - 1)));
	}

	/*
	 * Set the selection to the current drawing.
	 */
	void applySelection() {

		// If the selected region is not within the bounds of the canvas.
		if (isWithinBounds() == false) {

			// Cancel the tool and return.
			active = false;
			selectionBitmap = null;
			Toast.makeText(pane.getContext(), R.string.copy_not_op_string,
					Toast.LENGTH_SHORT).show();
			return;
		}

		// clampToImage is true here, so the masks are not padded to the path size and stay
		// clamped to the image.
		Bitmap targetImage = maskBitmap(pane.getActiveImage(), new Path(path),
				pane.getCurrentX(), pane.getCurrentY(), true);
		Bitmap targetIncrease = maskBitmap(pane.getActiveOverlay(),
				new Path(path), pane.getCurrentX(), pane.getCurrentY(), true);
		pane.setImages(targetImage, targetIncrease);
		active = false;
		selectionBitmap = null;
		activity.hideFloatingImage();
	}

	/**
	 * While a bitmap exists, hit testing uses the rectangular frame in framePath rather than the
	 * selection shape.
	 */
	@Override
	boolean containsPoint(float pointX, float pointY) {
		if (selectionBitmap == null) {
			return super.containsPoint(pointX, pointY);
		}
		framePath.computeBounds(boundsRect, true);
		Region selectRegion = new Region();
		selectRegion.setPath(framePath, new Region((int) boundsRect.left,
				(int) boundsRect.top, (int) boundsRect.right,
				(int) boundsRect.bottom));
		return selectRegion.contains((int) pointX, (int) pointY);
	}

	void fillWithBackground() {

		// If the selected region is not within the bounds of the canvas.
		if (isWithinBounds() == false) {

			// Cancel the tool and return.
			active = false;
			selectionBitmap = null;
			Toast.makeText(pane.getContext(), R.string.copy_not_op_string,
					Toast.LENGTH_SHORT).show();
			return;
		}

		Paint clearPaint = new Paint();
		// The bitmap is extracted first, so the pixels are buffered before the area is filled with
		// the background color.
		extractSelection(false);
		Canvas workCanvas = pane.getImageCanvas();
		clearPaint.setStyle(Paint.Style.FILL);
		clearPaint.setColor(pane.getPaneBackgroundColor());
		workCanvas.save();
		workCanvas.translate(-pane.getCurrentX(), -pane.getCurrentY());
		workCanvas.drawPath(path, clearPaint);
		workCanvas.restore();
		active = false;
		selectionBitmap = null;
		pane.invalidate();
		activity.hideFloatingImage();
		pane.setSavedFlag(false);
		new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()),
				false).execute("");
	}

	/*
	 * Cancel a current editing operation by discarding the temporary draw
	 * surface.
	 */
	@Override
	void cancelEdit() {
		active = false;
		dragMode = DragMode.RECT_NONE;

		// Clear the selection bitmap.
		selectionBitmap = null;
		pane.postInvalidate();
	}

	/*
	 * Restore the selection from the saved buffer.
	 */
	void restoreSnapshot() {

		// If there is a saved bitmap.
		if (hasSnapshot) {

			// Set the selection bitmap to the active bitmap.
			selectionBitmap = activeBitmap;
			// originalBitmap becomes a copy of the snapshot, so later transforms start from it and
			// rotateMatrix starts over.
			originalBitmap = Bitmap.createBitmap(selectionBitmap);
			rotateMatrix.reset();

			// Reset the paths.
			path.reset();
			// The restored selection is placed at the pane origin with inclusive pixel edges.
			path.addRect(0, 0, selectionBitmap.getWidth() - 1,
					selectionBitmap.getHeight() - 1, Path.Direction.CW);
			framePath = new Path(path);

			// Adjust the path bounds to ensure the maximum bounds are used.
			path.computeBounds(boundsRect, true);
			boundLeft = boundsRect.left;
			boundRight = boundsRect.right;
			boundTop = boundsRect.top;
			boundBottom = boundsRect.bottom;

			// Reset the paint rectangle.
			minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth()
					/ 2;
			minY = (boundTop + boundBottom) / 2.0f - selectionBitmap.getHeight()
					/ 2;
			maxX = minX + selectionBitmap.getWidth();
			maxY = minY + selectionBitmap.getHeight();

			// Rebuild the handles.
			resetPoints();
			updateHandles();

			active = true;

			// Set flags for updating the bitmap.
			changed = true;
			pane.setSavedFlag(false);
			pane.invalidate();
			dashPhase = 0.0f;

			// Force the mode to straight APPEND.
			pane.getAppendHandler().setAppendMode(AppendMode.APPEND_NORMAL);

			// Set the rotation, scaling, and angle.
			selectedIndex = 5;
			extreme = Extreme.MAXX;
			handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
					getCenter()[0], getCenter()[1]);
			handleDistance = handleDistance + scale * 50.0f;
			angleDegrees = (PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
					getCenter()[0], getCenter()[1]));

			// Update the popups.
			activity.positionFloatingImage(this, true);

		}
	}

	/*
	 * Draw the selection bitmap onto the image, as well as anything else
	 * required to finish the operation.
	 */
	@Override
	void drawOutline(Canvas workCanvas, Paint linePaint, boolean saving) {

		// If there is an active selection.
		if (selectionBitmap != null)

		{

			// Draw the rectangle onto the image canvas.
			paintOntoImage(selectionBitmap, (int) minX, (int) minY);
			pane.setSavedFlag(false);
			selectionBitmap = null;

			// Only a changed selection is recorded in the history, and not when a save follows.
			if (changed) {
				changed = false;

				if (saving == false) {
					new RecordHistoryTask(pane,
							pane.findInfoByBitmap(pane.getActiveImage()), false)
							.execute("");
				}
			}
		}
	}

	/*
	 * Handle a touch action. In number mode with normal append, draw the
	 * region or show the number dialog; otherwise use the superclass method.
	 */
	@Override
	void drawOperation(Canvas workCanvas, TouchAction currentAction,
			float inputX, float inputY, Paint linePaint) {

		// If the editor is in number mode and in APPEND mode.
		if (activity.isNumberMode()
				&& pane.getAppendHandler().getAppendMode() == AppendMode.APPEND_NORMAL) {

			// If the action is to draw the region by number.
			if (currentAction == TouchAction.DRAW_REGION_BY_NUMBER) {

				// Finish the paint pickup.
				buildPathFromBounds();

				// Start the number drawing process.
				active = true;
				// The shape is finished as on a pointer release; the flag is not read by the
				// superclass.
				drawOverlay(workCanvas, linePaint, inputX, inputY, true);
				rotation = 0.0f;
				return;
			}

			// If the pointer was lifted.
			if (currentAction == TouchAction.POINTER_UP) {

				// Show the number list dialog.
				activity.showDialog(21);
				return;
			}
		} else {
			super.drawOperation(workCanvas, currentAction, inputX, inputY,
					linePaint);
		}

	}

	/*
	 * Moves the handles of the latest corner drag back by its step.
	 */
	void undoDrag() {
		switch (dragHandle) {
		case 0:
			dragNorthWest(offsetX - startX, offsetY - startY);
			break;
		case 2:
			dragSouthWest(offsetX - startX, offsetY - startY);
			break;
		case 5:
			dragNorthEast(offsetX - startX, offsetY - startY);
			break;
		case 7:
			dragSouthEast(offsetX - startX, offsetY - startY);
			break;
		}
	}

	/*
	 * Scale the selection around the handle opposite the dragged one and
	 * rebuild the selection bitmap.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	void drawPoint(Canvas workCanvas, PointHandle handle, Paint drawPaint) {

		if (selectionBitmap == null) {
			super.drawPoint(workCanvas, handle, drawPaint);
			return;
		}

		float regionW = 0;
		float regionH = 0;

		// regionW and regionH run from the dragged corner to its opposite, so their sign follows
		// the drag direction.
		switch (dragHandle) {

		case 0:
			regionW = handlePoints[7][0] - handlePoints[0][0];
			regionH = handlePoints[7][1] - handlePoints[0][1];
			break;
		case 7:
			regionW = handlePoints[0][0] - handlePoints[7][0];
			regionH = handlePoints[0][1] - handlePoints[7][1];
			break;
		case 2:
			regionW = handlePoints[5][0] - handlePoints[2][0];
			regionH = handlePoints[5][1] - handlePoints[2][1];
			break;
		case 5:
			regionW = handlePoints[2][0] - handlePoints[5][0];
			regionH = handlePoints[2][1] - handlePoints[5][1];
			break;
		default:
			break;

		}

		// A corner dropped onto the opposite edge would scale the selection to nothing, and the
		// next step by an infinite factor, so that step is taken back.
		if (regionW == 0 || regionH == 0) {
			undoDrag();
			draw(workCanvas, drawPaint);
			return;
		}

		// startX holds the delta of the latest drag. Example: regionW 100 after a 10-pixel shrink
		// gives 100/110, about 0.91.
		float scaleW = regionW / (startX + regionW);
		float scaleH = regionH / (startY + regionH);

		// Get the anchor point.
		int anchor;
		// The opposite corner stays fixed while scaling. Any drag handle other than 0, 2 or 5
		// anchors at 0.
		if (dragHandle == 0) {
			anchor = 7;
		} else if (dragHandle == 2) {
			anchor = 5;
		} else if (dragHandle == 5) {
			anchor = 2;
		} else {
			anchor = 0;
		}

		// Calculate the transformation matrix.
		Matrix matrix = new Matrix();
		matrix.postScale(scaleW, scaleH, handlePoints[anchor][0],
				handlePoints[anchor][1]);

		path.computeBounds(boundsRect, true);
		// The plus-one follows the inclusive pixel width convention. The ratio of the new size to
		// the old drives the bitmap scale below.
		float oldW = boundsRect.right - boundsRect.left + 1;
		float oldH = boundsRect.bottom - boundsRect.top + 1;

		// Transform both paths.
		path.transform(matrix);
		path.computeBounds(boundsRect, true);
		float newW = boundsRect.right - boundsRect.left + 1;
		float newH = boundsRect.bottom - boundsRect.top + 1;

		framePath.transform(matrix);
		framePath.computeBounds(boundsRect, true);

		// Check for forward and reverse flips.
		flipMatrix.reset();

		if (dragHandle == 0) {
			if (handlePoints[0][0] > handlePoints[7][0]
					&& handlePoints[0][1] > handlePoints[7][1]) {
				flipMatrix.setScale(-1, -1);
			} else if (handlePoints[0][0] > handlePoints[7][0]) {
				flipMatrix.setScale(-1, 1);
			} else if (handlePoints[0][1] > handlePoints[7][1]) {
				flipMatrix.setScale(1, -1);
			}
		} else if (dragHandle == 2) {
			if (handlePoints[2][0] > handlePoints[5][0]
					&& handlePoints[2][1] < handlePoints[5][1]) {
				flipMatrix.setScale(-1, -1);
			} else if (handlePoints[2][0] > handlePoints[5][0]) {
				flipMatrix.setScale(-1, 1);
			} else if (handlePoints[2][1] < handlePoints[5][1]) {
				flipMatrix.setScale(1, -1);
			}
		} else if (dragHandle == 5) {
			if (handlePoints[5][0] < handlePoints[2][0]
					&& handlePoints[5][1] > handlePoints[2][1]) {
				flipMatrix.setScale(-1, -1);
			} else if (handlePoints[5][0] < handlePoints[2][0]) {
				flipMatrix.setScale(-1, 1);
			} else if (handlePoints[5][1] > handlePoints[2][1]) {
				flipMatrix.setScale(1, -1);
			}
		} else if (dragHandle == 7) {
			if (handlePoints[7][0] < handlePoints[0][0]
					&& handlePoints[7][1] < handlePoints[0][1]) {
				flipMatrix.setScale(-1, -1);
			} else if (handlePoints[7][0] < handlePoints[0][0]) {
				flipMatrix.setScale(-1, 1);
			} else if (handlePoints[7][1] < handlePoints[0][1]) {
				flipMatrix.setScale(1, -1);
			}
		}

		// Apply the rotation to the image.
		selectionBitmap = Bitmap.createBitmap(originalBitmap, 0, 0,
				originalBitmap.getWidth(), originalBitmap.getHeight(),
				rotateMatrix, true);

		// Change the bitmap for the scaled image.
		scaleMatrix.reset();
		scaleMatrix.setScale(newW / oldW, newH / oldH);
		selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0,
				selectionBitmap.getWidth(), selectionBitmap.getHeight(),
				scaleMatrix, true);

		// Apply the scaling to the rotation matrix.
		rotateMatrix.postConcat(scaleMatrix);

		// Flip the selection bitmap.
		selectionBitmap = Bitmap
				.createBitmap(selectionBitmap, 0, 0,
						selectionBitmap.getWidth(), selectionBitmap.getHeight(),
						flipMatrix, true);

		// Allow for transparency if the Android device supports it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			selectionBitmap.setHasAlpha(true);
		}

		activeBitmap = selectionBitmap;

		// Enable updating the bitmap.
		changed = true;

		// Calculate the offsets for centering the new bitmap.
		minX = (boundsRect.left + boundsRect.right) / 2.0f
				- selectionBitmap.getWidth() / 2;
		minY = (boundsRect.top + boundsRect.bottom) / 2.0f
				- selectionBitmap.getHeight() / 2;

		// Draw the selection bitmap.
		draw(workCanvas, drawPaint);
		handleDistance = PointMath.distance(boundsRect.right, boundsRect.top,
				getCenter()[0], getCenter()[1]);
		handleDistance = handleDistance + scale * 50.0f;
		angleDegrees = (PointMath.angleDegrees(boundsRect.right, boundsRect.top,
				getCenter()[0], getCenter()[1]));

		// Update the popups.
		activity.positionFloatingImage(this, false);

	}

	/*
	 * Move the selection by the drag offset and draw the preview.
	 */
	@Override
	void moveByDragStep(Canvas workCanvas, Paint linePaint) {

		// If there is no selection bitmap.
		if (selectionBitmap == null) {
			super.moveByDragStep(workCanvas, linePaint);
			return;
		}

		// Reset the matrix and set the translation.
		matrix.reset();
		// startX and startY hold the last drag delta, so each call moves the path by one step
		// rather than by the total drag.
		matrix.postTranslate(startX, startY);
		path.transform(matrix);

		// Adjust the path bounds to ensure the maximum bounds are used.
		path.computeBounds(boundsRect, true);
		boundLeft = boundsRect.left;
		boundTop = boundsRect.top;
		boundRight = boundsRect.right;
		boundBottom = boundsRect.bottom;
		setBoundsFromCorners(boundLeft, boundTop, boundRight, boundBottom);
		framePath.reset();
		framePath.addRect(boundLeft, boundTop, boundRight, boundBottom,
				Path.Direction.CW);
		updateHandles();

		// Calculate the offsets for centering the new bitmap.
		minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth() / 2;
		minY = (boundTop + boundBottom) / 2.0f - selectionBitmap.getHeight() / 2;

		// Draw the selection bitmap.
		draw(workCanvas, linePaint);

		// Draw the popups.
		activity.positionFloatingImage(this, false);
	}

	/**
	 * With a bitmap present, the transformed bitmap and its frame are drawn first, then the dashed
	 * selection path on top.
	 */
	@Override
	void drawRect(Canvas workCanvas, float startX, float startY, float endX,
			float endY, Paint drawPaint) {

		// If the selection bitmap is active.
		if (selectionBitmap != null) {

			// Draw the bitmap.
			workCanvas.drawBitmap(selectionBitmap, minX, minY, null);
			workCanvas.drawPath(framePath, strokePaint);
		}

		// Create a new path effect and assign it to the paint.
		dashPhase += 0.4f;
		dashEffect = new DashPathEffect(new float[] { 7.0f, 5.0f }, dashPhase);
		outlinePaint.setPathEffect(dashEffect);

		workCanvas.drawPath(path, outlinePaint);
	}
}
