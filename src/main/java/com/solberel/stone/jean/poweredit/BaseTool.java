/*
 * Sets up a base for drawing tools on a PaneView. It keeps a start point, a path, an anti-aliased
 * dithered paint, a handle size scaled by screen density, and active and dragging flags.
 * Subclasses supply the drawing, mirroring, canvas rotation and finish steps; most other hooks are
 * empty here. Rotation and mirror requests go through applyAction, which does nothing unless this
 * tool is active. They then branch on whether the pane's current handler is active. loadImages
 * puts a new overlay, and possibly a new base bitmap, into the active layer and the pane, then
 * asks for a redraw.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

abstract class BaseTool {
	enum PointHandle {
		NORTHWEST_POINT,
		SOUTHWEST_POINT,
		NORTHEAST_POINT,
		SOUTHEAST_POINT,
		POINT0,
		POINT1,
		MIDDLE_POINT,
		NONE_POINT,
	}
	
	float startX;
	float startY;
	Path path;
	PaneView pane;
	Paint paint;
	/**
	 * Half-size of a touch handle in pixels before density scaling, which the constructor applies.
	 */
	int handleWidth = 11;
	int handleHeight = 11;
	EditActivity activity;
	boolean active = false;
	float scale;
	boolean dragging = false;
	float offsetX = 0.0f, offsetY = 0.0f;

	BaseTool(EditActivity activity, PaneView pane) {
		this.activity = activity;
		scale = activity.getDensity();
		// The compound assignment truncates back to int: at density 1.5, 11 becomes 16 (16.5 cut
		// down).
		handleWidth *= scale;
		handleHeight *= scale;
		this.pane = pane;
		paint = new Paint(Paint.DITHER_FLAG);
		paint.setAntiAlias(true);
		paint.setDither(true);
		path = new Path();
	}

	abstract void drawAction(Canvas canvas, TouchAction action, float x, float y, Paint paint);

	abstract void drawOperation(Canvas canvas, TouchAction action, float x, float y, Paint paint);

	abstract void drawMirrored(Canvas canvas, boolean mirrorHoriz, Paint paint);

	void moveByDragStep(Canvas canvas, Paint paint) {

	}

	
	/**
	 * The test uses a square with half-side handleHeight around (x0, y0), and the edges count as
	 * inside. For example, with handleHeight 22, a point 20 px right of and 10 px below the handle
	 * counts as a hit.
	 */
	boolean isInside(float x0, float y0, float x, float y) {
		return x >= x0 - handleHeight && x <= x0 + handleHeight && y >= y0 - handleHeight && y <= y0 + handleHeight;
	}
	/**
	 * These empty hooks do nothing in the base, so a tool that does not override them draws or
	 * changes nothing for that step.
	 */
	void setSize(int width, int height) {
		
	}
	void resetPath() {
		path.reset();
	}
	
	void drawPoint(Canvas canvas, PointHandle pointHandle, Paint paint) {

	}

	boolean isActive() {
		return active;
	}

	abstract void draw(Canvas canvas, Paint paint);

	void drawOutline(Canvas canvas, Paint paint, boolean saving) {

	}

	void drawAt(Canvas canvas, Paint paint, float x, float y, boolean isContour) {

	}

	void drawSelection(Canvas canvas, Paint paint, float x, float y, boolean isContour) {

	}

	void drawOverlay(Canvas canvas, Paint paint, float x, float y, boolean isContour) {

	}

	void drawHandle(Canvas canvas, PointHandle pointHandle, Paint paint) {

	}
	abstract void finish();

	// Applies rotation and mirroring only while this tool is active.
	void applyAction(Canvas canvas, TouchAction action, float angle, float y, Paint paint) {
		if (active) {
			rotate(canvas, paint, action, angle);
			mirror(canvas, paint, action);
		}
	}

	 /**
	  * When the current handler is active, each fixed turn becomes a radian angle for the
	  * subclass's rotateCanvas, so 90 degrees is PI/2. Otherwise the fixed turns rotate the whole
	  * image through the pane, and ROTATE_ANY, like any other action, does nothing.
	  */
	 void rotate(Canvas canvas, Paint paint, TouchAction action, float radians) {
		if (pane.getCurrentHandler().isActive()) {
				switch (action) {
				case ROTATE_90:
					rotateCanvas(canvas, Math.PI/2, paint, action);
					break;
				case ROTATE_NEGATIVE_90:
					rotateCanvas(canvas, -Math.PI/2, paint, action);
					break;
				case ROTATE_180:
					rotateCanvas(canvas, Math.PI, paint, action);
					break;
				// Only ROTATE_ANY takes the caller's angle.
				case ROTATE_ANY:
					rotateCanvas(canvas, radians, paint, action);
					break;
				default:
					break;
				}
		} else {
		switch (action) {
			case ROTATE_90:
				pane.rotateImage(Math.PI/2);
				break;
			case ROTATE_NEGATIVE_90:
				pane.rotateImage(-Math.PI/2);
				break;
			case ROTATE_180:
				pane.rotateImage(Math.PI);
				break;
			default:
				break;
			}
		}
	}
	
	
	abstract void rotateCanvas(Canvas canvas, double radians, Paint paint, TouchAction action);

	void buildPathFromBounds() {

	}
	
	void drawPreview(Canvas canvas, Paint paint) {

	}
	
	void drawExtra(Canvas canvas, Paint paint) {
		
	}
	
	void drawBackground(Canvas canvas) {
		
	}

	float[] getCenter() {
		return null;
	}
	
	Path getPath() {
		return path;
	}

	 /**
	  * HORIZONTAL_MIRROR passes true to drawMirrored and VERTICAL_MIRROR passes false. Other
	  * actions draw nothing, and so does every action while the current handler is inactive.
	  */
	 void mirror(Canvas canvas, Paint paint, TouchAction action) {
		 if (pane.getCurrentHandler().isActive()) {
				switch (action) {
				case HORIZONTAL_MIRROR:
		 			drawMirrored(canvas, true, paint);
		 			break;
		 		case VERTICAL_MIRROR:
		 			drawMirrored(canvas, false, paint);
		 			break;
		 		default:
		 			break;
		 		}
		 } else {
		 		switch (action) {
		 		case HORIZONTAL_MIRROR:
		 			break;
		 		case VERTICAL_MIRROR:
		 			break;
		 		default:
		 			break;
		 		}
		 }
	}

	 void reloadImages(float x, float y, Bitmap overlayBitmap, String overlayPath, String imagePath, String previousImagePath) {
		 loadImages(x, y, overlayBitmap, overlayPath, imagePath, previousImagePath);
	 }

	 void loadImages(float x, float y, Bitmap overlayBitmap, String overlayPath, String imagePath,
			String previousImagePath) {
		Bitmap overlay;
		Bitmap image = null;
		// Files are decoded only when no bitmap is passed, else the passed one is copied; the
		// copies are mutable ARGB_8888 so a canvas can draw into them.
		if (overlayBitmap == null) {
			overlay = BitmapFactory.decodeFile(overlayPath).copy(Bitmap.Config.ARGB_8888, true);
			// The base image is loaded only when its path differs from the one it replaces.
			if (imagePath.compareTo(previousImagePath) != 0)
				image = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
		} else {
			overlay = overlayBitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		// The layer is looked up by the active image before that image is replaced below, so it is
		// still found under its old bitmap.
		EditLayer info = pane.findInfoByBitmap(pane.getActiveImage());
		// The decoded overlay becomes both the layer's overlay and the canvas target for the
		// active image.
		info.setOverlay(overlay);
		pane.setActiveOverlay(overlay);
		pane.getImageCanvas().setBitmap(overlay);
		if (image != null) {
			info.setBitmap(image);
			pane.setActiveImage(image);
		}
		// The position is set after the bitmaps are swapped. postInvalidate then schedules a
		// redraw and may be called from any thread.
		pane.setCurrentX(x);
		pane.setCurrentY(y);
		pane.postInvalidate();
	
	}
}
