package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The colour field at the top of the colour picker (hsv_area). The hue runs from left to right;
 * from the top to the middle the colour goes from white to the full hue, from the middle to the
 * bottom from the full hue to black. A touch hands the touched colour to the picker, and a ring
 * marks the picker's current colour.
 */
public class ColorPaletteView extends View {
	private ColorPickerDialog parent;

	private Paint huePaint = new Paint();

	private Paint shadePaint = new Paint();

	private Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float density;

	public ColorPaletteView(Context context, AttributeSet attrs) {
		super(context, attrs);

		density = getResources().getDisplayMetrics().density;
		markerPaint.setStyle(Paint.Style.STROKE);
		markerPaint.setStrokeWidth(2 * density);
	}

	void setParentDialog(ColorPickerDialog dialog) {
		parent = dialog;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Seven evenly spaced stops with red at both ends, so hue 0 and hue 360 show the same
		// colour at the two edges.
		huePaint.setShader(new LinearGradient(0, 0, w, 0, new int[] { Color.RED, Color.YELLOW,
				Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED }, null,
				Shader.TileMode.CLAMP));
		// White fades out down to the middle, where black starts to fade in.
		shadePaint.setShader(new LinearGradient(0, 0, 0, h, new int[] { Color.WHITE, 0x00ffffff,
				0x00000000, Color.BLACK }, new float[] { 0, 0.5f, 0.5f, 1 },
				Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float[] hsv = new float[3];
		int w = getWidth();
		int h = getHeight();

		canvas.drawRect(0, 0, w, h, huePaint);
		canvas.drawRect(0, 0, w, h, shadePaint);

		// The ring sits where the field shows the colour nearest to the current one: a colour
		// brighter than it is saturated in the upper half, any other in the lower half.
		Color.RGBToHSV(ColorPickerDialog.red, ColorPickerDialog.green, ColorPickerDialog.blue, hsv);
		// For example, hue 120 on a 300-pixel width gives x = 100.
		float x = hsv[0] * w / 360;
		// For example, s 0.4 and v 1 give y = 0.2h; s 1 and v 0.6 give y = h - 0.3h = 0.7h.
		float y = hsv[2] > hsv[1] ? hsv[1] * h / 2 : h - hsv[2] * h / 2;
		markerPaint.setColor(Color.BLACK);
		canvas.drawCircle(x, y, 8 * density, markerPaint);
		markerPaint.setColor(Color.WHITE);
		canvas.drawCircle(x, y, 6 * density, markerPaint);
	}

	/**
	 * Sets the picker's bars to the touched colour; the picker then stores it and redraws this
	 * view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float[] hsv = new float[3];
		// Clamping x to at most width - 1 keeps the hue below 360, and clamping y keeps it inside
		// the field.
		float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
		float y = Math.max(0, Math.min(event.getY(), getHeight() - 1));

		hsv[0] = 360 * x / getWidth();
		// In the upper half v is 1 and s is 2y/h; in the lower half s is 1 and v falls to 0. For
		// example, y = 0.75h gives s 1 and v 0.5.
		hsv[1] = Math.min(1, 2 * y / getHeight());
		hsv[2] = Math.min(1, 2 - 2 * y / getHeight());
		int color = Color.HSVToColor(hsv);
		// setParentDialog must be called before the first touch, or this line throws a
		// NullPointerException.
		parent.setColor(Color.red(color), Color.green(color), Color.blue(color));
		return true;
	}
}
