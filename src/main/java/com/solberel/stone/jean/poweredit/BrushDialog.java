/*
 * Builds the brush settings dialog and keeps it in step with BrushTool's static stroke settings.
 * createDialog inflates the layout, wraps it in a legacy or alert dialog depending on API level,
 * and fills the two seekbars and the colour button from BrushTool's current values. Seekbar moves
 * write thickness and opacity to both BrushTool and RibbonBrushTool. The colour button registers
 * this object with the owner and opens another dialog, which reports back through onColorSelected.
 * That method repaints a swatch bitmap that is only created when the dialog is shown, so it relies
 * on the dialog having been shown first.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Brush dialog is the seekbars followed the brush tool button
 *
 */
class BrushDialog implements SeekBar.OnSeekBarChangeListener, ColorCallback {
		
	/** The view. */
	private RelativeLayout brushView;
	
	/**
	 * Provides the layout inflater, the colour callback registration and the showDialog call used
	 * by the colour button.
	 */
	private EditActivity owner;
	private int layoutId;
	
	/** The color bitmap. */
	private Bitmap colorBitmap;
	
	BrushDialog(EditActivity owner, int layoutId) {
		this.owner = owner;
		this.layoutId = layoutId;
	}
	
	/**
	 * create the brush dialog
	 * @return the dialog
	 */
	public Dialog createDialog() {
		Dialog legacyDialog = null;
		AlertDialog alertDialog = null;
		// Kept as a field because the show listeners, onColorSelected and onProgressChanged all
		// look up child views in it after createDialog returns.
		brushView = (RelativeLayout) owner.getLayoutInflater().inflate(layoutId, null);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyDialog = DialogFactory.createLegacyDialog(owner, brushView);
		else
			alertDialog = DialogFactory.createAlertDialog(owner, brushView);
		
		SeekBar skbar = (SeekBar) brushView
				.findViewById(R.id.brush_thick_seekbar);
		// Progress is zero-based while thickness starts at 1, so a thickness of 5 sets progress 4;
		// onProgressChanged adds the 1 back.
		skbar.setProgress(BrushTool.getThickness() - 1);
		skbar.setOnSeekBarChangeListener(this);
		TextView txview = (TextView) brushView
				.findViewById(R.id.brush_thick_value);
		txview.setText(String.valueOf(BrushTool.getThickness()));

		skbar = (SeekBar) brushView.findViewById(R.id.brush_opacity_seekbar);
		// Opacity is not shifted; the progress value is the paint alpha itself.
		skbar.setProgress(BrushTool.getOpacity());
		skbar.setOnSeekBarChangeListener(this);
		txview = (TextView) brushView.findViewById(R.id.brush_opacity_value);
		txview.setText(String.valueOf(BrushTool.getOpacity()));
		
		ImageButton ibutton = (ImageButton)brushView.findViewById(R.id.brush_color);
		ibutton.setBackgroundColor(BrushTool.getColor());
		ibutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				owner.setColorCallback(BrushDialog.this);
				// setColorCallback registers this dialog, so the dialog shown with id 8 can send its
				// colour back to onColorSelected.
				owner.showDialog(8);
			}
		});
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					ImageButton ibutton = (ImageButton)brushView.findViewById(R.id.brush_color);
					// Created on the first show, once the button has been laid out and has a real
					// size, then reused on later shows.
					if (colorBitmap == null) 
						colorBitmap = Bitmap.createBitmap(ibutton.getWidth(), ibutton.getHeight(), Bitmap.Config.ARGB_8888);
					int opaqueColor = BrushTool.getColor();
					// Alpha is forced to 255 so the swatch shows the hue at full strength, e.g.
					// 0x80FF4500 is painted as 0xFFFF4500.
					opaqueColor = Color.argb(255, Color.red(opaqueColor), Color.green(opaqueColor), Color.blue(opaqueColor));
					colorBitmap.eraseColor(opaqueColor);
					ibutton.setBackgroundDrawable(new BitmapDrawable(colorBitmap));
				}
			});
		else 
			alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Same swatch setup as the legacy branch, for the dialog type used from API 11
					// on.
					ImageButton ibutton = (ImageButton)brushView.findViewById(R.id.brush_color);
					if (colorBitmap == null) 
						colorBitmap = Bitmap.createBitmap(ibutton.getWidth(), ibutton.getHeight(), Bitmap.Config.ARGB_8888);
					int opaqueColor = BrushTool.getColor();
					opaqueColor = Color.argb(255, Color.red(opaqueColor), Color.green(opaqueColor), Color.blue(opaqueColor));
					colorBitmap.eraseColor(opaqueColor);
					ibutton.setBackgroundDrawable(new BitmapDrawable(colorBitmap));
				}
			});
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return legacyDialog;
		else
			return alertDialog;
	}

	/* (non-Javadoc)
	 * @see ColorCallback#onColorSelected(int)
	 */
	@Override
	public void onColorSelected(int color) {
		ImageButton ibutton = (ImageButton)brushView.findViewById(R.id.brush_color);
		// Reuses the bitmap made in the show listener; unlike that listener, the colour is painted
		// with its own alpha.
		colorBitmap.eraseColor(color);
		ibutton.setBackgroundDrawable(new BitmapDrawable(colorBitmap));
		BrushTool.setColor(color);		
	}
	
	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onProgressChanged(android.widget.SeekBar, int, boolean)
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		TextView txview;
		// One listener serves both seekbars, so the seekbar's id decides which setting changes.
		int id = seekBar.getId();
		switch (id) {
		case R.id.brush_thick_seekbar:
			txview = (TextView) brushView.findViewById(R.id.brush_thick_value);
			// Undoes the zero-based offset applied when the dialog was filled, so progress 0 means
			// thickness 1.
			progress += 1;
			txview.setText(String.valueOf(progress));
			BrushTool.setThickness(progress);
			RibbonBrushTool.setScale(progress);
			break;
		case R.id.brush_opacity_seekbar:
			txview = (TextView) brushView
					.findViewById(R.id.brush_opacity_value);
			txview.setText(String.valueOf(progress));
			BrushTool.setOpacity(progress);
			RibbonBrushTool.setAlpha(progress);
			break;
		}
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStartTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/* (non-Javadoc)
	 * @see android.widget.SeekBar.OnSeekBarChangeListener#onStopTrackingTouch(android.widget.SeekBar)
	 */
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
