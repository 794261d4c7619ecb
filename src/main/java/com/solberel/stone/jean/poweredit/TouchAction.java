/*
 * Actions a drawing tool can be asked to handle; fromMotionEvent yields only POINTER_DOWN,
 * POINTER_MOVE, POINTER_UP or ONLY_REFRESH.
 */
package com.solberel.stone.jean.poweredit;

import android.view.MotionEvent;

enum TouchAction {
    POINTER_DOWN,
    POINTER_MOVE,
    POINTER_UP,
    ONLY_REFRESH,
    HANDLE_FINISHED,
    HANDLE_FINISHED_SAVE,
    UNDO_EDIT,
    ROTATE_90,
    ROTATE_NEGATIVE_90,
    ROTATE_180,
    ROTATE_ANY,
    HORIZONTAL_MIRROR,
    VERTICAL_MIRROR,
    DRAW_REGION_BY_NUMBER,
    ;

    static TouchAction fromMotionEvent(MotionEvent event) {
        // Masking drops the pointer-index bits; cancel, secondary-pointer and all other actions
        // map to ONLY_REFRESH.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            return POINTER_DOWN;
        case MotionEvent.ACTION_MOVE:
            return POINTER_MOVE;
        case MotionEvent.ACTION_UP:
            return POINTER_UP;
        default:
            return ONLY_REFRESH;
        }
    }
}
