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

/**
 * Dialog that confirms opening a file and lets the user choose a scale mode. The choice is static,
 * so it carries over to later dialogs.
 */
class OpenFileDialog implements ValueListener
{
	private EditActivity activity;
	private int layoutId;
	private RelativeLayout dialogView;
	private String filePath;
	private static BitmapLoadTask.ScaleMode sizeMode = BitmapLoadTask.ScaleMode.FIT_SCREEN;
	private static int selectedSizeOption = 0;
	private String[] sizeOptions;
	private Integer[] sizeIcons;
	
	OpenFileDialog(EditActivity tactivity, int tlayoutId, String tfilePath)
	{
		activity = tactivity;
		layoutId = tlayoutId;
		filePath = tfilePath;		
	}
	
	Dialog createDialog()
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogView = (RelativeLayout) inflater.inflate(layoutId, null);

		Dialog dialog = null;
		AlertDialog d = null;

		if (Build.VERSION.SDK_INT < 11)
			dialog = DialogFactory.createLegacyDialog(activity, dialogView);
		else
			d = DialogFactory.createAlertDialog(activity, dialogView);
		
		RelativeLayout tmpLayout = (RelativeLayout) dialogView.findViewById(R.id.open_file_size_setup);
		final TextView descText = (TextView) dialogView.findViewById(R.id.open_size_option);
		sizeOptions = activity.getResources().getStringArray(R.array.file_size_option);
		// selectedSizeOption indexes the file_size_option array, so it must stay in range for that
		// array.
		descText.setText(sizeOptions[selectedSizeOption]);

		tmpLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				sizeOptions = activity.getResources().getStringArray(R.array.file_size_option);
		
				sizeIcons = new Integer[sizeOptions.length];
				for (int i = 0; i < sizeIcons.length; i++)
					sizeIcons[i] = R.drawable.not_selected;
				// Only the current option gets the dot icon; every other option shows as not
				// selected.
				sizeIcons[selectedSizeOption] = R.drawable.dot_icon;
				TextView tmpTv = (TextView) dialogView.findViewById(R.id.open_size_option);
				StylePickerDialog sd = new StylePickerDialog(activity, selectedSizeOption, tmpTv, sizeOptions, sizeIcons);
				sd.setValueListener(OpenFileDialog.this);
				// On a large screen the picker is anchored to the preview image; otherwise it is
				// anchored to the option text.
				if (activity.isLargeScreen())
				{
					ImageView tmpImg = (ImageView) dialogView.findViewById(R.id.open_pre_image);
					sd.showAt(tmpImg);
				}
				else
					sd.showAt(descText);
			}
		});
			
		TextView pathView = (TextView) dialogView.findViewById(R.id.file_path_view);
		pathView.setText(filePath);
		
		Button tmpBtn = (Button) dialogView.findViewById(R.id.open_ok_button);
		tmpBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.removeDialog(2);
				activity.getDrawPane().openFile(filePath, sizeMode);
			}
		});
		
		tmpBtn = (Button) dialogView.findViewById(R.id.open_cancel_button);
		tmpBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.removeDialog(2);
			}
		});
        if (Build.VERSION.SDK_INT < 11)
		    return dialog;
		else
			return d;
	}
	
	@Override
	public void onValueChanged(int newValue)
	{
		// The index is stored even when it is neither 0 nor 1, in which case the previous sizeMode
		// is kept.
		selectedSizeOption = newValue;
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
