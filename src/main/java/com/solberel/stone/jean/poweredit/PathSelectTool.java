/*
 * Builds a selection from several shapes. Each stroke finished through baseHandler is merged into
 * path as a region union or difference. A release with no drag longer than 200 ms clears the
 * accumulated path instead. With a magic-wand handler, release instead starts a fill task at the
 * image-relative point, with this tool passed in. previousMode records the append mode when a
 * selection is extracted or filled, so restoreSnapshot can bring it back.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.widget.Toast;

import java.util.Calendar;

/**
 * Selection tool that keeps an accumulated path and merges each new shape drawn by baseHandler into
 * it, according to the current append mode.
 */
class PathSelectTool extends ReverseSelectTool
{		
	enum AppendMode {APPEND_PLUS, APPEND_MINUS, APPEND_NORMAL};
	
	private AppendMode appendMode = AppendMode.APPEND_NORMAL;
	private AppendMode previousMode;
	
	private long startTime;
	
	PathSelectTool(EditActivity activity, PaneView pane)
	{
		super(activity, pane);
	}
	
	/**
	 * Each path becomes a Region clipped to its own bounds, cast to int, so fractional edges are
	 * truncated. APPEND_NORMAL leaves r1 unchanged and returns p1's outline. For example, with p1
	 * spanning x 0..10 and p2 spanning x 5..15, PLUS yields 0..15 and MINUS yields 0..5. The
	 * result is the region's pixel boundary, and the shared boundsRect is overwritten.
	 */
	Path combinePaths(Path p1, Path p2)
	{		
		Region r1 = new Region();
		Region r2 = new Region();

		p1.computeBounds(boundsRect, true);
		r1.setPath(p1, new Region((int)boundsRect.left, (int)boundsRect.top, 
				(int)boundsRect.right, (int)boundsRect.bottom));
		
		p2.computeBounds(boundsRect, true);
		r2.setPath(p2, new Region((int)boundsRect.left, (int)boundsRect.top, 
				(int)boundsRect.right, (int)boundsRect.bottom));

		switch (appendMode)
		{				
		case APPEND_NORMAL:
			break;
			
		case APPEND_PLUS:
			r1.op(r2, Region.Op.UNION);
			break;
			
		case APPEND_MINUS:
			r1.op(r2, Region.Op.DIFFERENCE);
			break;
		}		

        Path retval = new Path();
        retval.addPath(r1.getBoundaryPath());
        
        return retval;
	}
	
	AppendMode getAppendMode()
	{
		return appendMode;
	}

	@Override
	void drawOutline(Canvas canvas, Paint bitmapPaint, boolean saving)
	{
		super.drawOutline(canvas, bitmapPaint, saving);
		// After the outline is drawn, the accumulated selection and the dash animation start over.
		path.reset();
		dashPhase = 0;
	}	
	
	@Override
	void drawOperation(Canvas canvas, TouchAction action, float x, float y, Paint bitmapPaint)
	{		
        // The phase advances 0.4 on every call, and the dash effect is rebuilt each time so the
        // dashed outline appears to move.
        dashPhase += 0.4f;
        dashEffect = new DashPathEffect(new float[]{7, 5}, dashPhase);
        outlinePaint.setPathEffect(dashEffect);

        switch (action)
		{
		case POINTER_DOWN:
			if (!(baseHandler instanceof MagicWandTool))
			{
				canvas.drawPath(path, outlinePaint);
				baseHandler.drawOperation(canvas, action, x, y, bitmapPaint);
				startTime = Calendar.getInstance().getTimeInMillis();
			}
			break;
			
		case POINTER_MOVE:
			if (!(baseHandler instanceof MagicWandTool))
			{
				canvas.drawPath(path, outlinePaint);
				baseHandler.drawOperation(canvas, action, x, y, bitmapPaint);
		        long currentTime = Calendar.getInstance().getTimeInMillis();
		        // Movement counts as a drag only once more than 200 ms have passed since the
		        // pointer went down.
		        if (!dragging && currentTime - startTime > 200)
					dragging = true;
			}
			break;
			
		case POINTER_UP:							
			if (baseHandler instanceof MagicWandTool)
			{
				// A wand tap outside the pane or off the image is refused. Otherwise the point is
				// shifted by the pane's current offset into image coordinates.
				if (x < 0 || x >= pane.getWidth() || y < 0 || y >= pane.getHeight() || !pane.isOnImage(x, y))
				{
					Toast.makeText(pane.getContext(), R.string.fill_position_error_string, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Bitmap currentImage = pane.getRealImage();
					pane.getWandHandler().new FillTask(
						(int)(x - pane.getCurrentX()), (int)(y - pane.getCurrentY()), currentImage, this).execute("");
					dragging = false;
				}
			}
			else if (!dragging)
			{
				// Releasing without a drag acts as a tap that clears the whole selection.
				path.reset();
				dashPhase = 0;
				baseHandler.cancelEdit();
				activity.hideFloatingImage();					
			}
			else
			{
				dragging = false;
				if (baseHandler instanceof SelectionTransformTool)
				{
					SelectionTransformTool transformTool = (SelectionTransformTool)baseHandler;
					// A freehand outline under a transform is closed, so its region has an
					// interior.
					if (transformTool.getHandler() instanceof FreehandTool)
						baseHandler.getSelectionPath().close();
				}
				
				baseHandler.getSelectionPath().computeBounds(boundsRect, true);
				// A release outside the pane, or a shape whose width or height is under 0.00001,
				// is rejected instead of merged.
				if (x < 0 || x >= pane.getWidth() || y < 0 || y >= pane.getHeight()
						|| Math.abs(boundsRect.right - boundsRect.left) < 0.00001f
						|| Math.abs(boundsRect.bottom - boundsRect.top) < 0.00001f)
				{
					Toast.makeText(pane.getContext(), R.string.selection_invalid_string, Toast.LENGTH_SHORT).show();
				}
				else
				{
					path = combinePaths(path, baseHandler.getSelectionPath());
					canvas.drawPath(path, outlinePaint);
				}
			
				// The base handler is reset in both branches, so the next shape starts fresh.
				baseHandler.cancelEdit();
			}
			break;
			
		case HANDLE_FINISHED_SAVE:
		case HANDLE_FINISHED:
		case UNDO_EDIT:
			cancelEdit();
			break;
			
		case ONLY_REFRESH:
			canvas.drawPath(path, outlinePaint);			
		}			
	}
		
	void appendPath(Path p)
	{
		path = combinePaths(path, p);
		baseHandler.cancelEdit();
	}
	
	void startWithPath(Path p, RectSelectTool handler)
	{
		baseHandler = handler;
		path = new Path(p);
	}
	
	void setAppendMode(AppendMode mode)
	{
		appendMode = mode;
	}
	
	/**
	 * The handler is always replaced, but its selection seeds path only when path is empty and the
	 * handler is active.
	 */
	void setHandlerIfEmpty(RectSelectTool handler)
	{
		baseHandler = handler;
		if (baseHandler.isActive() && path.isEmpty())
			path = new Path(baseHandler.getSelectionPath());
	}
	
	@Override
	void extractSelection(boolean showPopups)
	{
		super.extractSelection(showPopups);
		currentShape = RectSelectTool.ShapeType.APPEND;
		previousMode = appendMode;
		active = true;
	}
	
	@Override
	boolean isActive()
	{
		// The tool counts as active while any accumulated shape remains, even when the active flag
		// is false.
		return !path.isEmpty() || active;
	}
	
	@Override
	boolean isWithinBounds()
	{
		return true;
	}
	
	@Override
	void applySelection()
	{
		super.applySelection();
		path.reset();
	}
	
	@Override
	void fillWithBackground()
	{
		super.fillWithBackground();
		currentShape = RectSelectTool.ShapeType.APPEND;
		previousMode = appendMode;
		path.reset();
		dashPhase = 0;
	}
	
	@Override
	void restoreSnapshot()
	{
		super.restoreSnapshot();		
		appendMode = previousMode;		
	}
	
	@Override
	void restoreHandler()
	{		
	}
	
	void applyHandler()
	{
		pane.setCurrentHandler(baseHandler);
	}
	
	@Override
	void cancelEdit()
	{
		super.cancelEdit();
		dashPhase = 0;
		path.reset();
	}
	
	@Override
	void finishTransform()
	{
		// The difference path is copied into a fresh Path before it becomes the new accumulated
		// path.
		Path tmpPath = new Path();
		path = getDifferencePath();
		tmpPath.addPath(path);
		path = tmpPath;
        
        dashPhase = 0;
        active = false;
        selectionBitmap = null;
        dragMode = StretchableRectTool.DragMode.RECT_NONE;
        pane.invalidate();		
		activity.hideFloatingImage();
	}
}
