/*
 * Pairs a touch position with its action in three mutable fields.
 */
package com.solberel.stone.jean.poweredit;

class TouchEvent {
    TouchAction action;
    float x;
    float y;

    TouchEvent(final float aX, final float aY, final TouchAction aAction) {
        x = aX;
        y = aY;
        action = aAction;
    }
}
