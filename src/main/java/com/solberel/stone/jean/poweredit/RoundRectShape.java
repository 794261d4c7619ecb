/*
 * Builds a rounded-rectangle outline for the stretchable rectangle tool, with every corner radius
 * set to 7% of the shorter side times scale. updatePath works from the rotated handle points and
 * re-applies the rotation, while buildPathFromBounds uses the stored bounds with no rotation.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Path;
import android.graphics.RectF;

class RoundRectShape extends StretchableRectTool {

	RoundRectShape(EditActivity owner, PaneView pane) {
		super(owner, pane);
	}

	@Override
	void updatePath() {
    	rotatePointsBack();
		// Handle points 0 and 7 are treated as opposite corners; taking min and max gives an
		// ordered box whichever way the user dragged.
		float left=rotatedPoints[0][0]<rotatedPoints[7][0] ? rotatedPoints[0][0] : rotatedPoints[7][0];
		float right=rotatedPoints[0][0]<rotatedPoints[7][0] ? rotatedPoints[7][0] : rotatedPoints[0][0];
		float top=rotatedPoints[0][1]<rotatedPoints[7][1] ? rotatedPoints[0][1] : rotatedPoints[7][1];
        float bottom=rotatedPoints[0][1]<rotatedPoints[7][1] ? rotatedPoints[7][1] : rotatedPoints[0][1];
        // Sizes count both edges, so left 10 to right 109 gives 100; with a height of 50 the
        // radius is 0.07*50*scale, which is 3.5 at scale 1.
        float wd=right-left+1;
        float hi=bottom-top+1;
        if (wd>hi)
        	wd=hi;
        // corner radius is 7% of the shorter side
        float rad=0.07f*wd*scale;
        float[] radius=new float[8];
        for (int j=0; j<radius.length; j++)
        	radius[j]=rad;
        path.reset();
		path.addRoundRect(new RectF(left, top, right, bottom), radius, Path.Direction.CW);
        matrix.reset();
        // rotation is in radians and is converted to degrees, applied about the midpoint of points
        // 0 and 7.
        matrix.postRotate((float)((rotation*180)/Math.PI), (rotatedPoints[0][0]+rotatedPoints[7][0])/2, (rotatedPoints[0][1]+rotatedPoints[7][1])/2);
        path.transform(matrix);
	}
	
	@Override
	void buildPathFromBounds() {
		float left=boundLeft<boundRight ? boundLeft : boundRight;
		float right=boundLeft<boundRight ? boundRight : boundLeft;
		float top=boundTop<boundBottom ? boundTop : boundBottom;
        float bottom=boundTop<boundBottom ? boundBottom : boundTop;
        float wd=right-left+1;
        float hi=bottom-top+1;
        if (wd>hi)
        	wd=hi;
        float rad=0.07f*wd*scale;
        float[] radius=new float[8];
        for (int j=0; j<radius.length; j++)
        	radius[j]=rad;
        path.reset();
		path.addRoundRect(new RectF(left, top, right, bottom), radius, Path.Direction.CW);
	}
}
