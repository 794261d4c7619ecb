/*
 * Fills closed-curve regions with the pane's background color and no transfer mode.
 */
package com.solberel.stone.jean.poweredit;

class RubberTool extends ClosedCurveHandler {
	
	RubberTool(EditActivity activity, PaneView pane) {
		super(activity, pane);
		fillPaint.setColor(pane.getPaneBackgroundColor());
		fillPaint.setXfermode(null);
	}
}
