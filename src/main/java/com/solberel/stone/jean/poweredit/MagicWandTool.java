package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.Region;
import android.widget.Toast;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;

///////////////////////////////////////////////////////////////
//
//  Find contiguous colors of a path or non-path filled region
//
///////////////////////////////////////////////////////////////
class MagicWandTool extends SelectionTransformTool {	
	
	// Color match tolerance (sum of the RGB channel differences)
	static int tolerance = 30;
	
	// Seed color components to match against.
	static int seedRed, seedGreen, seedBlue;	
	
	// Local members used for the path fill operation
	Map<Point, LinkedList<Point>> edges = new LinkedHashMap<Point, LinkedList<Point>>();
	/**
	 * The queue and contours map are not used by the fill shown here.
	 */
	Queue<Point>                  queue = new LinkedList<Point>();
	Map<Point, LinkedList<Point>> contours = new LinkedHashMap<Point, LinkedList<Point>>();	
	/**
	 * Created fresh in the task's pre-execute step; floodFill fails if it runs before that.
	 */
	Stack<Point> stack;
	/**
	 * Indexed [x][y] over the bitmap. floodFill creates it, and buildEdges reads it and then sets
	 * it to null, so the two must run in that order on every fill.
	 */
	boolean[][] filled;
	
	MagicWandTool(EditActivity act, PaneView pane) {
		super(act, pane);
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Set the color match tolerance of the fill region
	//
	///////////////////////////////////////////////////////////////////////////
	static void setTolerance(int tolerance) {
		// The tolerance is static, so it is shared by every wand instance and kept between fills.
		MagicWandTool.tolerance = tolerance;
	}
	
	static int getTolerance() {
		return tolerance;
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Traces connected edge points into a path, consuming the edges
	//
	///////////////////////////////////////////////////////////////////////////
	Path tracePath(Point start, Map<Point, LinkedList<Point>> edges) {
	        
	    // Each edge is followed once and removed from both endpoints' lists so the map empties as
	    // paths are traced.
	    Path    path = new Path();
	    Point   curr = start;
	    Point   next = null;
	    LinkedList<Point> currEdges = null;
	    // A start with no edges produces an empty path.
	    if(edges.get(start).size() > 0) {
	    	path.moveTo(start.x, start.y);
	    }
	    
	    for (;;) {
	        currEdges = edges.get(curr);	        	       
	        // A point with no edges left ends the trace and leaves the map.
	        if (currEdges.size() == 0) {
	            edges.remove(curr);
	            break;
	        }
	        next = currEdges.getFirst();
	        path.lineTo(next.x, next.y);
	        currEdges.removeFirst();
	        LinkedList<Point> nextEdges = edges.get(next);
	        if (nextEdges != null) {	        	
		        // The remove is followed at once by break, so the iterator never advances after
		        // the list changes.
		        for (Point p2 : nextEdges) {
		            if (p2.x == curr.x && p2.y == curr.y) {
		                // Removes the reverse direction of the undirected edge so it is not walked
		                // back.
		                nextEdges.remove(p2);
		                break;
		            }
		        }
		    }
	        // The trace also stops when the next point has no other edges, leaving it in the map
	        // for collectPaths.
	        if (nextEdges == null) {
	            break;
	        }
	        else if (nextEdges.size() <= 0) {
	        	break;
	        }
	        curr = next;
	    }
	    return path;
	    
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Scans Left-to-Right for contiguous groups of color and maps
	//
	///////////////////////////////////////////////////////////////////////////
	void floodFill(int pixelX, int pixelY, Bitmap bitmapCopy) {
		
		// Record the seed color to match against.
		int color = bitmapCopy.getPixel(pixelX, pixelY);
		// pixelX and pixelY must lie inside the bitmap, or getPixel above throws. The seed
		// channels are static and are read by isSimilarColor for the whole fill.
		seedRed = Color.red(color);
		seedGreen = Color.green(color);
		seedBlue = Color.blue(color);
		
		// Allocate the array that tracks the pixels scanned.
		filled = new boolean[bitmapCopy.getWidth()][bitmapCopy.getHeight()];
		for(int x=0; x < bitmapCopy.getWidth(); x++) {
			for(int y=0; y < bitmapCopy.getHeight(); y++) {
				filled[x][y] = false;
			}
		}
		
		// Push the seed point.
		stack.push(new Point(pixelX, pixelY));

		// Loop until no seed points remain.
		while(!stack.isEmpty()) {
			
			// Move up to the top of the matching span.
			Point point = stack.pop();
			int scanY = point.y;
			// Climbs to the topmost matching pixel of this column run.
			while(scanY >= 0 && isSimilarColor(bitmapCopy.getPixel(point.x, scanY))) {
				scanY--;
			}
			// The loop stops one past the run, so step back onto the last match.
			scanY++;

			// Move down the span, filling it and seeding the neighbor columns.
			boolean left = false, right = false;
			while (scanY < bitmapCopy.getHeight() &&
					isSimilarColor(bitmapCopy.getPixel(point.x, scanY))) {

				// Fill the pixel as scanned.
		    	filled[point.x][scanY] = true;
				// Painting the pixel blue changes later isSimilarColor checks on this bitmap, so
				// the copy passed in is modified.
				bitmapCopy.setPixel(point.x, scanY, Color.BLUE);

				// Seed the left column once per matching run.
            	if(!left && point.x > 0 && !filled[point.x-1][scanY] &&
            			isSimilarColor(bitmapCopy.getPixel(point.x-1, scanY))) {
            		// Neighbours are marked filled when pushed so the same seed is not pushed
            		// twice.
            		filled[point.x-1][scanY] = true;
                    stack.push(new Point(point.x-1, scanY));
                    // left and right limit pushes to one seed per contiguous run beside this
                    // column, reset when a non-matching pixel breaks the run.
                    left = true;
            	}
            	else if(left && point.x > 0 && !isSimilarColor(bitmapCopy.getPixel(point.x-1, scanY))) {
            		left = false;
            	}
	            
	            // Seed the right column once per matching run.
            	if (!right && point.x < bitmapCopy.getWidth() - 1 && !filled[point.x+1][scanY] &&
            			isSimilarColor(bitmapCopy.getPixel(point.x+1, scanY))) {
            		filled[point.x+1][scanY] = true;
            		stack.push(new Point(point.x+1, scanY));
                    right = true;
            	}
            	else if (right && point.x < bitmapCopy.getWidth() - 1 && 
    	                    !isSimilarColor(bitmapCopy.getPixel(point.x+1, scanY))) {
    	            right = false;
            	}
				
				// Move down one row.
				scanY++;
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Starts the fill at the point the user lifted the pointer
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	void drawOperation(Canvas canvas, TouchAction action, 
			float touchX, float touchY, Paint paint) {
		
		switch(action) {
		// Only the pointer-up action starts a fill, and all other actions do nothing.
		case POINTER_UP:
			// Touches outside the view, and then outside the image at its offset, are rejected
			// with a message before starting the fill.
			if(touchX < 0 || touchX >= pane.getWidth() ||
			   touchY < 0 || touchY >= pane.getHeight() || !pane.isOnImage(touchX, touchY)) {
				Toast.makeText(pane.getContext(), R.string.fill_position_error_string,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// floodFill paints matched pixels with setPixel, so this bitmap must be mutable, and
			// the fill changes it.
			Bitmap realImage = pane.getRealImage();
			// View coordinates minus the pan give image pixel coordinates.
			new FillTask((int)(touchX - pane.getCurrentX()), (int)(touchY - pane.getCurrentY()),
					realImage, null).execute("");
			// loadInBackground does not read the string argument.
			break;
		}
		
	}
	
    //////////////////////////////////////////////////////////////////
    //
    // Queue up the fill tool operation to scan for colors in a second
    // background task
    //
    //////////////////////////////////////////////////////////////////
    class FillTask extends ProgressTask {
            
    	/**
    	 * The start coordinates are cast back to int before the fill.
    	 */
    	float startX, startY;
        Bitmap sourceBitmap;
        PathSelectTool appendTool;
        
        FillTask(float startX, float startY, Bitmap sourceBitmap, 
        		PathSelectTool appendTool) {        	
            super(pane.getContext());            
            this.startX = startX;
            this.startY = startY;
    		this.sourceBitmap = sourceBitmap;
    		this.appendTool = appendTool;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            path.reset();
    		// A new stack per task; the shared path is cleared here before the background fill
    		// writes into it.
    		stack = new Stack<Point>();
        }
        
        @Override
        protected Void loadInBackground(String... params) {
        	// This runs off the UI thread and writes the tool's path, edges and filled fields.
        	fillRegion((int)startX, (int)startY, sourceBitmap);
            // Runs on the background thread, so postInvalidate is used.
            pane.postInvalidate();
            return null;
        }
        
        @Override
        protected void dismissProgress(Void result) {      

            // Dismiss the waiting progress dialog.
        	super.dismissProgress(result);   
        	            		
			// Check that the region was filled.
			if( path.isEmpty()) {
				return;
			}

			// Append the filled region to an existing path in the paths
			// stack and join the two paths together.
			if(appendTool != null) {					
				// With an append tool the region is handed over instead of becoming a new selection.
				appendTool.appendPath(path);		
				return;
			}
			
			// Set the active flag for the resize matrix to operate.
            RectF bounds = new RectF();            
            // The handles, the frame and the rotate distance below are all derived from these
            // bounds.
            path.computeBounds(bounds, true);
            boundLeft = bounds.left;
            boundTop = bounds.top;
            boundRight = bounds.right;
            boundBottom = bounds.bottom;
            setBoundsFromCorners(bounds.left, bounds.top, bounds.right, bounds.bottom);
            updateHandles();
			active = true;					
			
	    	// Set animation dash line sequence for selection marquee.
			dashPhase = 0;		
			
			// Notify the image pane has unsaved changes.
			pane.setSavedFlag(false);		
				    	        		
	    	// Set the selection path to the bounding rectangle.
	    	framePath.reset();
	    	framePath.addRect(boundLeft, boundTop, boundRight, boundBottom, Path.Direction.CW);

			// Setup the initial position, angle, and distance for the resize handles.
			handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1], 
					  getCenter()[0], getCenter()[1]);
			// Pushes the rotate handle out by 50 scaled units beyond the handle point.
			handleDistance += scale * 50;
			angleDegrees = PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
					  getCenter()[0], getCenter()[1]);
			
			// Notify the activity that a new fill tool was selected.
			activity.positionFloatingImage(MagicWandTool.this, true);
        }

    }
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Adds an undirected edge between two points to the edges map
	//
	///////////////////////////////////////////////////////////////////////////
	void addEdge(Point start, Point end) {
		
        // Each edge is stored both ways so tracing can start from either end.
        LinkedList<Point> list = edges.get(start);
        // android.graphics.Point compares and hashes by x and y, so separately created points at
        // the same corner share one list.
        if (list == null) {
            list = new LinkedList<Point>();
            edges.put(start, list);
        }
        list.add(end);
        list = edges.get(end);
        if (list == null) {
            list = new LinkedList<Point>();
            edges.put(end, list);
        }
        // buildEdges adds a side only where the neighbour is unfilled or off the bitmap, so no
        // edge between two filled pixels is ever added. Each boundary side is stored once in each
        // direction.
        list.add(start);
        
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Traces all paths from the points map and adds those that are large
	// enough to the given path
	//
	///////////////////////////////////////////////////////////////////////////
	public void collectPaths(Map<Point, LinkedList<Point>> pointsMap, Path path) {
		// One bounds object is reused for every traced path.
		RectF bounds = new RectF();
		for(;;) {
			
			// Reached the end of the list.
    		if(pointsMap == null) {
    			break;
    		}
    		// The loop ends only when tracePath has consumed every point.
    		if(pointsMap.size() <= 0) {
    			break;
    		}
    		        		
    		// Trace path the points lookup in hash into a new path.
    		Point point = pointsMap.keySet().iterator().next();
    		// Each call removes at least one edge or one empty key, so the loop always ends.
    		Path tracedPath = tracePath(point, pointsMap);	
    		
    		// Add the path to the path set only if it size is big enough.
    		tracedPath.computeBounds(bounds, true);
    		// Paths under 2.5 units in both width and height are dropped as noise.
    		if(bounds.right - bounds.left > 2.5f ||
    		   bounds.bottom - bounds.top > 2.5f) {	
        		// Add path to the path set.
        		path.addPath(tracedPath);
    		}
    		
    	}	
	}	
		
	///////////////////////////////////////////////////////////////////////////
	//
	// Extract a transparent image inside the selection path points to a
	// new object
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	void extractSelection(boolean showPopups) {
		
		// Extract the marching ants from the selection.
		super.extractSelection(showPopups);
		
		// The selection should be called the wand tool during commit or undo
		currentShape = ShapeType.WAND;
		
	}        
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Flood fills from the seed point and builds the outline path of the
	// filled region
	//
	///////////////////////////////////////////////////////////////////////////
	void fillRegion(int pixelX, int pixelY, Bitmap bitmapCopy) {

		// Scan the selected color using the stack filling operation.
		floodFill(pixelX, pixelY, bitmapCopy);
				
		// Create the hash-map containing all the edges around the perimeter of colors matched.
		buildEdges();
		
		// Trace the edges into the outline path.
		collectPaths(edges, path);
		
		// Offset the path to match the current pan values of the current editable image.
		path.offset(pane.getCurrentX(), pane.getCurrentY());
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Compares the seed color to the candidate color point found by the user
	// initially touching the screen
	//
	///////////////////////////////////////////////////////////////////////////
	boolean isSimilarColor(int color) {
		
		// Compare the color to the color of the user-selected point.
        int candidateRed = Color.red(color);
        int candidateGreen = Color.green(color);
        int candidateBlue = Color.blue(color);
        // Each channel runs from 0 to 255, so the summed difference runs from 0 to 765. A
        // tolerance of 0 matches only the exact seed colour, and 765 or more matches every colour.
        int deltaRed = Math.abs(seedRed - candidateRed);
        int deltaGreen = Math.abs(seedGreen - candidateGreen);
		int deltaBlue = Math.abs(seedBlue - candidateBlue);		
		// Sum of channel differences; alpha is ignored. With tolerance 30, seed (100,100,100)
		// matches (110,110,110) but not (111,110,110).
		if(deltaRed + deltaGreen + deltaBlue > tolerance) {
			return false;
		}
		return true;
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Always true for the fill tool
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	boolean isWithinBounds() {		
		
		return true;
		
	}	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Fill the path with the background color instead of extracting the
	// colored point image
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	void fillWithBackground() {
		super.fillWithBackground();
		// This is set after super, so the wand shape is recorded whatever super assigned.
		currentShape = ShapeType.WAND;		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Checks whether the touch point lies inside the selection path region
	//
	///////////////////////////////////////////////////////////////////////////
	@Override
	boolean containsPoint(float touchX, float touchY) {
		
		// Compute the region for the area of the selection path.
		RectF rect = new RectF();
		framePath.computeBounds(rect, true);
		Region region = new Region();
		// The clip region is the path bounds truncated to ints, so fractional outer edges can fall
		// outside.
		region.setPath(framePath, 
				new Region((int)rect.left, (int)rect.top, (int)rect.right, (int)rect.bottom));

		// Check to see if the touch point is in the region of the complete path set.
		if(region.contains((int)touchX, (int)touchY)) {
			// The touch coordinates are truncated to int, so a touch at 10.9 is tested as pixel
			// 10.
			return true;
		}
				
		return false;
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Adds the fill area points to hash map based on each edge of the filled
	// region
	//
	///////////////////////////////////////////////////////////////////////////
	void buildEdges() {
		
		// Clear the edges found from the last fill operation.
		edges.clear();    
		
		// Loop through all pixels marked as filled.
		for(int x = 0; x < filled.length; x++) {
			// Every column has the same height, so the first column's length serves for all.
			for(int y = 0; y < filled[0].length; y++) {
				
		        // Corner points run from 0 to width and from 0 to height, one past the pixel
		        // indices in each direction.
		        if(filled[x][y] == false) {
		        	continue;
		        }
		        		        
		        // Add the top-left and top-right.
			    if (y == 0 || !filled[x][y - 1]) {
			        // Each pixel is a unit square between corner points x..x+1 and y..y+1; a side
			        // is an edge only where the neighbour is unfilled or off the bitmap.
			        addEdge(new Point(x, y), new Point(x + 1, y));
			    }
		        
			    // Add the top-left and bottom-left.
			    if (x == 0 || !filled[x - 1][y]) {
			    	addEdge(new Point(x, y), new Point(x, y + 1));
			    }
		        
			    // Add the top-right and bottom-right.
			    if (x == filled.length - 1 || !filled[x + 1][y]) {
		        	// The x == filled.length - 1 check comes first, so filled[x + 1] is never read
		        	// past the last column.
		        	addEdge(new Point(x + 1, y), new Point(x + 1, y + 1));
			    }
		        
			    // Add the bottom-left and bottom-right.
		        if (y == filled[0].length - 1 || !filled[x][y + 1]) {
		        	addEdge(new Point(x, y + 1), new Point(x + 1, y + 1));
		        }
		        
			}
		}	
		
		// Allow garbage collection to deallocate.
		filled = null;
		
	}	
	
}
