package com.solberel.stone.jean.poweredit;

///////////////////////////////////////////////////////////////
//
//  Computing functions dealing with lines
//
///////////////////////////////////////////////////////////////
class LineMath {

	///////////////////////////////////////////////////////////////////////////
	//
	// Returns the slope of a line between two points
	// (infinite for a vertical line)
	//
	///////////////////////////////////////////////////////////////////////////
	static float slope(float startX, float startY, float endX, float endY) {

		// Float division gives Infinity for a vertical line and NaN when both points coincide;
		// callers test for the infinite case.
		return  (endY - startY) / (endX - startX);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Returns an interpolated point between two points
	//
	///////////////////////////////////////////////////////////////////////////
	static float[] lerpPoint(
			float startX, float startY, float endX, float endY, float t) {

		float point[] = new float[2];	
		// t of 0 gives the start point and 1 the end; values outside 0..1 extrapolate along the
		// line, e.g. start (0,0), end (10,4), t 0.5 gives (5,2).
		point[0] = (endX - startX) * t + startX;
		point[1] = (endY - startY) * t + startY;
		return point;
	}

    //////////////////////////////////////////////////////////////////////////
    //
    // Compute the intersection point of the two lines defined by slope and
    // Y-intercept. If both lines are horizontal or both are vertical it
    // returns (-1,-1).
    // This function recognizes the conditions of division by zero,
    // vertical by vertical lines, horizontal by vertical lines, and
    // vertical by horizontal lines.
    //
    //////////////////////////////////////////////////////////////////////////
    static float[] intersectLines(Float oneSlope, float oneY,
            Float twoSlope, float twoY) {
    
    	// Intersection point of the two lines.
    	float point[] = new float[2];
    	// (-1,-1) is the no-intersection marker, so a real crossing at (-1,-1) cannot be told
    	// apart from it.
    	point[0] = -1;
    	point[1] = -1;
    
    	// Both slopes are zeros - no intersection.
    	if( Math.abs(oneSlope) < 0.0001f && Math.abs(twoSlope) < 0.0001f) {
    		return point;
    	}
   	
    	// Both lines are vertical - no intersection.    	
    	if(oneSlope.isInfinite() && twoSlope.isInfinite()) {
    		return point;
    	}
    
    	// First line is horizontal and second line is vertical.
    	if(Math.abs(oneSlope) < 0.0001f && twoSlope.isInfinite()) {   		
    		// For a vertical line the second value holds its X position, not a Y-intercept, so it
    		// becomes the X coordinate here.
    		point[0] = twoY;
    		point[1] = oneY;
    		return point;
    	}
    
    	// First line is vertical and second line is horizontal.
    	if(oneSlope.isInfinite() && Math.abs(twoSlope) < 0.0001f) {    		
    		point[0] = oneY;
    		point[1] = twoY;
    		return point;
    	}
    
    	// First line is horizontal and second line has slope.
    	if(Math.abs(oneSlope) < 0.0001f && !twoSlope.isInfinite()) {   		
    		// Solves oneY = twoSlope*x + twoY for x; e.g. oneY 6, slope 2, intercept 0 gives x 3.
    		point[0] = (oneY - twoY) / twoSlope;
    		point[1] = oneY;
    		return point;
    	}
    
    	// First line has slope and second line is horizontal.
    	if(!oneSlope.isInfinite() && Math.abs(twoSlope) < 0.0001f) {
    		point[0] = (twoY - oneY) / oneSlope;
    		point[1] = twoY;
    		return point;
    	}
    
    	// First line is vertical and second line has slope.
    	if(oneSlope.isInfinite() && !twoSlope.isInfinite()) {
    		// Vertical line: its second value is the X position, so Y comes from the sloped line
    		// at that X.
    		point[0] = oneY;
    		point[1] = twoSlope * point[0] + twoY;
    		return point;
    	}
    
    	// First line has slope and second line is vertical.
    	if(!oneSlope.isInfinite() && twoSlope.isInfinite()) {
    		point[0] = twoY;
    		point[1] = oneSlope * point[0] + oneY;
    		return point;
    	}
    
    	// Intersection based on the slope and Y-intercept of the lines.
    	if(!oneSlope.isInfinite() && !twoSlope.isInfinite()) {    		
    		// Equal finite slopes divide by zero and yield an infinite or NaN X rather than the
    		// (-1,-1) marker.
    		point[0] = (twoY - oneY) / (oneSlope - twoSlope);
    		point[1] = oneSlope * point[0] + oneY;
    	}
    
    	return point;
    
    }
}
