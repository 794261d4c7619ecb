/*
 * Holds a mutable pair of float coordinates, x and y.
 */
package com.solberel.stone.jean.poweredit;

class FloatPoint {
    float x;
    float y;

    FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

}
