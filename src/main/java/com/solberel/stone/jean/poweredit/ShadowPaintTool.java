/*
 * A brush that paints light grey, keeping the stroke's current alpha, with the blur mask and
 * colour filter applied and no shader.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Color;

class ShadowPaintTool extends BrushTool {
    ShadowPaintTool(EditActivity act, PaneView pane) {
        super(act, pane);
        strokePaint.setColor(Color.argb(strokePaint.getAlpha(), 192, 192, 192));
    }

    @Override
    void updateStroke() {
        strokePaint.setMaskFilter(blurFilter);
        strokePaint.setShader(null);
        strokePaint.setColorFilter(colorFilter);
    }
}
