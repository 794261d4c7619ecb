/*
 * An RGB colour picker: three seek bars set the static red, green and blue. Behind each bar an
 * image shows how that channel would look with the other two held fixed. createDialog wires the
 * bars, palette view, preset buttons and show/dismiss listeners. On first show, setupIndicators
 * measures a bar, builds the gradient bitmaps and inserts their image views under the bars. Every
 * progress change rebuilds all three gradients and redraws the palette. On dismiss the colour goes
 * once to the host's pending ColorCallback; because the channels are static, the last colour
 * persists across instances until resetColor.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

class ColorPickerDialog implements SeekBar.OnSeekBarChangeListener
{

	/**
	 * The defaults 0xff, 0x45, 0x00 (255, 69, 0) equal the values resetColor restores and the
	 * orangered preset.
	 */
	static int red = 0xff;

	static int green = 0x45;

	static int blue = 0x00;

	private ImageView blueSlider;

	private ImageView greenSlider;

	private ImageView redSlider;

	private Bitmap redGradient;

	private Bitmap greenGradient;

	private Bitmap blueGradient;

	/**
	 * Both sizes are measured from the laid-out red bar in setupIndicators; refreshGradients and
	 * updateGradientViews divide by seekBarWidth, so they depend on that measurement coming first.
	 */
	private static int seekBarWidth;

	private static int seekBarHeight;

	/**
	 * The gradient image takes 80% of the bar height, and the other 20% is split as padding above
	 * and below.
	 */
	private final float heightRatio = 0.8f;

	private ColorPaletteView paletteView;

	EditActivity host;

	RelativeLayout myView;

	int layoutId;

	/**
	 * Keeps setupIndicators to the first show only, since adding the same slider ImageView to the
	 * shell a second time would throw IllegalStateException for a child that already has a parent.
	 */
	private boolean dialogShown;

	/**
	 * Screen density, used to turn the 3-unit corner radius into pixels.
	 */
	private float density;

	static void resetColor()
	{
		red = 0xff;
		green = 0x45;
		blue = 0x00;
	}

	ColorPickerDialog(EditActivity host, int layoutId)
	{
		this.host = host;
		this.layoutId = layoutId;

		DisplayMetrics dm = new DisplayMetrics();

		host.getWindowManager().getDefaultDisplay().getMetrics(dm);

		density = dm.density;
	}

	/**
	 * Each gradient is 256 pixels wide, one column per channel value, and swh scales the bar's
	 * aspect ratio to that width. For example a 400x40 bar gives 40*256*0.8/400 = 20.48, so 20
	 * rows. Red column i is rgb(i, g, b), and green and blue are built the same way. The bitmaps
	 * are created on the first call only, so their size is fixed by the first measurement.
	 */
	void refreshGradients(int r, int g, int b)
	{
		int swh = (int) (seekBarHeight * 256 * heightRatio / seekBarWidth);

		if (redGradient == null)
		{
			redGradient = Bitmap.createBitmap(256, swh, Bitmap.Config.ARGB_8888);
			greenGradient = Bitmap.createBitmap(256, swh, Bitmap.Config.ARGB_8888);
			blueGradient = Bitmap.createBitmap(256, swh, Bitmap.Config.ARGB_8888);
		}

		for (int i = 0; i < 256; ++i)
			for (int j = 0; j < swh; ++j)
				redGradient.setPixel(i, j, Color.rgb(i, g, b));

		for (int i = 0; i < 256; ++i)
			for (int j = 0; j < swh; ++j)
				greenGradient.setPixel(i, j, Color.rgb(r, i, b));

		for (int i = 0; i < 256; ++i)
			for (int j = 0; j < swh; ++j)
				blueGradient.setPixel(i, j, Color.rgb(r, g, i));
	}

	/**
	 * Syncs bars and value labels to the static colour and builds the gradients. It then adds each
	 * gradient view to the shell below the preceding element, using that bar's margins plus
	 * padding, and brings the bar in front so its thumb draws over the gradient.
	 */
	void setupIndicators(final Dialog dialog)
	{
		SeekBar indicatorR, indicatorG, indicatorB;
		RelativeLayout shell;
		RelativeLayout.LayoutParams params;
		RelativeLayout.LayoutParams sourceParams;

		indicatorR = (SeekBar) myView.findViewById(R.id.r_indicator);
		indicatorG = (SeekBar) myView.findViewById(R.id.g_indicator);
		indicatorB = (SeekBar) myView.findViewById(R.id.b_indicator);

		seekBarWidth = indicatorR.getWidth();
		seekBarHeight = indicatorR.getHeight();

		indicatorR.setProgress(red);
		indicatorG.setProgress(green);
		indicatorB.setProgress(blue);

		((TextView) myView.findViewById(R.id.r_value)).setText(Integer.toString(red));
		((TextView) myView.findViewById(R.id.g_value)).setText(Integer.toString(green));
		((TextView) myView.findViewById(R.id.b_value)).setText(Integer.toString(blue));

		refreshGradients(red, green, blue);
		updateGradientViews();

		shell = (RelativeLayout) myView.findViewById(R.id.pane_shell);
		// Half of the 20% left over, as a pixel margin; a 40-pixel bar gives (40*0.2)/2 = 4.
		int padding = (int) ((seekBarHeight * (1.0f - heightRatio)) / 2);

		sourceParams = (RelativeLayout.LayoutParams) indicatorR.getLayoutParams();

		params = new RelativeLayout.LayoutParams(seekBarWidth,
				seekBarHeight);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.hsv_area);
		params.topMargin = sourceParams.topMargin + padding;
		params.bottomMargin = sourceParams.bottomMargin + padding;

		// The height set in the constructor is replaced with 90% of the bar height; a 40-pixel bar
		// gives 36.
		params.height = (int) (seekBarHeight * 0.9f);
		shell.addView(redSlider, params);

		// The gradient view was added after the bar, so without this it would draw over the bar.
		indicatorR.bringToFront();

		sourceParams = (RelativeLayout.LayoutParams) indicatorG.getLayoutParams();

		params = new RelativeLayout.LayoutParams(seekBarWidth,
				seekBarHeight);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.r_indicator);
		params.topMargin = sourceParams.topMargin + padding;
		params.bottomMargin = sourceParams.bottomMargin + padding;

		params.height = (int) (seekBarHeight * 0.9f);
		shell.addView(greenSlider, params);

		indicatorG.bringToFront();

		sourceParams = (RelativeLayout.LayoutParams) indicatorB.getLayoutParams();

		params = new RelativeLayout.LayoutParams(seekBarWidth,
				seekBarHeight);

		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.addRule(RelativeLayout.BELOW, R.id.g_indicator);
		params.topMargin = sourceParams.topMargin + padding;
		params.bottomMargin = sourceParams.bottomMargin + padding;

		params.height = (int) (seekBarHeight * 0.9f);
		shell.addView(blueSlider, params);

		indicatorB.bringToFront();
	}

	/**
	 * Wraps each gradient in a new rounded bitmap with radius 3 times density and the same 256 by
	 * swh size used in refreshGradients.
	 */
	void updateGradientViews()
	{
		redSlider.setImageBitmap(BitmapUtils.createRoundedBitmap(redGradient,
				(int) (3 * density),
				(int) (3 * density),
				256, (int) (seekBarHeight * 256 * heightRatio / seekBarWidth)));
		greenSlider.setImageBitmap(BitmapUtils.createRoundedBitmap(greenGradient,
				(int) (3 * density),
				(int) (3 * density),
				256, (int) (seekBarHeight * 256 * heightRatio / seekBarWidth)));
		blueSlider.setImageBitmap(BitmapUtils.createRoundedBitmap(blueGradient,
				(int) (3 * density),
				(int) (3 * density),
				256, (int) (seekBarHeight * 256 * heightRatio / seekBarWidth)));
	}

	/**
	 * Moves only the bars and labels; SeekBar.setProgress reports a changed value to
	 * onProgressChanged, which stores it in the statics and refreshes the gradients.
	 */
	public void setColor(int r, int g, int b)
	{
		SeekBar indicatorR, indicatorG, indicatorB;

		indicatorR = (SeekBar) myView.findViewById(R.id.r_indicator);
		indicatorG = (SeekBar) myView.findViewById(R.id.g_indicator);
		indicatorB = (SeekBar) myView.findViewById(R.id.b_indicator);

		indicatorR.setProgress(r);
		indicatorG.setProgress(g);
		indicatorB.setProgress(b);

		((TextView) myView.findViewById(R.id.r_value)).setText(Integer.toString(r));
		((TextView) myView.findViewById(R.id.g_value)).setText(Integer.toString(g));
		((TextView) myView.findViewById(R.id.b_value)).setText(Integer.toString(b));
	}

	public Dialog createDialog()
	{
		myView = (RelativeLayout) host.getLayoutInflater().inflate(
				layoutId, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(host);
		builder.setView(myView);

		final AlertDialog dialog = builder.create();

		// The zero spacing places the custom layout against the dialog edges, with no inset.
		dialog.setView(myView, 0, 0, 0, 0);

		redSlider = new ImageView(host);
		greenSlider = new ImageView(host);
		blueSlider = new ImageView(host);

		SeekBar indicatorR, indicatorG, indicatorB;

		indicatorR = (SeekBar) myView.findViewById(R.id.r_indicator);
		indicatorG = (SeekBar) myView.findViewById(R.id.g_indicator);
		indicatorB = (SeekBar) myView.findViewById(R.id.b_indicator);

		indicatorR.setOnSeekBarChangeListener(this);
		indicatorG.setOnSeekBarChangeListener(this);
		indicatorB.setOnSeekBarChangeListener(this);
		paletteView = (ColorPaletteView) myView.findViewById(R.id.hsv_area);
		// Gives the palette view a back-reference to this picker.
		paletteView.setParentDialog(this);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				// Sends the colour only when a callback is waiting for one, then clears it so
				// the colour is delivered once.
				if (host.getColorCallback() != null)
				{
					host.getColorCallback().onColorSelected(
							Color.argb(255, red, green, blue));
					host.setColorCallback(null);
				}
			}

		});

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{

			@Override
			public void onShow(DialogInterface dialogInterface)
			{
				// The gradient setup needs measured bar sizes, which exist only once the dialog is
				// shown; later shows only resync the bars to the stored colour.
				if (!dialogShown)
				{
					setupIndicators(dialog);
					dialogShown = true;
				}
				setColor(red, green, blue);
			}

		});
		
		// Each preset button calls setColor with the channel values noted above it, and those
		// values reach the statics through the seek bar callbacks.
		ImageButton colorBlock;
		
		colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_goldenyellow);
		// (255 , 215, 0)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(255, 215, 0);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_orangeyellow);
		// (255, 128, 0)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(255, 128, 0);
					}
        			
        		});

        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_lightyellow);
		// (245, 222, 179)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(245, 222, 179);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_brown);
		// (128, 42, 42)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(128, 42, 42);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_chocolate);
		// (210, 105, 30)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(210, 105, 30);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_darkblue);
		// (25, 25, 112)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(25, 25, 112);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_skyblue);
		// (135, 206, 235)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(135, 206, 235);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_gray);
		// (192, 192, 192)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(192, 192, 192);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_smokewhite);
		// (245, 245, 245)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(245, 245, 245);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_snowwhite);
		// (255, 250, 250)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(255, 250, 250);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_orangered);
		// (255, 69, 0)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(255, 69, 0);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_indigo);
		// (8, 46, 84)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(8, 46, 84);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_grassgreen);
		// (124, 252, 0)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(124, 252, 0);
					}
        			
        		});
        
        colorBlock = (ImageButton) myView.findViewById(R.id.shortcut_violet);
		// (138, 43, 226)
        colorBlock.setOnClickListener(
        		new View.OnClickListener()
        		{

					@Override
					public void onClick(View v)
					{
						setColor(138, 43, 226);
					}
        			
        		});
        
		return dialog;
	}

	/**
	 * Runs for user drags and for setProgress calls alike. The matching channel and its label are
	 * updated, and then all three gradients are rebuilt, because each gradient depends on the
	 * other two channels. The palette is redrawn last.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{

		switch (seekBar.getId())
		{
		case R.id.r_indicator:
			red = progress;
			((TextView) myView.findViewById(R.id.r_value)).setText(Integer.toString(red));
			break;
		case R.id.g_indicator:
			green = progress;
			((TextView) myView.findViewById(R.id.g_value)).setText(Integer.toString(green));
			break;

		case R.id.b_indicator:
			blue = progress;
			((TextView) myView.findViewById(R.id.b_value)).setText(Integer.toString(blue));
		}

		refreshGradients(red, green, blue);
		updateGradientViews();

		paletteView.invalidate();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
