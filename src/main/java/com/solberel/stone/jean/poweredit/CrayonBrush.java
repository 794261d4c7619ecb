/*
 * A brush that paints strokes with a repeating crayon texture, tinted by the inherited colour
 * filter. The constructor decodes the texture into backupBitmap and keeps an immutable ARGB_8888
 * copy in bitmap. updateStroke builds a tiling shader from that copy and clears any mask filter on
 * strokePaint.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;

class CrayonBrush extends BrushTool
{
	BitmapShader crayonShader;

    CrayonBrush(EditActivity host, PaneView viewPane)
	{
    	super(host, viewPane);
    	
    	backupBitmap = BitmapFactory.decodeResource(viewPane.getResources(), 
    											    R.drawable.crayon);
		bitmap = backupBitmap.copy(Bitmap.Config.ARGB_8888, false);
	}
	
	@Override
	void updateStroke()
	{
		// Clears any mask filter left on the shared paint, so only the texture and colour filter
		// shape the stroke.
		strokePaint.setMaskFilter(null);
		crayonShader = new BitmapShader(bitmap,
				   Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		strokePaint.setShader(crayonShader);
		strokePaint.setColorFilter(colorFilter);
	}
}
