/*
 * Brush that paints with a pencil texture. The constructor decodes the pencil drawable once and
 * keeps it as the unscaled source. updateStroke rescales that source by the brush thickness and
 * sets it as a repeating shader, with the current color filter, on the inherited stroke paint.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;

class PencilBrush extends BrushTool {

    BitmapShader shader;

    PencilBrush(EditActivity context, PaneView pane) {
        super(context, pane);
        backupBitmap = BitmapFactory.decodeResource(pane.getResources(), R.drawable.pencil);
        bitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    @Override
    void updateStroke() {
        // The scale factor is thickness / 10 and one pixel is added, so thickness 10 keeps roughly
        // the original size. Thickness 0 still gives a 1x1 bitmap instead of a zero size, which
        // createScaledBitmap rejects.
        bitmap = Bitmap.createScaledBitmap(backupBitmap, (int) (backupBitmap.getWidth() * (getThickness() / 10.0f)) + 1, (int) (backupBitmap.getHeight() * (getThickness() / 10.0f)) + 1, true);
        strokePaint.setMaskFilter(null);
        shader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.MIRROR);
        strokePaint.setShader(shader);
        strokePaint.setColorFilter(colorFilter);
    }
}
