package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

/**
 * Builds the window of a dialog around an inflated layout. The dialog is only built, not shown:
 * it is returned from onCreateDialog and the activity shows it.
 */
class DialogFactory
{
	/**
	 * The plain form used below API 11: a title-less Dialog holding the layout.
	 */
	static Dialog createLegacyDialog(Activity owner, View content)
	{
		Dialog dialog = new Dialog(owner);

		// Must come before setContentView; requesting a window feature after content is added
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(content);
		return dialog;
	}

	static AlertDialog createAlertDialog(Activity owner, View content)
	{
		// create() builds the dialog without showing it.
		AlertDialog dialog = new AlertDialog.Builder(owner).create();

		// The zero spacing removes the default padding around the custom view.
		dialog.setView(content, 0, 0, 0, 0);
		// Installing the window's decor now, as setContentView does for the plain form, lets the
		// size that onPrepareDialog sets hold on the first show too.
		dialog.getWindow().getDecorView();
		return dialog;
	}
}
