package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

/**
 * The eraser: a freehand stroke whose closed outline is cleared from the image (the base image and
 * its overlay) when the finger lifts.
 */
class ClosedCurveHandler extends FreehandTool {
	Paint fillPaint;

	ClosedCurveHandler(EditActivity activity, PaneView pane) {
		super(activity, pane);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLEAR sets every pixel under the filled path to fully transparent, whatever the paint
		// colour.
		fillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	@Override
	void drawOperation(Canvas canvas, TouchAction input, float x, float y, Paint paint) {
		// Down and move draw the outline as a free curve; a tap without movement erases nothing.
		if (input != TouchAction.POINTER_UP || !dragging) {
			super.drawOperation(canvas, input, x, y, paint);
			return;
		}
		path.close();
		// The image shown is the base image under the overlay of the strokes since the last save,
		// so both are filled; the base changed, so the undo step records it too.
		for (Canvas layer : new Canvas[] { pane.getImageCanvas(), new Canvas(pane.getActiveImage()) }) {
			layer.save();
			// Moves the path from view coordinates into image coordinates by undoing the pane's
			// current offset.
			layer.translate(-pane.getCurrentX(), -pane.getCurrentY());
			layer.drawPath(path, fillPaint);
			layer.restore();
		}
		// Erasing changes the image, so it is marked unsaved.
		pane.setSavedFlag(false);
		dragging = false;
		new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()), true).execute("");
	}
}
