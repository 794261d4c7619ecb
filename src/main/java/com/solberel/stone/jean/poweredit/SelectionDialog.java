/*
 * Builds a dialog that asks for the width and height of a rectangular selection. The fields start
 * at the last accepted size, or at 80% of the pane's size if there is none. OK needs both fields
 * filled with ints no larger than the pane. It then closes dialog 21 and, only if the current
 * handler is a RectSelectTool, resizes the selection, queues a region redraw and remembers the
 * size. Cancel just closes dialog 21.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

class SelectionDialog {
	private EditActivity activity;
	private int layoutId;
	private RelativeLayout dialogView;
	/**
	 * Static, so the last accepted size is shared by every instance; both stay 0 until a size is
	 * first accepted.
	 */
	private static int savedWidth, savedHeight;
	SelectionDialog (EditActivity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
	}
	
	public Dialog createDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogView = (RelativeLayout) inflater.inflate(layoutId, null);
		AlertDialog alertDialog = null;
		Dialog dialog = null;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = DialogFactory.createLegacyDialog(activity, dialogView);
		} else {
			alertDialog = DialogFactory.createAlertDialog(activity, dialogView);
		}
		
		EditText edit = ((EditText)dialogView.findViewById(R.id.selection_width));
		// A zero or negative saved size falls back to the defaults.
		if (savedWidth <=0 || savedHeight <= 0) {
			// For example, a pane 1080 px wide gives (int)(864.0) = 864.
			edit.setText("" + (int)(activity.getDrawPane().getWidth() * 0.8f));
			edit = ((EditText)dialogView.findViewById(R.id.selection_height));
			edit.setText("" + (int)(activity.getDrawPane().getHeight() * 0.8f));
		} else {
			edit.setText(savedWidth + "");
			edit = ((EditText)dialogView.findViewById(R.id.selection_height));
			edit.setText(savedHeight + "");
		}
		Button cancel = (Button)dialogView.findViewById(R.id.selection_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.removeDialog(21);
			}
		});
				
		Button ok = (Button)dialogView.findViewById(R.id.selection_ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText sizeEdit = ((EditText)dialogView.findViewById(R.id.selection_width));
				
				// An empty width or height field returns with no message and leaves the dialog
				// open.
				if (sizeEdit.getEditableText().toString() == null) return;
				if (sizeEdit.getEditableText().toString().length()==0) return;
				sizeEdit = ((EditText)dialogView.findViewById(R.id.selection_height));
				if (sizeEdit.getEditableText().toString() == null) return;
				if (sizeEdit.getEditableText().toString().length()==0) return;
			    // Like an empty field, text that is no int (not a number, or too large) leaves the
			    // dialog open.
			    int width, height;
			    try {
			    	width = Integer.parseInt(((EditText)dialogView.findViewById(R.id.selection_width)).getEditableText().toString());
			    	height = Integer.parseInt(((EditText)dialogView.findViewById(R.id.selection_height)).getEditableText().toString());
			    } catch (NumberFormatException e) {
			    	return;
			    }
			    // Width is checked first, so when both are too large only the width toast shows.
			    if ((width > activity.getDrawPane().getWidth()) || (height > activity.getDrawPane().getHeight())) {
			    	if (width > activity.getDrawPane().getWidth()) {
			    		Toast.makeText(activity, activity.getResources().getText(R.string.selection_width_max_string) + " "
			    				+ activity.getDrawPane().getWidth(), Toast.LENGTH_SHORT).show();
			    		return;
			    	} else if (height > activity.getDrawPane().getHeight()) {
			    		Toast.makeText(activity,activity.getResources().getText(R.string.selection_height_max_string) + " " 
			    				+ activity.getDrawPane().getHeight(), Toast.LENGTH_SHORT).show();
			    		return;
			    	}
			    }

				activity.removeDialog(21);
				// The size is applied and saved only for a RectSelectTool; with any other handler
				// the dialog closes and nothing changes.
				if (activity.getDrawPane().getCurrentHandler() instanceof RectSelectTool) {
					activity.getDrawPane().getCurrentHandler().setSize(width, height);
					activity.getDrawPane().queueRefresh(TouchAction.DRAW_REGION_BY_NUMBER);
					activity.getDrawPane().invalidate();
					savedWidth = width;
					savedHeight = height;
				}
			}
		});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return dialog;
		else 
			return alertDialog;
	}
}
