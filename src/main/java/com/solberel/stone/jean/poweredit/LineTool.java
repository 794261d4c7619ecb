package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

///////////////////////////////////////////////////////////////
//
//  Straight, horizontal, and vertical lines with handles
//  to stretch or rotate lines
//
///////////////////////////////////////////////////////////////
class LineTool extends BaseTool {	
    
	// Drag states of the line.
	private enum LineState { LINE_STRETCHED, LINE_MOVED, LINE_NONE }
	
	// Handle point that is being dragged by the user
	private enum HandlePart { START_POINT, END_POINT, NONE_POINT }
	
	// States for objects that are dragged by the user.
	private LineState dragState = LineState.LINE_NONE;
	
	// Handle point values
	private float lineStartX, lineStartY, endX, endY;	      

	// Handle point that is being dragged by the user
	private HandlePart grabbedPart;
	
	LineTool(EditActivity act, PaneView pane) {
		super(act, pane);
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Hit tests the start and end handle points of the line.
	//
	///////////////////////////////////////////////////////////////////////////
	private HandlePart hitTestHandle(float touchX, float touchY) {		

		// Default not grabbed. 
		HandlePart grabbedPart = HandlePart.NONE_POINT;
				
		// If user grabbed the start point.
		if( touchX >= lineStartX - handleHeight  &&
		    touchX <= lineStartX + handleHeight  &&
		    touchY >= lineStartY - handleHeight  &&
		    touchY <= lineStartY + handleHeight ) {
			// When both handles overlap the end point check below runs last and wins.
			grabbedPart = HandlePart.START_POINT;
		}
		
		// If user grabbed the end point.
		if( touchX >= endX - handleHeight  &&
		    touchX <= endX + handleHeight  &&
		    touchY >= endY - handleHeight  &&
		    touchY <= endY + handleHeight ) {
			grabbedPart = HandlePart.END_POINT;
		}				
		
		return grabbedPart;
		
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Hit tests the body of the line between its end points
	//
	///////////////////////////////////////////////////////////////////////////
	private boolean hitTestLine(float touchX, float touchY) {		
									
		// Order the end points into left, right, top and bottom bounds.
		float leftLine = 0;
		float rightLine = 0;
		float topLine = 0;
		float bottomLine = 0;
		// Bounds must be ordered so the range tests below work whichever way the line was drawn.
		if( lineStartX < endX ) {
			leftLine = lineStartX;
			rightLine = endX;
		}
		else {
			leftLine = endX;
			rightLine = lineStartX;				
		}
		if( lineStartY < endY ) {
			topLine = lineStartY;
			bottomLine = endY;
		}
		else {
			topLine = endY;
			bottomLine = lineStartY;				
		}
		
		// A touch outside the bounds of the line misses it.
		if( touchX < leftLine - handleHeight  ||
		    touchX > rightLine + handleHeight  ||
		    touchY < topLine - handleHeight  ||
		    touchY > bottomLine + handleHeight ) {
			return false;
		}
		// A line too short to grab apart from its handles.
		if( rightLine - leftLine < 2*handleHeight+1  &&
		    bottomLine - topLine < 2*handleHeight+1 ) {
			// Short lines are left to the handle hit test so a touch near them stretches rather
			// than moves.
			return false;
		}
		
		
		// Check if line is vertical.
		if( rightLine == leftLine ) {
		
			// Touch must be near the vertical line.
			if( touchX < rightLine - handleHeight  ||
				touchX > rightLine + handleHeight ) {	
				return false;
			}
					
			// Line hit has extra protection from handle points.
			if( touchY > topLine + handleHeight  &&
			    touchY < bottomLine - handleHeight ) {
				// A vertical line near a handle falls through to the general test below, which
				// divides by zero width.
				return true;
			}
			
		}
		
		// Check if line is horizontal.
		if( bottomLine == topLine) {
			
			// Touch must be near the horizontal line.
			if( touchY < bottomLine - handleHeight  ||
				touchY > bottomLine + handleHeight ) {	
				return false;
			}
				
			// Line hit has extra protection from handle points.
			if( touchX > leftLine + handleHeight  &&
			    touchX < rightLine - handleHeight ) {
				return true;
			}
			
		}		
		
		// Line y-point to hit test with point clicked by user.
		float lineY = (touchX - endX) * (lineStartY - endY) / 
				(lineStartX - endX) + endY;
		
		// Hit test the point value to the handle point.
		if( touchY >= lineY - handleHeight  &&
		    touchY <= lineY + handleHeight ) {
			return true;
		}
		
		// Missed the line, user did not grab the line.
		return false;
		
	}	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Rotates points about the center and draws the line.
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	void rotateCanvas(Canvas canvas, double angle, 
			Paint paint, TouchAction action) {
		
		// Rotate the start point of the line.
		float point[] = {lineStartX, lineStartY};				
		// Center is taken from the unrotated end points so both ends rotate about the same point.
		float centerX = (lineStartX+endX) / 2;
		float centerY = (lineStartY+endY) / 2;
		PointRotator.rotatePoint(angle, centerX, centerY, point);		
		lineStartX = point[0];
		lineStartY = point[1];

		// Rotate the endX and endY values of the line about the same center.
		point[0] = endX;
		point[1] = endY;	
		PointRotator.rotatePoint(angle, centerX, centerY, point);		
		endX = point[0];
		endY = point[1];
		
		// Draw the rotated line and handle points.
		draw(canvas, paint);							
	
	}
	
	///////////////////////////////////////////////////////////////////
	//
	// Draws the two handle points of the line
	//
	///////////////////////////////////////////////////////////////////
	void drawHandles(Canvas canvas, 
			float startX, float startY, float endX, float endY) {
		
		// A dark outer disc with a white disc inset by scale on top gives each handle a ring edge.
		paint.setColor(Color.rgb(90, 90, 90));
		canvas.drawArc(new RectF(startX - handleWidth, startY - handleWidth, 
				startX + handleWidth, startY + handleWidth), 0, 360, false, paint);
		canvas.drawArc(new RectF(endX - handleWidth, endY - handleWidth, 
				endX + handleWidth, endY + handleWidth), 0, 360, false, paint);
		
		paint.setColor(Color.WHITE);
		canvas.drawArc(new RectF(startX - handleWidth + scale, startY - handleWidth + scale, 
				startX + handleWidth - scale, startY + handleWidth - scale), 0, 360, false, paint);
		canvas.drawArc(new RectF(endX - handleWidth + scale, endY - handleWidth + scale, 
				endX + handleWidth - scale, endY + handleWidth - scale), 0, 360, false, paint);
		
	}
	
	void drawLine(Canvas canvas, float startX, float startY, float stopX, float stopY, Paint paint) {		
		
		// Reuses the shared path, so each call replaces any geometry drawn before.
		path.reset();
		path.moveTo(startX, startY);
		path.lineTo(stopX, stopY);
		canvas.drawPath(path, paint);
		
	}

	///////////////////////////////////////////////////////////////////
	//
	// Draws the line and handles
	//
	///////////////////////////////////////////////////////////////////
	@Override
	void draw(Canvas canvas, Paint paint) {		
		drawLine(canvas, lineStartX, lineStartY, endX, endY, paint);
		drawHandles(canvas, lineStartX, lineStartY, endX, endY);
	}
	
	///////////////////////////////////////////////////////////////////
	//
	// Draws the mirrored line and handle points
	//
	///////////////////////////////////////////////////////////////////
	@Override
	void drawMirrored(Canvas canvas, 
			boolean horizontally, Paint paint) {
		
		// Mirror-flip the start and end of the line horizontally.
		if(horizontally) {
			// Swapping the two ends mirrors the line about its own center on that axis.
			float temp = lineStartX;
			lineStartX = endX;
			endX = temp;
		}
		else {
			float temp = lineStartY;
			lineStartY = endY;
			endY = temp;
		}
		
		// Draw the mirrored line.
		draw(canvas, paint);		
		
	}
	
	/////////////////////////////////////////////////////////////////////////////
	//
	// Ends editing of the line and refreshes the pane
	//
	/////////////////////////////////////////////////////////////////////////////
	@Override
	void finish() {
		active = false;
		dragState = LineState.LINE_NONE;
		pane.invalidate();
	}
	
	///////////////////////////////////////////////////////////////////
	//
	// Performs every touch move by user until the shape is committed
	//
	///////////////////////////////////////////////////////////////////
	@Override
	void drawOperation(Canvas canvas, TouchAction action, 
			float touchX, float touchY, Paint paint) {		
		
		// Get the surface coordinates for the shape
		switch(action) {
		case POINTER_DOWN:
			lineStartX = touchX;
			lineStartY = touchY;
			break;		  
		case POINTER_MOVE:
			// Moves under one pixel from the start are ignored so a tap does not create a line.
			if( Math.abs(touchX - lineStartX) < 1.f &&
				Math.abs(touchY - lineStartY) < 1.f) {
				break;
			}
			drawLine(canvas, lineStartX, lineStartY, touchX, touchY, paint);		
			dragging = true;
			break;
		case POINTER_UP:
			// An up without any move leaves the tool inactive and draws nothing.
			if(dragging == false) {
				break;
			}
			
			// Clear the dragging flag.
			dragging = false;			
			
			// Save the end point user clicked.
			endX = touchX;
			endY = touchY;				
			
			// Draw the line and its handles.
			drawLine(canvas, lineStartX, lineStartY, touchX, touchY, paint);
			// Handles are drawn at the touch point, which is also stored as the end above.
			drawHandles(canvas, lineStartX, lineStartY, touchX, touchY);
			
			// Signal the image pane has unsaved changes.
			pane.setSavedFlag(false);
			
			// Flag the line as an editable object.
			active = true;
		}
		
	}	
	
	///////////////////////////////////////////////////////////////////
	//
	// Creates the line until it is editable, then edits it
	//
	///////////////////////////////////////////////////////////////////
	@Override
	void drawAction(Canvas canvas, TouchAction action, 
			float touchX, float touchY, Paint paint) {
		
		// Until the first line is committed to editable state, touches create it; afterwards they
		// edit it.
		if(!active) {
			drawOperation(canvas, action, touchX, touchY, paint);
		}
		else {
			applyAction(canvas, action, touchX, touchY, paint);
		}

	}
	
	///////////////////////////////////////////////////////////////////
	//
	// Apply action down, move, and up onto surface of the view or
	// editable image object
	//
	///////////////////////////////////////////////////////////////////
	@Override
	void applyAction(Canvas canvas, TouchAction action, float touchX, float touchY, 
			Paint paint) {
		
		// Call the super before any action below		
		super.applyAction(canvas, action, touchX, touchY, paint);				
		
		// Handle operations for the line as an editable object
		if(active) {
			
			// Skip the save task when finishing with save
			boolean saveFlag = false;
			// Finishing turns into a pointer up with no drag, which commits the line to the image
			// below.
			if(action == TouchAction.HANDLE_FINISHED) {
				action = TouchAction.POINTER_UP;
				dragState = LineState.LINE_NONE;
			}
			else if(action == TouchAction.HANDLE_FINISHED_SAVE) {
				action = TouchAction.POINTER_UP;
				dragState = LineState.LINE_NONE;			
				// saveFlag true means the caller saves, so the background save task is skipped.
				saveFlag = true;
			}
			else if(action == TouchAction.ONLY_REFRESH) {
				drawLine(canvas, lineStartX, lineStartY, endX, endY, paint);
				drawHandles(canvas, lineStartX, lineStartY, endX, endY);
				return;
			}
			
			// Handle the touch action on the editable line
			switch(action) {
			case POINTER_UP:
				if(active == false) {
					break;
				}
								
				// Draw a line as an object until deactivated.
				if(dragState == LineState.LINE_NONE) {

					// Connect the line on to final bitmap.
					pane.getImageCanvas().save();
					// Undoes the pane pan so the line lands at image coordinates, not view
					// coordinates.
					pane.getImageCanvas().translate(-pane.getCurrentX(), -pane.getCurrentY());
					drawLine(pane.getImageCanvas(), lineStartX, lineStartY, endX, endY, paint);					
					pane.getImageCanvas().restore();		
					
					// Make the line no longer editable.
					active = false;
					
					// Save the image with the line on top of the image.
					if(saveFlag == false) {
					    // Saving runs in a background task after the line is burned into the
					    // image.
					    new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()), false)
					    		.execute("");
					}
					
				}
				else {
					draw(canvas, paint);
				}
				dragState = LineState.LINE_NONE;
				break;
			case POINTER_DOWN:
				if(dragState == LineState.LINE_NONE) {
					draw(canvas, paint);
		    		// Handles are tested before the body so a touch on an end stretches instead of
		    		// moving.
		    		grabbedPart = hitTestHandle(touchX, touchY);
		    		if(grabbedPart != HandlePart.NONE_POINT) {
		    			dragState = LineState.LINE_STRETCHED;
		    		}
					else if(hitTestLine(touchX, touchY)) {
		    			dragState = LineState.LINE_MOVED;
		    		}
					else {
						break;
					}
					// Offsets hold the last touch; moves apply only the delta since then.
					offsetX = touchX;
					offsetY = touchY;
				}
				break;
			case POINTER_MOVE:

				// Stretched the point of the line when the point handle is clicked.
				if(dragState == LineState.LINE_STRETCHED) {
					if(grabbedPart == HandlePart.START_POINT) {
						lineStartX += touchX - offsetX;
						lineStartY += touchY - offsetY;							
					}
					else {
						endX += touchX - offsetX;
						endY += touchY - offsetY;
					}
					// Updating the offset each move keeps deltas incremental and avoids
					// compounding.
					offsetX = touchX;
					offsetY = touchY;
				}
				else if(dragState == LineState.LINE_MOVED) {
					lineStartX += touchX - offsetX;
					lineStartY += touchY - offsetY;
					endX += touchX - offsetX;
					endY += touchY - offsetY;
					offsetX = touchX;
					offsetY = touchY;
				}
				
				// Draw the objects moving around on screen.
				draw(canvas, paint);
				break;
			case UNDO_EDIT:			
				// Drops the editable line without drawing it into the image.
				active = false;
				dragState = LineState.LINE_NONE;
				pane.postInvalidate();
				break;	
			}
			
		}		
		
	}

}
