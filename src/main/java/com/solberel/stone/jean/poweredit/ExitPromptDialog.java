/*
 * Builds dialog 17, the prompt to leave the editor, from the layout id given at construction.
 * createDialog inflates the layout, wraps it in a plain Dialog below API 11 or an AlertDialog
 * otherwise, sets the prompt text and wires the two buttons. Both buttons remove dialog 17 from
 * the host, so the next showDialog builds it afresh.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**
 * Asks whether to leave the editor when every image is saved; it is dialog 17.
 */
class ExitPromptDialog
{
	private EditActivity host;

	private View dialogLayout;

	private int layoutId;

	ExitPromptDialog(EditActivity host, int layoutId)
	{
		this.host = host;
		this.layoutId = layoutId;
	}

	Dialog createDialog()
	{
		AlertDialog alertDialog = null;
		Dialog legacyDialog = null;

		// The layout is inflated before the window is built because both factory methods take this
		// view as the content; each call replaces the field.
		dialogLayout = host.getLayoutInflater().inflate(layoutId, null);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyDialog = DialogFactory.createLegacyDialog(host, dialogLayout);
		else
			alertDialog = DialogFactory.createAlertDialog(host, dialogLayout);

		((TextView) dialogLayout.findViewById(R.id.exit_prompt)).setText(R.string.exit_app_string);

		Button cancel = (Button) dialogLayout.findViewById(R.id.exit_cancel_button);

		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				host.removeDialog(17);
			}

		});

		Button ok = (Button) dialogLayout.findViewById(R.id.exit_ok_button);

		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				host.removeDialog(17);
				// Releases the editor's resources and finishes the activity, as the end of the
				// quit prompt does.
				host.releaseResources();
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return legacyDialog;
		else
			return alertDialog;
	}
}
