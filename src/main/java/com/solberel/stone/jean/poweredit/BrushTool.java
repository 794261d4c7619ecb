package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;

/**
 * The brush tool class extends free-hand draw tool.
 * 
 */
class BrushTool extends FreehandTool {
	/**
	 * The stroke paint
	 */
	static Paint strokePaint = new Paint();
	static int strokeColor = Color.rgb(255, 69, 0);
	/**
	 * A LightingColorFilter with add 1 multiplies each channel by the stroke colour, tinting the
	 * stroke.
	 */
	static ColorFilter colorFilter = new LightingColorFilter(strokeColor, 1);
	static BlurMaskFilter blurFilter = new BlurMaskFilter(1,
			BlurMaskFilter.Blur.NORMAL);
	Bitmap bitmap, backupBitmap;

	/**
	 * get stroke's thickness
	 * 
	 * @return the thickness
	 */
	static int getThickness() {
		// The stored stroke width is thickness times 3, so this divides by 3; setThickness(5)
		// gives width 15 and reads back as 5.
		return (int) strokePaint.getStrokeWidth() / 3;
	}

	/**
	 * set stroke's thickness
	 * 
	 * @param thickness
	 *            the thickness to set
	 */
	static void setThickness(int thickness) {
		strokePaint.setStrokeWidth(thickness * 3);
		// synchronize for blur radius
		int blurRadius = (int) ((thickness * 3) * 0.1f + 0.5f);
		if (blurRadius == 0)
			blurRadius++;
		blurFilter = new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL);
	}

	/**
	 * set stroke's color
	 * 
	 * @param color
	 *            the color to set
	 */
	static void setColor(int color) {
		strokeColor = color;
		colorFilter = new LightingColorFilter(strokeColor, 1);
		strokePaint.setColorFilter(colorFilter);
	}

	static int getColor() {
		return strokeColor;
	}

	static void setOpacity(int opacity) {
		strokePaint.setAlpha(opacity);
	}

	static int getOpacity() {
		return strokePaint.getAlpha();
	}

	/**
	 * Instantiates a new brush tool.
	 * 
	 * @param editActivity
	 *            the edit activity
	 * @param paneView
	 *            the pane view
	 */

	BrushTool(EditActivity editActivity, PaneView paneView) {
		super(editActivity, paneView);
		// init the strokePaint
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(15);
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setColorFilter(colorFilter);
		strokePaint.setAlpha(200);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	void updateStroke() {
	}

	void recycleBitmaps() {
		if (bitmap != null && bitmap.isRecycled() == false) {
			bitmap.recycle();
			bitmap = null;
		}
		if (backupBitmap != null && backupBitmap.isRecycled() == false) {
			backupBitmap.recycle();
			backupBitmap = null;
		}
	}

	/**
	 * draw actions
	 * 
	 * @param canvas
	 *            : the graphics canvas
	 * @param act
	 *            : the touch action
	 * @param tx
	 *            : the touch point's x
	 * @param ty
	 *            : the touch point's y
	 * @param paint
	 *            : the paint, replaced by the stroke paint
	 */
	@Override
	void drawAction(Canvas canvas, TouchAction act, float tx, float ty,
			Paint paint) {
		// draw the stroke
		updateStroke();
		drawOperation(canvas, act, tx, ty, strokePaint);
	}
}
