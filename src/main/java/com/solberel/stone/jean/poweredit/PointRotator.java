package com.solberel.stone.jean.poweredit;

class PointRotator {
  
  // Rotates the point held in coords by angle a around (x, y).
  static void rotatePoint(double a, float x, float y, float[] coords){
    float[] result = new float[3];
    double[] matrix = new double[3];
    matrix[0] = coords[0];
    matrix[1] = coords[1];
    matrix[2] = 1;
    double[][] rotate = new double[3][3];
    rotate[0][0] = Math.cos(a);
    rotate[0][1] = Math.sin(a);
    rotate[0][2] = 0;
    rotate[1][0] = -Math.sin(a);
    rotate[1][1] = Math.cos(a);
    rotate[1][2] = 0;
    rotate[2][0] = (1-Math.cos(a))*x + Math.sin(a)*y;
    rotate[2][1] = y*(1-Math.cos(a)) - x*Math.sin(a);
    rotate[2][2] = 1;
    // Only x and y are computed; the third homogeneous term stays 1 and is not needed.
    for(int k=0; k<2; k++) {
      result[k] = (float) 0.0;
      for(int m=0; m<3; m++)
        result[k] += matrix[m]*rotate[m][k];
     }
    coords[1] = (float)result[1];
    coords[0] = (float)result[0];

  }

}
