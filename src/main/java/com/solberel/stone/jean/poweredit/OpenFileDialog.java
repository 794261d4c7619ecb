/*
 * Shows a dialog that confirms opening a given file path and lets the user pick how the bitmap is
 * scaled when loaded. The chosen option index and its scale mode are static, so the choice carries
 * over to later dialogs. Tapping the size row opens a StylePickerDialog, which reports the pick
 * back through onValueChanged. OK removes dialog 2 and passes the path and mode to the pane's
 * openFile.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class OpenFileDialog implements ValueListener
{
	private EditActivity activity;
	private int layoutId;
	private RelativeLayout dialogView;
	private String filePath;
	/**
	 * This static pair is kept in step by onValueChanged: index 0 maps to FIT_SCREEN and index 1
	 * to MAX_SIZE.
	 */
	private static BitmapLoadTask.ScaleMode sizeMode = BitmapLoadTask.ScaleMode.FIT_SCREEN;
	private static int selectedSizeOption = 0;
	private String[] sizeOptions;
	private Integer[] sizeIcons;
	
	OpenFileDialog(EditActivity activity, int layoutId, String filePath)
	{
		this.activity = activity;
		this.layoutId = layoutId;
		this.filePath = filePath;		
	}
	
	Dialog createDialog()
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogView = (RelativeLayout) inflater.inflate(layoutId, null);

		Dialog dialog = null;
		AlertDialog alertDialog = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			dialog = DialogFactory.createLegacyDialog(activity, dialogView);
		else
			alertDialog = DialogFactory.createAlertDialog(activity, dialogView);
		
		RelativeLayout sizeSetupLayout = (RelativeLayout) dialogView.findViewById(R.id.open_file_size_setup);
		final TextView descText = (TextView) dialogView.findViewById(R.id.open_size_option);
		sizeOptions = activity.getResources().getStringArray(R.array.file_size_option);
		// selectedSizeOption indexes the option array directly, so it must stay below the array's
		// length.
		descText.setText(sizeOptions[selectedSizeOption]);

		sizeSetupLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sizeOptions = activity.getResources().getStringArray(R.array.file_size_option);
		
				// Every entry gets the not_selected icon except the current index, which gets
				// dot_icon, to mark the active choice.
				sizeIcons = new Integer[sizeOptions.length];
				for (int i = 0; i < sizeIcons.length; i++)
					sizeIcons[i] = R.drawable.not_selected;
				sizeIcons[selectedSizeOption] = R.drawable.dot_icon;
				TextView optionText = (TextView) dialogView.findViewById(R.id.open_size_option);
				StylePickerDialog picker = new StylePickerDialog(activity, selectedSizeOption, optionText, sizeOptions, sizeIcons);
				picker.setValueListener(OpenFileDialog.this);
				// On large screens the picker is anchored to the preview image, and otherwise to
				// the option text.
				if (activity.isLargeScreen())
				{
					ImageView previewImage = (ImageView) dialogView.findViewById(R.id.open_pre_image);
					picker.showAt(previewImage);
				}
				else
					picker.showAt(descText);
			}
		});
			
		TextView pathView = (TextView) dialogView.findViewById(R.id.file_path_view);
		pathView.setText(filePath);
		
		Button okButton = (Button) dialogView.findViewById(R.id.open_ok_button);
		okButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.removeDialog(2);
				activity.getDrawPane().openFile(filePath, sizeMode);
			}
		});
		
		Button cancelButton = (Button) dialogView.findViewById(R.id.open_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.removeDialog(2);
			}
		});
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		    return dialog;
		else
			return alertDialog;
	}
	
	@Override
	public void onValueChanged(int newValue)
	{
		selectedSizeOption = newValue;
		// Values other than 0 or 1 still update the index but leave sizeMode unchanged.
		switch (newValue)
		{
		case 0:
			sizeMode = BitmapLoadTask.ScaleMode.FIT_SCREEN;
			break;
			
		case 1:
			sizeMode = BitmapLoadTask.ScaleMode.MAX_SIZE;
			break;
		}
	}
}
