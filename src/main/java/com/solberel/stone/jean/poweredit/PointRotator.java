/*
 * Rotates a 2D point in place about a pivot (x, y) by an angle in radians, treating the point as
 * the homogeneous row vector [x y 1] multiplied by a 3x3 matrix.
 */
package com.solberel.stone.jean.poweredit;

class PointRotator {
  
  // Rotates the point held in coords by angle around (x, y).
  static void rotatePoint(double angle, float x, float y, float[] coords){
    float[] result = new float[3];
    double[] point = new double[3];
    point[0] = coords[0];
    point[1] = coords[1];
    point[2] = 1;
    double[][] rotate = new double[3][3];
    rotate[0][0] = Math.cos(angle);
    rotate[0][1] = Math.sin(angle);
    rotate[0][2] = 0;
    rotate[1][0] = -Math.sin(angle);
    rotate[1][1] = Math.cos(angle);
    rotate[1][2] = 0;
    // The bottom row is the translation that keeps the pivot fixed; for example, an angle of pi/2
    // about (0,0) turns (1,0) into (0,1).
    rotate[2][0] = (1-Math.cos(angle))*x + Math.sin(angle)*y;
    rotate[2][1] = y*(1-Math.cos(angle)) - x*Math.sin(angle);
    rotate[2][2] = 1;
    for(int k=0; k<2; k++) {
      result[k] = 0f;
      for(int m=0; m<3; m++)
        result[k] += point[m]*rotate[m][k];
     }
    coords[1] = result[1];
    coords[0] = result[0];

  }

}
