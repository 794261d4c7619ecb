/*
 * Moves and transforms a selection path handed over by a RectSelectTool, using the
 * SelectionTransformTool machinery, and marks extracted or filled shapes as REVERSE.
 * startSelection must run first, since it stores the originating tool that restoreHandler later
 * makes the pane's current handler again. Control goes back to that tool after every outline draw,
 * after applying, on cancel, and when finishTransform leaves an empty path.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

class ReverseSelectTool extends SelectionTransformTool {

	/**
	 * Set by startSelection; restoreHandler passes it to the pane.
	 */
	RectSelectTool baseHandler;

    ReverseSelectTool(EditActivity activity, PaneView pane) {
		super(activity, pane);
	}

	@Override
	void drawOutline(Canvas canvas, Paint paint, boolean saving) {
		super.drawOutline(canvas, paint, saving);
		restoreHandler();
	}

	void startSelection(RectSelectTool source, Path p) {
		active=true;
		baseHandler=source;
		// The given path is copied, so later transforms here leave the caller's path unchanged.
		path=new Path();
		path.addPath(p);
		path.computeBounds(bounds, true);
		boundLeft=bounds.left;
		boundTop=bounds.top;
		boundRight=bounds.right;
		boundBottom=bounds.bottom;
		rotation=0;
	
		updateHandles();
		framePath.reset();
		framePath.addRect(boundLeft, boundTop, boundRight, boundBottom, Path.Direction.CW);
		// handleDistance is handle point 5's distance from the center plus scale*50, and
		// angleDegrees is that point's angle from the center.
		handleDistance=PointMath.distance(handlePoints[5][0], handlePoints[5][1], getCenter()[0], getCenter()[1]);
		handleDistance+=scale*50;
		angleDegrees=PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1], getCenter()[0], getCenter()[1]);
		activity.positionFloatingImage(this, true);
		pane.setSavedFlag(false);
	}
	
    @Override
    void extractSelection(boolean showPopups) {
    	super.extractSelection(showPopups);
        // Set after the super call so the REVERSE type replaces whatever the superclass set.
        currentShape=RectSelectTool.ShapeType.REVERSE;
    }

    @Override
    void applySelection() {
    	super.applySelection();
    	restoreHandler();
    }

    @Override
    void fillWithBackground() {
		super.fillWithBackground();
        currentShape=RectSelectTool.ShapeType.REVERSE;
    }

    /**
     * Control goes back to the RectSelectTool that began this selection; baseHandler must be set by
     * startSelection before this runs.
     */
    void restoreHandler() {
    	pane.setCurrentHandler(baseHandler);    	
    }
    
    @Override
    void cancelEdit() {
    	active=false;
    	dragMode=StretchableRectTool.DragMode.RECT_NONE;
    	handleType=PointHandle.NONE_POINT;
    	rotation=0;
    	pane.postInvalidate();
    	restoreHandler();
    }
    
    @Override
    void finishTransform() {
        // The path is replaced by the superclass's difference path; an empty result ends the
        // selection instead of recomputing bounds.
        Path p=getDifferencePath();
        path=new Path();
        path.addPath(p);
        handleType=PointHandle.NONE_POINT;
        dragMode=StretchableRectTool.DragMode.RECT_NONE;
        rotation=0;
        if (!path.isEmpty()) {
        	path.computeBounds(bounds, true);
        	boundLeft=bounds.left;
        	boundTop=bounds.top;
        	boundRight=bounds.right;
        	boundBottom=bounds.bottom;
    		updateHandles();
    		framePath.reset();
    		framePath.addRect(boundLeft, boundTop, boundRight, boundBottom, Path.Direction.CW);
    		handleDistance=PointMath.distance(handlePoints[5][0], handlePoints[5][1], getCenter()[0], getCenter()[1]);
    		handleDistance+=scale*50;
    		angleDegrees=PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1], getCenter()[0], getCenter()[1]);
    		activity.positionFloatingImage(this, true);
        } else {
        	active=false;
        	restoreHandler();
    		activity.hideFloatingImage();
        }
    }

	RectSelectTool getBaseHandler() {
		return baseHandler;
	}

}
