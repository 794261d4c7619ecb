/*
 * Builds the shape-tool settings dialog and turns each user change straight into a setting on the
 * host's PaneView. createDialog inflates the layout, builds a legacy Dialog or an AlertDialog
 * depending on the platform version, and wires the two seek bars, the color button, the style row
 * and eleven shape buttons. It must run first, because every other method reads the layout it
 * stores. Each time the dialog is shown, a show listener highlights the shape button that matches
 * the pane's current handler and paints the color swatch. Stroke style, color, width and opacity
 * come back through this object's listener callbacks.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * One object listens to both seek bars, to the style picker (ValueListener) and to the color
 * picker (ColorCallback), so every setting change arrives in one of its callbacks.
 */
class ShapeSettingsDialog implements SeekBar.OnSeekBarChangeListener, ValueListener, ColorCallback
{
	EditActivity host;

	RelativeLayout layout = null;

	int layoutId;
	/**
	 * Index into the style_list_array names. It starts at 0, so the first name is shown until
	 * onValueChanged stores another index, and it also picks which icon the style picker marks.
	 */
	int strokeStyle;
	private Integer styleIcons[];
	private String styleNames[];
	PaneView pane;
	/**
	 * Swatch image for the color button. It is created at the first show with the button's size at
	 * that moment, then reused by every later show and color pick.
	 */
	private Bitmap colorBitmap;

	ShapeSettingsDialog(EditActivity host, int layoutId)
	{
		this.host = host;
		this.layoutId = layoutId;
		// The shape-button handlers use this cached pane, while the other callbacks call
		// host.getDrawPane() each time.
		pane = host.getDrawPane();
	}

	/**
	 * Clears the highlight from all eleven shape buttons, so that a following highlightButton call
	 * leaves exactly one marked. It reads layout, so it only works after createDialog.
	 */
	void resetShapeButtons()
	{
		ImageButton btn = (ImageButton) layout.findViewById(R.id.free_curve_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.line_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.rectangle_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.roundrect_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.oval_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.triangle_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.star_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.arrow_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.bubble_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.pie_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
		btn = (ImageButton) layout.findViewById(R.id.heart_button);
		btn.setBackgroundColor(Color.TRANSPARENT);
	}
	@Override
	public void onValueChanged(int value)
	{
		// Receives the index chosen in StylePickerDialog. Indices 0 to 4 map to the five stroke
		// styles, and any other value leaves LINE_MODE in force. The raw index is still stored and
		// later used to index the name and icon arrays.
		strokeStyle = value;
		PaneView.StrokeStyle currentStyle = PaneView.StrokeStyle.LINE_MODE;
		switch (value)
		{
		case 0:
			currentStyle = PaneView.StrokeStyle.LINE_MODE;
			break;
		case 1:
			currentStyle = PaneView.StrokeStyle.FILL_MODE;
			break;
		case 2:
			currentStyle = PaneView.StrokeStyle.DASH_MODE;
			break;
		case 3:
			currentStyle = PaneView.StrokeStyle.LINE_DOT_MODE;
			break;
		case 4:
			currentStyle = PaneView.StrokeStyle.DISCRETE_MODE;
			break;
		}
		host.getDrawPane().setStrokeStyle(currentStyle);
	}

	@Override
	public void onColorSelected(int newColor)
	{
		// Repaints the shared colorBitmap, which the show listener creates, so this relies on the
		// dialog having been shown once. Unlike the show listener, it keeps newColor's alpha in
		// the swatch.
		ImageButton colorButton = (ImageButton) layout.findViewById(R.id.shape_color);
		colorBitmap.eraseColor(newColor);
		colorButton.setBackgroundDrawable(new BitmapDrawable(colorBitmap));
		host.getDrawPane().setStrokeColor(newColor);
	}

	public Dialog createDialog()
	{
		// Only one of alert and dlg is set, chosen by the platform-version test below, and the
		// same test later picks the show listener and the return value.
		AlertDialog alert = null;
		Dialog dlg = null;
		LayoutInflater inflater = host.getLayoutInflater();
		layout = (RelativeLayout) inflater.inflate(layoutId, null);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			dlg = DialogFactory.createLegacyDialog(host, layout);
		}
		else
		{
			alert = DialogFactory.createAlertDialog(host, layout);
		}

		SeekBar seekBar = (SeekBar) layout.findViewById(R.id.shape_thick_seekbar);
		// The listener is attached before setProgress, so if the value differs from the bar's
		// current progress, onProgressChanged already runs and writes that same width back to the
		// pane and label.
		seekBar.setOnSeekBarChangeListener(this);
		// Progress is the width minus 2. For example, a width of 5 sets progress 3, and
		// onProgressChanged adds the 2 back to give 5.
		seekBar.setProgress(host.getDrawPane().getStrokeWidth() - 2); // 缺省线宽2
		TextView thickText = (TextView) layout.findViewById(R.id.shape_thick_value);
		thickText.setText(Integer.toString(host.getDrawPane().getStrokeWidth()));

		seekBar = (SeekBar) layout.findViewById(R.id.shape_opacity_seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// Opacity progress maps one to one to the pane's stroke opacity, with no offset.
		seekBar.setProgress(host.getDrawPane().getStrokeOpacity());
		TextView opacityText = (TextView) layout.findViewById(R.id.shape_opacity_value);
		opacityText.setText(Integer.toString(host.getDrawPane().getStrokeOpacity()));

		ImageButton colorButton = (ImageButton) layout.findViewById(R.id.shape_color);
		colorButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Registers this object as the host's color callback before the host dialog opens,
				// so a color chosen there arrives in onColorSelected.
				host.setColorCallback(ShapeSettingsDialog.this);
				host.showDialog(8);
			}
		});

		TextView styleLabel = (TextView) layout.findViewById(R.id.line_style);
		styleNames = host.getResources().getStringArray(R.array.style_list_array);
		// strokeStyle must be a valid index into the name array, and it is 0 unless onValueChanged
		// has stored another value.
		styleLabel.setText(styleNames[strokeStyle]);
		RelativeLayout style = (RelativeLayout) layout.findViewById(R.id.style_setup);
		style.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Names and icons are rebuilt on every tap so the marked icon follows the current
				// strokeStyle. Every entry starts as not_selected.
				styleNames = host.getResources().getStringArray(R.array.style_list_array);
				styleIcons = new Integer[styleNames.length];
				for (int i = 0; i < styleIcons.length; i++)
					styleIcons[i] = R.drawable.not_selected;
				// 需要根据当前的值设定选中icon缺省值为第一个
				styleIcons[strokeStyle] = R.drawable.dot_icon;
				TextView styleLabel = (TextView) layout.findViewById(R.id.line_style);
				StylePickerDialog dlg = new StylePickerDialog(host, strokeStyle, styleLabel, styleNames, styleIcons);
				// The picker reports the chosen index through onValueChanged, which updates
				// strokeStyle and the pane's stroke style.
				dlg.setValueListener(ShapeSettingsDialog.this);
				dlg.showAt(v);
			}
		});
		// Each of the eleven shape buttons follows the same steps: clear all highlights, highlight
		// itself, set the pane's draw mode and invalidate the pane so it redraws.
		ImageButton btn = (ImageButton) layout.findViewById(R.id.free_curve_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.free_curve_button);
				pane.setDrawMode(PaneView.DrawMode.FREE_CURVE_MODE);
				pane.invalidate();
			}
		});

		btn = (ImageButton) layout.findViewById(R.id.line_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.line_button);
				pane.setDrawMode(PaneView.DrawMode.LINE_MODE);
				pane.invalidate();
			}
		});

		btn = (ImageButton) layout.findViewById(R.id.rectangle_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.rectangle_button);
				pane.setDrawMode(PaneView.DrawMode.RECT_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.roundrect_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.roundrect_button);
				pane.setDrawMode(PaneView.DrawMode.ROUNDRECT_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.triangle_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.triangle_button);
				pane.setDrawMode(PaneView.DrawMode.TRIANGLE_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.star_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.star_button);
				pane.setDrawMode(PaneView.DrawMode.STAR_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.arrow_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.arrow_button);
				pane.setDrawMode(PaneView.DrawMode.ARROW_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.bubble_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.bubble_button);
				pane.setDrawMode(PaneView.DrawMode.BUBBLE_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.pie_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.pie_button);
				pane.setDrawMode(PaneView.DrawMode.PIE_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.oval_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.oval_button);
				pane.setDrawMode(PaneView.DrawMode.OVAL_MODE);
				pane.invalidate();
			}
		});
		btn = (ImageButton) layout.findViewById(R.id.heart_button);
		btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				resetShapeButtons();
				highlightButton(R.id.heart_button);
				pane.setDrawMode(PaneView.DrawMode.HEART_MODE);
				pane.invalidate();
			}
		});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			dlg.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					// The chain below tests the handler's class in order and highlights at most
					// one button. Order matters because a subclass also passes its parent's test:
					// StarHandler extends StretchableRectTool, so the star test must stay ahead of
					// the rectangle test. The freehand and rectangle tests also exclude listed
					// subclasses, and a handler that matches no test leaves every button plain.
					resetShapeButtons();
					// 选中当前选择的工具
					if ((host.getDrawPane().getCurrentHandler() instanceof FreehandTool)
							&& !(host.getDrawPane().getCurrentHandler() instanceof ClosedCurveHandler)&&!(host.getDrawPane().getCurrentHandler() instanceof BrushTool))
					{
						highlightButton(R.id.free_curve_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof ArrowDrawer)
					{
						highlightButton(R.id.arrow_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof LineTool)
					{
						highlightButton(R.id.line_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof EllipseSelectTool)
					{
						highlightButton(R.id.oval_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof HeartShape)
					{
						highlightButton(R.id.heart_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof RoundRectShape)
					{
						highlightButton(R.id.roundrect_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof StarHandler)
					{
						highlightButton(R.id.star_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof BubbleShape)
					{
						highlightButton(R.id.bubble_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof TriangleShape)
					{
						highlightButton(R.id.triangle_button);
					}
					else if ((host.getDrawPane().getCurrentHandler() instanceof StretchableRectTool) && !(host.getDrawPane().getCurrentHandler() instanceof RectSelectTool)
							&& !(host.getDrawPane().getCurrentHandler() instanceof TextShape))
					{
						highlightButton(R.id.rectangle_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof PieSelection)
					{
						highlightButton(R.id.pie_button);
					}
					ImageButton colorButton = (ImageButton) layout.findViewById(R.id.shape_color);
					// Sized from the button at the first show only; later shows and color picks
					// reuse the same bitmap.
					if (colorBitmap == null)
						colorBitmap = Bitmap.createBitmap(colorButton.getWidth(), colorButton.getHeight(), Bitmap.Config.ARGB_8888);
					int strokeColor = host.getDrawPane().getStrokeColor();
					// Alpha is forced to 0xFF, so the swatch shows the stroke color fully opaque
					// whatever alpha the stored color carries.
					colorBitmap.eraseColor(Color.argb(0xFF, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor)));
					colorButton.setBackgroundDrawable(new BitmapDrawable(colorBitmap));
				}
			});
		}
		else
		{
			alert.setOnShowListener(new DialogInterface.OnShowListener()
			{
				@Override
				public void onShow(DialogInterface dialog)
				{
					// Same work as the legacy listener above, for the AlertDialog path.
					resetShapeButtons();
					// 选中当前选择的工具
					if ((host.getDrawPane().getCurrentHandler() instanceof FreehandTool)
							&& !(host.getDrawPane().getCurrentHandler() instanceof ClosedCurveHandler)&&!(host.getDrawPane().getCurrentHandler() instanceof BrushTool))
					{
						highlightButton(R.id.free_curve_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof ArrowDrawer)
					{
						highlightButton(R.id.arrow_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof LineTool)
					{
						highlightButton(R.id.line_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof EllipseSelectTool)
					{
						highlightButton(R.id.oval_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof RoundRectShape)
					{
						highlightButton(R.id.roundrect_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof HeartShape)
					{
						highlightButton(R.id.heart_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof StarHandler)
					{
						highlightButton(R.id.star_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof BubbleShape)
					{
						highlightButton(R.id.bubble_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof TriangleShape)
					{
						highlightButton(R.id.triangle_button);
					}
					else if ((host.getDrawPane().getCurrentHandler() instanceof StretchableRectTool) && !(host.getDrawPane().getCurrentHandler() instanceof RectSelectTool)
							&& !(host.getDrawPane().getCurrentHandler() instanceof TextShape))
					{
						highlightButton(R.id.rectangle_button);
					}
					else if (host.getDrawPane().getCurrentHandler() instanceof PieSelection)
					{
						highlightButton(R.id.pie_button);
					}
					ImageButton colorButton = (ImageButton) layout.findViewById(R.id.shape_color);
					if (colorBitmap == null)
						colorBitmap = Bitmap.createBitmap(colorButton.getWidth(), colorButton.getHeight(), Bitmap.Config.ARGB_8888);
					int strokeColor = host.getDrawPane().getStrokeColor();
					colorBitmap.eraseColor(Color.argb(0xFF, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor)));
					colorButton.setBackgroundDrawable(new BitmapDrawable(colorBitmap));
				}
			});

		}
		// Returns whichever dialog the earlier version test built; the other variable is still
		// null here.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			return dlg;
		}
		else
		{
			return alert;
		}
	}

	/**
	 * Marks one shape button by painting its background a fixed color, which resetShapeButtons
	 * later clears.
	 */
	void highlightButton(int buttonId)
	{
		ImageButton btn = (ImageButton) layout.findViewById(buttonId);
		btn.setBackgroundColor(Color.rgb(2, 132, 204));
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Dispatches on the seek bar id, and each case updates its own value label and the pane.
		// It also runs for the setProgress calls in createDialog, and fromUser is never checked.
		switch (seekBar.getId())
		{
		case R.id.shape_opacity_seekbar:
		{
			TextView opacityText = (TextView) layout.findViewById(R.id.shape_opacity_value);
			opacityText.setText(Integer.toString(progress));
			host.getDrawPane().setStrokeOpacity(progress);
		}
			break;
		case R.id.shape_thick_seekbar:
		{
			TextView thickText = (TextView) layout.findViewById(R.id.shape_thick_value);
			// progress 0 corresponds to a stroke width of 2
			progress += 2;
			thickText.setText(Integer.toString(progress));
			host.getDrawPane().setStrokeWidth(progress);
		}
			break;
		}
	}

	/**
	 * Touch start and stop need no handling, because values are applied on every progress change.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
