/*
 * Builds the text-entry dialog for the text tool. It copies the current style from the pane's
 * TextShape into its own fields and previews that style live on the input box. The user can then
 * change colour, bold, italic, underline, vertical stacking and font. The checkbox, font-sample
 * and colour callbacks only update those fields and the preview; the OK and Cancel buttons push
 * the fields back to the TextShape. createDialog must run before onColorSelected, since that
 * callback looks up views in the layout inflated there.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** Dialog for text editing*/
public class TextEditDialog implements ColorCallback
{
	/**
	 * Working style of the dialog: seeded from the text handler in createDialog, changed by the
	 * listeners, and read back by the OK and Cancel buttons.
	 */
	private boolean bold;
	private boolean italic;
	private boolean underline;
	private boolean vertical;
	private int fontIndex;
	private RelativeLayout dialogLayout;

	private int layoutResId;
	/**
	 * Starting colour only; createDialog overwrites it with the text handler's current colour.
	 */
	private int color = Color.rgb(255, 69, 0);
	private EditActivity activity;

	TextEditDialog(EditActivity activity, int layoutResId)
	{
		this.activity = activity;
		this.layoutResId = layoutResId;
	}

	Dialog createDialog()
	{
		final PaneView pane = activity.getDrawPane();
		final Dialog dialog;
		final AlertDialog alertDialog;
		dialogLayout = (RelativeLayout)activity.getLayoutInflater().inflate(layoutResId, null);

		// Exactly one of dialog and alertDialog is built, and the other stays null; the same
		// version test at the end returns whichever one was built.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			dialog = DialogFactory.createLegacyDialog(activity, dialogLayout);
			alertDialog = null;
		}
		else
		{
			dialog = null;
			alertDialog = DialogFactory.createAlertDialog(activity, dialogLayout);
		}

		final EditText inputText = (EditText)dialogLayout.findViewById(R.id.input_text);
		color = pane.getTextHandler().getColor();
		bold = pane.getTextHandler().isBold();
		italic = pane.getTextHandler().isItalic();
		underline = pane.getTextHandler().isUnderline();
		vertical = pane.getTextHandler().isVertical();

		Typeface typeface = pane.getTextHandler().getTypeface();
		// fontIndex is an index into the app's font array; it sets the preview typeface now and is
		// later passed to the text handler.
		fontIndex = activity.getApp().indexOfFont(typeface);

		//Init view with starting values
		inputText.setTextColor(color);
		inputText.getPaint().setTypeface(activity.getApp().getFonts()[fontIndex]);
		inputText.getPaint().setFakeBoldText(bold);
		// The -0.25 skew is the same value TextShape uses for italics, and TextShape reports any
		// negative skew as italic, so the checkbox state survives a round trip.
		inputText.getPaint().setTextSkewX(italic ? -0.25f : 0.0f);
		inputText.getPaint().setUnderlineText(underline);

		ImageButton colorButton = (ImageButton)dialogLayout.findViewById(R.id.text_color);
		colorButton.setImageDrawable(new ColorDrawable(color));
		colorButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Registers this object as the receiver of onColorSelected before dialog 8 is
				// shown, so the picked colour reaches this dialog's fields and preview.
				activity.setColorCallback(TextEditDialog.this);
				activity.showDialog(8);
			}
		});

		CheckBox boldCheck = (CheckBox)dialogLayout.findViewById(R.id.style_bold_check);
		boldCheck.setChecked(bold);
		boldCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				bold = isChecked;
				inputText.getPaint().setFakeBoldText(bold);
				// Changing the paint does not redraw the view by itself, so each listener
				// invalidates after updating it.
				inputText.invalidate();
			}
		});

		CheckBox italicCheck = (CheckBox)dialogLayout.findViewById(R.id.style_italic_check);
		italicCheck.setChecked(italic);
		italicCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				italic = isChecked;
				inputText.getPaint().setTextSkewX(italic ? -0.25f : 0.0f);
				inputText.invalidate();
			}
		});

		CheckBox underlineCheck = (CheckBox)dialogLayout.findViewById(R.id.style_underline_check);
		underlineCheck.setChecked(underline);
		underlineCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				underline = isChecked;
				inputText.getPaint().setUnderlineText(underline);
				inputText.invalidate();
			}
		});

		CheckBox verticalCheck = (CheckBox)dialogLayout.findViewById(R.id.style_vertical_check);
		verticalCheck.setChecked(vertical);
		verticalCheck.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean checked)
			{
				// Vertical stacking has no preview in the input box; it is only stored and passed
				// on when a button is pressed.
				vertical = checked;
			}
		});

		//Row of font samples, one per available typeface
		RelativeLayout fontContainer = (RelativeLayout)dialogLayout.findViewById(R.id.font_container);
		TextView[] fontTextViews = new TextView[activity.getApp().getFonts().length];
		for (int i = 0; i < activity.getApp().getFonts().length; i++)
		{
			fontTextViews[i] = new TextView(activity);

			RelativeLayout.LayoutParams fontLayoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);

			fontLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			// Each sample is placed to the right of the previous one, whose id was set on the
			// previous pass, so the samples form a single row.
			if (i >= 1) fontLayoutParams.addRule(RelativeLayout.RIGHT_OF, fontTextViews[i - 1].getId());

			fontTextViews[i].setText(R.string.font_test_string);
			// Ids start at 1 and the click handler subtracts 1. For example, the third sample (i =
			// 2) gets id 3, and clicking it selects fontIndex 2.
			fontTextViews[i].setId(i + 1);
			fontTextViews[i].setTextSize(18.0f);
			fontTextViews[i].setTextColor(Color.WHITE);
			fontTextViews[i].setGravity(Gravity.CENTER_VERTICAL);
			fontTextViews[i].setLayoutParams(fontLayoutParams);
			fontTextViews[i].setPadding((int)(5 * activity.getDensity()), (int)(5 * activity.getDensity()), (int)(5 * activity.getDensity()), (int)(5 * activity.getDensity()));
			fontTextViews[i].setTypeface(activity.getApp().getFonts()[i]);
			fontTextViews[i].setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					fontIndex = v.getId() - 1;
					inputText.setTypeface(activity.getApp().getFonts()[fontIndex]);
					inputText.invalidate();
				}
			});
			fontTextViews[i].setBackgroundResource(R.drawable.browser_button_background);
			fontContainer.addView(fontTextViews[i]);
		}

		Button cancelButton = (Button)dialogLayout.findViewById(R.id.text_cancel_button);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.removeDialog(5);

				// Cancel still applies the dialog's style to the text handler but sets no text.
				// The size passed is the input box's text size in pixels, truncated to an int.
				activity.getDrawPane().getTextHandler().applyStyle((int)inputText.getTextSize(), fontIndex, color, bold, italic, underline, vertical);
			}
		});

		Button okButton = (Button)dialogLayout.findViewById(R.id.text_ok_button);
		okButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//Dismiss dialog
				activity.removeDialog(5);

				PaneView pane = activity.getDrawPane();
				TextShape textHandler = pane.getTextHandler();
				// Empty input behaves like Cancel: the style is applied, and the pane is neither
				// marked unsaved nor redrawn.
				if (inputText.getEditableText().toString() == null || inputText.getEditableText().toString().length() <= 0)
				{
					textHandler.applyStyle((int)inputText.getTextSize(), fontIndex, color, bold, italic, underline, vertical);
					return;
				}

				// Non-empty text marks the pane as having unsaved changes, then the text handler
				// builds a new text shape and the pane is redrawn.
				pane.setSavedFlag(false);
				textHandler.setText((int)inputText.getTextSize(), inputText.getEditableText().toString(), fontIndex, color, bold, italic, underline, vertical);
				pane.invalidate();
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return dialog;

		return alertDialog;
	}

	@Override
	public void onColorSelected(int color)
	{
		// Called after a colour is picked. It uses dialogLayout from createDialog, so it must not
		// run before that method.
		this.color = color;
		ImageButton colorButton = (ImageButton)dialogLayout.findViewById(R.id.text_color);
		colorButton.setImageDrawable(new ColorDrawable(color));
		EditText textInput = (EditText)dialogLayout.findViewById(R.id.input_text);
		textInput.setTextColor(color);
	}
}
