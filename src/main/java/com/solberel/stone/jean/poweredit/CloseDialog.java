/*
 * Asks whether to save the pane's active image before closing it, and shows that image's path in
 * the prompt. createDialog picks a legacy or alert dialog by API level and wires three buttons.
 * Cancel only removes dialog 16. Save-and-close removes it and runs a SaveImageTask with the
 * argument "close". Close-without-save removes it and closes the active image's info in the draw
 * pane.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

class CloseDialog
{
	private EditActivity host;
	
	private RelativeLayout dialogLayout;
	
	private int layoutId;
	
	CloseDialog(EditActivity host, int layoutId)
	{
		this.host = host;
		this.layoutId = layoutId;
	}
	
	Dialog createDialog()
	{
		AlertDialog alertDialog = null;
		Dialog legacyDialog = null;
        
		dialogLayout = (RelativeLayout) host.getLayoutInflater().inflate(
				layoutId, null);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyDialog = DialogFactory.createLegacyDialog(host, dialogLayout);
		else
			alertDialog = DialogFactory.createAlertDialog(host, dialogLayout);
		
		TextView prompt;
		String promptString;
		Bitmap image;
		
		prompt = (TextView) dialogLayout.findViewById(R.id.close_prompt_label);
		// The layout's own prompt text is the prefix; a fresh layout is inflated on each
		// createDialog call, so the path is never appended twice.
		promptString = prompt.getText().toString();
		image = host.getDrawPane().getActiveImage();
		promptString += host.getDrawPane().findInfoByBitmap(image).getPath();
		prompt.setText(promptString);
		
		Button cancel = (Button) dialogLayout.findViewById(R.id.close_cancel_button);

		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				host.removeDialog(16);
			}

		});
		
		Button saveAndClose = (Button) dialogLayout.findViewById(R.id.close_save_button);
		
		saveAndClose.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				PaneView drawPane;
				
				host.removeDialog(16);
				drawPane = host.getDrawPane();
				// The dialog is removed before the save task starts, so it is gone while the task
				// runs.
				new SaveImageTask(drawPane).execute("close");
			}	
		});
		
		Button close = (Button) dialogLayout.findViewById(R.id.close_not_save_button);
        
		close.setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						PaneView drawPane;
						
						host.removeDialog(16);
						drawPane = host.getDrawPane();
						// The active image is looked up again at click time, not taken from when
						// the dialog was built.
						drawPane.closeImage(drawPane.findInfoByBitmap(drawPane.getActiveImage()));
					}
					
				});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return legacyDialog;
		else
			return alertDialog;
	}
}
