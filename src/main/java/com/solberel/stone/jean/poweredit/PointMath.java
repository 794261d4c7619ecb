/*
 * Stateless point helpers: reflecting a point across a horizontal or vertical line through a
 * center, Euclidean distance, and the angle between two points in degrees.
 */
package com.solberel.stone.jean.poweredit;

///////////////////////////////////////////////////////////////
//
//  Computing functions dealing with points
//
///////////////////////////////////////////////////////////////
class PointMath {

	///////////////////////////////////////////////////////////////////////////
	//
	// Take an x,y point and mirror around a center line
	//
	///////////////////////////////////////////////////////////////////////////
	static float[] mirrorY(float pointX, float pointY, 
			float centerX, float centerY) {
		
		float xy[] = new float[2];
		xy[0] = pointX;
		// Reflects across the horizontal line y = centerY, so pointY 10 with centerY 4 gives -2;
		// centerX is not used.
		xy[1] = centerY - (pointY-centerY);
		return xy;
		
	}	
	
	static float[] mirrorX(float pointX, float pointY, 
			float centerX, float centerY) {
		
		float xy[] = new float[2];
		// Reflects across the vertical line x = centerX, so pointX 10 with centerX 4 gives -2.
		xy[0] = centerX - (pointX-centerX);
		xy[1] = pointY;
		return xy;
		
	}	
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Compute the distance between two points on a line.
	//
	///////////////////////////////////////////////////////////////////////////
	static float distance(float x1, float y1, float x2, float y2) {
		
		return (float)Math.sqrt((x1-x2)*(x1-x2) +
									  (y1-y2)*(y1-y2));		
		
	}
	
	///////////////////////////////////////////////////////////////////////////
	//
	// Compute the angle in degrees (0 to 360) of the vector from the
	// point to the center
	//
	///////////////////////////////////////////////////////////////////////////
	static float angleDegrees(float centerX, float centerY,
							  float pointX, float pointY) {
		
		double angle = 0;
		float dx = centerX - pointX;
		float dy = centerY - pointY;
		// A zero dx would divide by zero in atan, so it is resolved directly; when dy is also zero
		// the result is 270.
		if(dx == 0) {					
			if(dy > 0) {
				angle = 90;
			}
			else {
				angle = 270;
			}
		}
		else if(dy < 0 && dx > 0) {
			// atan alone spans -90 to 90, so each quadrant adds an offset to land in 0 to 360.
			angle = ((Math.atan(dy / dx) + 2*Math.PI) * 180) / Math.PI;
		}
		else if(dy < 0 && dx < 0) {
			angle = ((Math.atan(dy / dx) + Math.PI) * 180) / Math.PI;
		}
		else if(dy >= 0 && dx > 0) {				
			angle = ((Math.atan(dy / dx))* 180) / Math.PI;
		}				
		else if(dy >= 0 && dx < 0) {			
			// For dx -1 and dy 1, atan gives -45 and adding 180 yields 135.
			angle = ((Math.atan(dy / dx) + Math.PI) * 180) / Math.PI;
		}		
		
		return (float)angle;
		
	}

}
