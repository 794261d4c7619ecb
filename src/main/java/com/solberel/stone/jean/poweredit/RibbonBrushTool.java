/*
 * Paints a textured ribbon stroke into an offscreen bitmap and commits it to the pane's image
 * canvas when the pointer lifts. A stroke starts with a tail bitmap, then a head bitmap once the
 * pointer is at least a head-width away; after that a middle guide path is extended with quadratic
 * segments, and one parallel path per pixel row of the head is offset one pixel apart
 * perpendicular to it. Each extension is checked so the row offsets at both ends do not overlap,
 * and a turn sharper than 40 degrees restarts the stroke with a new tail and head. Bitmaps, row
 * paths and the offscreen buffer are static, so they are shared by every instance and rebuilt by
 * setScale.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Shader;

class RibbonBrushTool extends BrushTool {
	static FloatPoint[] leftSides;
	static FloatPoint[] rightSides;
	// One path per pixel row of the brush head; the middle one is the guide path
	static Path[] paths;
	/**
	 * Normalises the segment into the shared tangent field and returns its direction in degrees.
	 * stampBrush calls it only after fitsBitmap, so the points are at least a head-width apart and
	 * the length is not zero.
	 */
	float directionAngle(float x1, float y1, float x2, float y2) {
		tangent[0] = x2 - x1;
		tangent[1] = y2 - y1;
		float length = (float) Math.sqrt(tangent[0] * tangent[0] + tangent[1]
				* tangent[1]);
		tangent[0] /= length;
		tangent[1] /= length;
		float angle = vectorAngle(tangent);
		return radiansToDegrees(angle);
	}
	/**
	 * Works on a copy so the guide path is left unchanged; the end tangent lands in the shared
	 * tangent field, which continueStroke then compares with lastTangent. For a tangent along +x
	 * the angle is 0, minus 90 gives -90, normalised to 270.
	 */
	float tangentAngleAt(Path path, float x, float y) {
		Path tempPath = new Path(path);
		tempPath.quadTo(lastX, lastY, x, y);
		pathMeasure.setPath(tempPath, false);
		pathMeasure.getPosTan(pathMeasure.getLength(), position, tangent);
		float angle = vectorAngle(tangent);
		angle = radiansToDegrees(angle);
		angle = normalizeAngle(angle - 90);
		return angle;
	}
	/**
	 * Returns radians in [0, 2π). Examples: (-1, 0) gives π; (1, -1) gives atan(-1) = -π/4, raised
	 * to 7π/4; (0, 1) gives atan(+∞) = π/2.
	 */
	float vectorAngle(float[] vector) {
		double angle = 0;
		if (vector[1] == 0) {
			angle = (vector[0] > 0) ? 0 : Math.PI;
		} else if (vector[0] < 0 && vector[1] < 0) // Bottom - Left Quadrant
			angle = Math.atan(vector[1] / vector[0]) + Math.PI;
		else if (vector[0] < 0 && vector[1] > 0) // Top - Left Quadrant
			angle = Math.atan(vector[1] / vector[0]) + Math.PI;
		else {
			angle = Math.atan(vector[1] / vector[0]);
			if (angle < 0)
				angle += 2 * Math.PI;
		}
		return (float) angle;
	}
	/**
	 * acos of the dot product equals the angle only for unit vectors; both arguments come from
	 * PathMeasure tangents, which are unit length.
	 */
	float angleBetweenVectors(float[] vector1, float[] vector2) {
		double angle = Math.acos(vector1[0] * vector2[0] + vector1[1]
				* vector2[1]);
		return radiansToDegrees(angle);
	}
	/**
	 * Only leftSides is refilled here; the middle index is skipped because that row is the guide
	 * path moved separately.
	 */
	void moveRibbonPoints(float x, float y) {
		computeSidePoints(x, y, rotation, paths.length, leftSides);
		for (int i = 0; i < paths.length; ++i) {
			if (i == paths.length / 2) continue;
			paths[i].moveTo(leftSides[i].x, leftSides[i].y);
		}
	}

	/**
	 * Restarts the ribbon at the last point: stamps the tail there, then sets atTail so stampBrush
	 * centres the next head on the tail's end.
	 */
	void startStroke(float x, float y, float tangentAngle) {
		paths[paths.length / 2].reset();
		resetSidePaths();
		drawing = false;
		stampTail(scaledTail);
		atTail = true;
		stampBrush(scaledHead, x, y);
	}

	/**
	 * Returns the point one bitmap width from (x1, y1) toward (x2, y2); e.g. from (0, 0) toward
	 * (10, 0) with width 4 gives (4, 0). Callers check fitsBitmap first, so the distance is not
	 * below the width.
	 */
	void computeStampPosition(float x1, float y1, float x2, float y2,
			Bitmap bitmap, float retPoint[]) {
		float distance = distance(x1, y1, x2, y2);
		retPoint[0] = (bitmap.getWidth() / distance * (x2 - x1)) + x1;
		retPoint[1] = (bitmap.getWidth() / distance * (y2 - y1)) + y1;
	}
	/**
	 * Sizes use integer math of brushScale/10; a 60-pixel head at scale 5 becomes 60*5/10 = 30
	 * pixels.
	 */
	RibbonBrushTool(EditActivity activity, PaneView pane) {
		super(activity, pane);
		brushScale = BrushTool.getThickness();
		headBitmap = BitmapFactory.decodeResource(pane.getResources(),
				R.drawable.watercolorhead);
		scaledHead = Bitmap.createScaledBitmap(headBitmap, headBitmap.getWidth()*brushScale/10, headBitmap.getHeight()*brushScale/10, true);
		bodyBitmap = BitmapFactory.decodeResource(pane.getResources(),
				R.drawable.watercolorbody);
		tailBitmap = BitmapFactory.decodeResource(pane.getResources(),
				R.drawable.watercolortail);
		scaledTail = Bitmap.createScaledBitmap(tailBitmap, tailBitmap.getWidth()*brushScale/10, tailBitmap.getHeight()*brushScale/10, true);
		// A one-pixel column near the scaled head's right edge; its height sets how many row paths
		// and side points exist, and its pixels colour the edge rows in drawStroke.
		headStrip = Bitmap.createBitmap(scaledHead, scaledHead.getWidth() - 2, 0, 1,
				scaledHead.getHeight());
		leftSides = new FloatPoint[headStrip.getHeight()];
		rightSides = new FloatPoint[headStrip.getHeight()];
		paths = new Path[headStrip.getHeight()];
		pathMeasure = new PathMeasure(paths[paths.length/2], false);
		for (int i = 0; i < paths.length; ++i) {
			paths[i] = new Path();
		}
		alphaPaint = new Paint();
		alphaPaint.setAlpha(BrushTool.getOpacity());
		rowPaint = new Paint(Paint.DITHER_FLAG);
		rowPaint.setStyle(Paint.Style.STROKE);
		rowPaint.setStrokeWidth(1);
        rowPaint.setAntiAlias(true);   // set anti alias so it smooths
        rowPaint.setDither(true);      // set dither so we don't get graphical banding
        // Multiplies the ribbon's colours by strokeColor; updateStroke later swaps in the
        // inherited colorFilter.
        ribbonColorFilter = new LightingColorFilter(strokeColor, 1);
        rowPaint.setColorFilter(ribbonColorFilter);
		rotatedPaint = new Paint();
		rotatedPaint.setColorFilter(ribbonColorFilter);
		bodyPaint = new Paint(rowPaint);
		// The body texture repeats along x and mirrors along y when drawn along the middle row
		// paths.
		shader = new BitmapShader(bodyBitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
		bodyPaint.setShader(shader);
	}
	float radiansToDegrees(double val) {
		return (float) (val / Math.PI * 180);
	}
	/**
	 * Adds 360 only once, so inputs below -360 would stay negative; callers pass angles in [0,
	 * 360) minus 90.
	 */
	float normalizeAngle(float val) {
		if (val < 0)
			return (360 + val);
		return val;
	}
	boolean fitsBitmap(float x1, float y1, float x2, float y2, Bitmap bitmap) {
		if (distance(x1, y1, x2, y2) >= bitmap.getWidth())
			return true;
		return false;
	}
	float degreesToRadians(float val) {
		return (float) (val / 180 * Math.PI);
	}
	/**
	 * The middle index is never written. Rows below it go (middleIndex - i) pixels along angle,
	 * rows above it the same distance the opposite way. For count 5: index 1 is 1 px along angle,
	 * 0 is 2 px, 3 is 1 px opposite, 4 is 2 px opposite.
	 */
	void computeSidePoints(float x, float y, float angle, int count,
			FloatPoint[] points) {
		int middleIndex = count / 2;
		for (int i = middleIndex - 1; i >= 0; --i) {
			float xPos = (middleIndex - i)
					* (float) Math.cos(degreesToRadians(angle)) + x;
			float yPos = (middleIndex - i)
					* (float) Math.sin(degreesToRadians(angle)) + y;
			points[i] = new FloatPoint(xPos, yPos);
		}
		for (int i = middleIndex + 1; i < count; ++i) {
			float oppositeAngle = angle + 180;
			float xPos = (i - middleIndex) * (float) Math.cos(degreesToRadians(oppositeAngle))
					+ x;
			float yPos = (i - middleIndex) * (float) Math.sin(degreesToRadians(oppositeAngle))
					+ y;
			points[i] = new FloatPoint(xPos, yPos);
		}
	}
	void computePoint(float x, float y, float rotationAngle, float point[]) {
		PointRotator.rotatePoint(degreesToRadians(rotationAngle), x, y, point);
	}
	/**
	 * rotation is the segment angle minus 90, so rotation + 90 is the travel direction; after
	 * stamping, the last point moves half a tail width along it so the head joins the tail.
	 */
	void stampTail(Bitmap bitmap) {
		drawRotatedBitmap(bitmap, rotation + 90, lastX,
				lastY - bitmap.getHeight() / 2, 0, bitmap.getHeight() / 2);
		lastX = (float) (lastX + bitmap.getWidth() / 2 * Math.cos(degreesToRadians(rotation + 90)));
		lastY = (float) (lastY + bitmap.getWidth() / 2 * Math.sin(degreesToRadians(rotation + 90)));
	}
	/**
	 * Scratch arrays for PathMeasure.getPosTan; lastTangent holds the tangent of the last accepted
	 * segment for the 40-degree turn test.
	 */
	float[] position = new float[2];
	float[] tangent = new float[2];
	float[] lastTangent = new float[2];
	/**
	 * Does nothing until the pointer is at least one head-width from the last point, which keeps
	 * drawing false and lets the next move retry.
	 */
	void stampBrush(Bitmap bitmap, float x, float y) {
		if (fitsBitmap(lastX, lastY, x, y, bitmap)) {
			segmentAngle = directionAngle(lastX, lastY, x, y);
			rotation = segmentAngle - 90;
			rotation = normalizeAngle(rotation);
			lastTangent[0] = tangent[0];
			lastTangent[1] = tangent[1];
			float[] newPoint = new float[2];
			// After a normal start the head's left edge sits on the last point; right after a tail
			// it is centred on it, so its end is only half a width ahead.
			if (!atTail) {
				newPoint[0] = lastX + bitmap.getWidth();
				newPoint[1] = lastY;
				computePoint(lastX, lastY, segmentAngle, newPoint);
				drawRotatedBitmap(bitmap, segmentAngle, lastX, lastY
						- bitmap.getHeight() / 2, 0, bitmap.getHeight() / 2);
			} else {
				newPoint[0] = lastX + bitmap.getWidth() - bitmap.getWidth() / 2;
				newPoint[1] = lastY;
				computePoint(lastX, lastY, segmentAngle, newPoint);
				drawRotatedBitmap(bitmap, segmentAngle, lastX
						- bitmap.getWidth() / 2, lastY - bitmap.getHeight() / 2,
						bitmap.getWidth() / 2, bitmap.getHeight() / 2);
				atTail = false;
			}
			// The guide and row paths restart at the head's end so the ribbon body begins where
			// the stamped head ends.
			paths[paths.length/2].reset();
			resetSidePaths();
			paths[paths.length/2].moveTo(newPoint[0], newPoint[1]);
			moveRibbonPoints(newPoint[0], newPoint[1]);
			lastX = newPoint[0];
			lastY = newPoint[1];
			drawing = true;
			if (tryExtend(x, y)) {
				paths[paths.length/2].quadTo(lastX, lastY, x, y);
				connectSides(leftSides, rightSides);
				lastX = x;
				lastY = y;
			}
		}
	}
	/**
	 * Perpendicular to the current segment in degrees; the side points are offset along it.
	 */
	float rotation;
	Paint rotatedPaint = null;
	/**
	 * Rotates about (focusX, focusY) in bitmap coordinates, then translates, so the focus ends up
	 * at (dx + focusX, dy + focusY).
	 */
	void drawRotatedBitmap(Bitmap bitmap, float angle, float dx, float dy,
			float focusX, float focusY) {
		Matrix matrix = new Matrix();
		matrix.setRotate(angle, focusX, focusY);
		matrix.postTranslate(dx, dy);
		drawBitmapOnCanvas(bitmap, matrix, rotatedPaint);
	}
	static Bitmap offscreenBitmap;
	static Canvas offscreenCanvas;
	/**
	 * The buffer is rebuilt whenever it is missing or no longer matches the image canvas size;
	 * translating by the pane offset maps pane coordinates onto the image, and save/restore stops
	 * the translation from piling up.
	 */
	void drawBitmapOnCanvas(Bitmap bitmap, Matrix matrix, Paint paint) {
		if (offscreenBitmap == null
				|| (offscreenBitmap.getWidth() != pane
						.getImageCanvas().getWidth() || offscreenBitmap
						.getHeight() != pane.getImageCanvas().getHeight())) {
			createOffscreen();
		}
		offscreenCanvas.save();
		offscreenCanvas.translate(-pane.getCurrentX(), -pane.getCurrentY());
		offscreenCanvas.drawBitmap(bitmap, matrix, paint);
		offscreenCanvas.restore();
	}
	@Override
	void drawOperation(Canvas canvas, TouchAction action, float x, float y,
			Paint paint) {
		switch (action) {
		case POINTER_MOVE: {
			if (!drawing)
				stampBrush(scaledHead, x, y);
			if (drawing) {
				continueStroke(x, y);
				// Each call draws every row path once more on the offscreen bitmap, so
				// anti-aliased and translucent pixels accumulate over the three passes.
				drawStroke();
				drawStroke();
				drawStroke();
			}
			break;
		}

		case POINTER_DOWN: {
			resetSidePaths();
			paths[paths.length/2].reset();
			lastX = x;
			lastY = y;
			break;
		}

		// A finished ribbon gets one last tail-width extension toward the release point, the tail
		// stamp, a commit to the image and a history record.
		case POINTER_UP: {
			if (drawing) {
				drawing = false;
				float[] newPoint = new float[2];
				if (fitsBitmap(lastX, lastY, x, y, scaledTail)) {
					computeStampPosition(lastX, lastY, x, y, scaledTail,
							newPoint);
					if (tryExtend(newPoint[0], newPoint[1])) {
						paths[paths.length/2]
								.quadTo(lastX, lastY, newPoint[0], newPoint[1]);
						connectSides(leftSides, rightSides);
						lastX = newPoint[0];
						lastY = newPoint[1];
					}
				}
				drawStroke();
				drawStroke();
				drawStroke();
				drawRotatedBitmap(scaledTail, rotation + 90, lastX,
						lastY - scaledTail.getHeight() / 2, 0, scaledTail.getHeight()/2);
				commitOffscreen();
				pane.setSavedFlag(false);
				new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()), false).execute("");
			}
			// Covers a stroke restarted by startStroke whose new head never fitted: the tail was
			// stamped and atTail is still set, so that partial stroke is committed as well.
			if (!drawing && atTail) {
				atTail = false;
				drawStroke();
				drawStroke();
				drawStroke();
				commitOffscreen();
				pane.setSavedFlag(false);
				new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()), false).execute("");
			}
		}

		}
	}

	boolean atTail;
	boolean drawing;
	float segmentAngle;
	/**
	 * Uses the same pane-offset translation as drawBitmapOnCanvas; it expects the offscreen canvas
	 * that a stamp created earlier in the stroke.
	 */
	void drawPathOffscreen(Path path, Paint paint) {
		offscreenCanvas.save();
		offscreenCanvas.translate(-pane.getCurrentX(), -pane.getCurrentY());
		offscreenCanvas.drawPath(path, paint);
		offscreenCanvas.restore();
	}

	static Bitmap headStrip;
	static PathMeasure pathMeasure;
	static Paint alphaPaint;

	/**
	 * Changes the alpha for both the live preview in drawBackground and the final commit.
	 */
	static void setAlpha(int alpha) {
		alphaPaint.setAlpha(alpha);
	}

	static Bitmap headBitmap;
	static Bitmap scaledHead;
	static Bitmap scaledTail;
	static Bitmap tailBitmap;
	static Bitmap bodyBitmap;
	Paint rowPaint = null;
	static int brushScale;
	ColorFilter ribbonColorFilter;

	/**
	 * Each row gets a quadratic segment with its side1 point as control and its side2 point as
	 * end; the guide row is skipped.
	 */
	void connectSides(FloatPoint[] side1, FloatPoint[] side2) {
		for (int i = 0; i < side1.length; ++i) {
			if(i == paths.length / 2) continue;
			paths[i].quadTo(side1[i].x, side1[i].y, side2[i].x, side2[i].y);
		}
	}

	BitmapShader shader;
	Paint bodyPaint = null;

	boolean isGreater(float val1, float val2) {
		if (val1 > val2)
			return true;
		return false;
	}

	/**
	 * Rebuilds the shared scaled bitmaps, head strip, side arrays and paths from headBitmap,
	 * dropping any row paths in progress.
	 */
	static void setScale(int scale) {
		brushScale = scale;
		scaledHead = Bitmap.createScaledBitmap(headBitmap, headBitmap.getWidth()*brushScale/10, headBitmap.getHeight()*brushScale/10, true);
		scaledTail = Bitmap.createScaledBitmap(tailBitmap, tailBitmap.getWidth()*brushScale/10, tailBitmap.getHeight()*brushScale/10, true);
		headStrip = Bitmap.createBitmap(scaledHead, scaledHead.getWidth() - 2, 0, 1,
				scaledHead.getHeight());
		leftSides = new FloatPoint[headStrip.getHeight()];
		rightSides = new FloatPoint[headStrip.getHeight()];
		paths = new Path[headStrip.getHeight()];
		pathMeasure = new PathMeasure(paths[paths.length/2], false);
		for (int i = 0; i < paths.length; ++i) {
			paths[i] = new Path();
		}
	}

	/**
	 * Compares the axis-aligned boxes spanned by each side's outermost rows (first and last
	 * points) and reports overlap only when their x ranges and y ranges both intersect; the four
	 * clauses per axis cover containment either way and partial overlap at either end.
	 */
	boolean sidesOverlap(FloatPoint[] side1, FloatPoint[] side2) {
		float minX1;
		float maxX1;
		if (isGreater(side1[0].x, side1[side1.length - 1].x)) {
			minX1 = side1[side1.length - 1].x;
			maxX1 = side1[0].x;
		} else {
			minX1 = side1[0].x;
			maxX1 = side1[side1.length - 1].x;
		}

		float minY1;
		float maxY1;

		if (isGreater(side1[0].y, side1[side1.length - 1].y)) {
			minY1 = side1[side1.length - 1].y;
			maxY1 = side1[0].y;
		} else {
			minY1 = side1[0].y;
			maxY1 = side1[side1.length - 1].y;
		}

		float minX2;
		float maxX2;

		if (isGreater(side2[0].x, side2[side2.length - 1].x)) {
			minX2 = side2[side2.length - 1].x;
			maxX2 = side2[0].x;
		} else {
			minX2 = side2[0].x;
			maxX2 = side2[side2.length - 1].x;
		}

		float minY2;
		float maxY2;

		if (isGreater(side2[0].y, side2[side2.length - 1].y)) {
			minY2 = side2[side2.length - 1].y;
			maxY2 = side2[0].y;
		} else {
			minY2 = side2[0].y;
			maxY2 = side2[side2.length - 1].y;
		}
		if (((minX1 <= minX2 && maxX1 >= maxX2) || (minX1 >= minX2 && maxX1 <= maxX2)
				|| (minX1 <= minX2 && maxX1 >= minX2 && maxX1 <= maxX2) || (minX1 >= minX2
				&& minX1 <= maxX2 && maxX1 >= maxX2))
				&& ((minY1 <= minY2 && maxY1 >= maxY2)
						|| (minY1 >= minY2 && maxY1 <= maxY2)
						|| (minY1 <= minY2 && maxY1 >= minY2 && maxY1 <= maxY2) || (minY1 >= minY2
						&& minY1 <= maxY2 && maxY1 >= maxY2))) {
			return true;
		}
		return false;
	}

	/**
	 * Builds a trial segment on a copy of the guide path, places the row points at the current end
	 * with the current rotation and at the new point perpendicular to the trial end tangent, and
	 * accepts only if those two row sets do not overlap. rotation and lastTangent change only on
	 * success, but leftSides is overwritten either way.
	 */
	boolean tryExtend(float x, float y) {
		Path tempPath = new Path(paths[paths.length/2]);
		tempPath.quadTo(lastX, lastY, x, y);
		computeSidePoints(lastX, lastY, rotation, paths.length,
				leftSides);
		pathMeasure.setPath(tempPath, false);
		pathMeasure.getPosTan(pathMeasure.getLength(), position, tangent);
		float angle = vectorAngle(tangent);
		angle = radiansToDegrees(angle);
		angle = normalizeAngle(angle - 90);
		computeSidePoints(x, y, angle, paths.length, rightSides);
		if (!sidesOverlap(leftSides, rightSides)) {
			rotation = angle;
			lastTangent[0] = tangent[0];
			lastTangent[1] = tangent[1];
			return true;
		}
		return false;
	}

	float distance(float x1, float y1, float x2, float y2) {
		return (float) Math.sqrt(Math.pow(x1 - x2, 2) + Math.pow(y1 - y2, 2));
	}

	void extendPath(float x, float y, float angle) {
		if (tryExtend(x, y)) {
			paths[paths.length/2].quadTo(lastX, lastY, x, y);
			connectSides(leftSides, rightSides);
			lastX = x;
			lastY = y;
		}
	}

	/**
	 * Shows the stroke in progress by drawing the offscreen buffer at the pane offset, undoing the
	 * translation used when painting into it.
	 */
	@Override
	void drawBackground(Canvas canvas)
	{
		if(offscreenBitmap != null)
		{
			canvas.drawBitmap(offscreenBitmap, pane.getCurrentX(), pane.getCurrentY(), alphaPaint);
		}
	}
	
	/**
	 * A turn of more than 40 degrees from the last accepted tangent restarts with a tail and head
	 * instead of bending the ribbon.
	 */
	void continueStroke(float x, float y) {
		float angle = tangentAngleAt(paths[paths.length/2], x, y);
		if (angleBetweenVectors(lastTangent, tangent) > 40) {
			startStroke(x, y, angle);
		} else {
			extendPath(x, y, angle);
		}
	}

	@Override
	void updateStroke() {
		rowPaint.setColorFilter(colorFilter);
		rotatedPaint.setColorFilter(colorFilter);
		bodyPaint.setColorFilter(colorFilter);
	}

	/**
	 * The buffer matches the image canvas size, so it is drawn at (0, 0); dropping it makes the
	 * next stamp create a fresh transparent one.
	 */
	void commitOffscreen() {
		pane.getImageCanvas().drawBitmap(offscreenBitmap, 0, 0, alphaPaint);
		offscreenBitmap = null;
		offscreenCanvas = null;
	}

	void resetSidePaths() {
		for (int i = 0; i < paths.length; ++i) {
			if(i == paths.length / 2) continue;
			paths[i].reset();
		}
	}

	/**
	 * Edge rows on each side are brushScale*5/10 (5 at scale 10) and take their colour from the
	 * head strip pixel of the same row; rows between them use the textured body paint.
	 */
	void drawStroke() {
		int topEdgeRows = brushScale * 5 / 10;
		int bottomEdgeRows = topEdgeRows;

		for (int i = 0; i < topEdgeRows; ++i) {
			rowPaint.setColor(headStrip.getPixel(0, i));
			drawPathOffscreen(paths[i], rowPaint);
		}
		for (int i = topEdgeRows; i < paths.length - bottomEdgeRows; ++i) {
			drawPathOffscreen(paths[i], bodyPaint);
		}
		for (int i = paths.length - bottomEdgeRows; i < paths.length; ++i) {
			rowPaint.setColor(headStrip.getPixel(0, i));
			drawPathOffscreen(paths[i], rowPaint);
		}
	}

	
	void createOffscreen() {
		offscreenBitmap = Bitmap.createBitmap(pane.getImageCanvas().getWidth(),
				pane.getImageCanvas().getHeight(), Bitmap.Config.ARGB_8888);

		offscreenBitmap.eraseColor(Color.TRANSPARENT);
		offscreenCanvas = new Canvas();
		offscreenCanvas.setBitmap(offscreenBitmap);
	}
	
	/**
	 * Releases the shared static bitmaps and arrays; setScale reads headBitmap and paths is null
	 * afterwards, so a new instance must be constructed before the tool draws again.
	 */
	void recycleBitmaps() {
		if (headBitmap != null && !headBitmap.isRecycled()) {
			headBitmap.recycle();
			headBitmap = null;
		}

		if (scaledHead != null && !scaledHead.isRecycled()) {
			scaledHead.recycle();
			scaledHead = null;
		}

		if (tailBitmap != null && !tailBitmap.isRecycled()) {
			tailBitmap.recycle();
			tailBitmap = null;
		}

		if (headStrip != null && !headStrip.isRecycled()) {
			headStrip.recycle();
			headStrip = null;
		}
		if (scaledTail != null && !scaledTail.isRecycled()) {
			scaledTail.recycle();
			scaledTail = null;
		}
		if (bodyBitmap != null && !bodyBitmap.isRecycled()) {
			bodyBitmap.recycle();
			bodyBitmap = null;
		}

		if (offscreenBitmap != null && !offscreenBitmap.isRecycled()) {
			offscreenBitmap.recycle();
			offscreenBitmap = null;
		}
		offscreenCanvas = null;
		leftSides = null;
		rightSides = null;
		paths = null;
		pathMeasure = null;
		
	}

}
