/*
 * Builds the save-as dialog: a plain Dialog below Honeycomb, otherwise an AlertDialog. The path
 * field starts as the app's image directory plus the pane's default PNG name. The quality field is
 * tied to a static value that carries over to later dialogs. OK runs a chain of checks; the first
 * failure shows a toast and keeps the dialog open. Only when every check passes does OK close the
 * dialog, finish the current handler and start SaveImageAsTask with the path and quality.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class SaveAsDialog {
	EditActivity activity;
	int layoutId;
	RelativeLayout dialogView;
	/**
	 * Shared by every instance and kept between openings. The text watcher keeps it in 0 to 100
	 * while the field has text, and -1 marks an empty field.
	 */
	static Integer quality = 100;
	
	SaveAsDialog (EditActivity activity, int layoutId) {
		this.activity = activity;
		this.layoutId = layoutId;
	}
	
	Dialog createDialog() {
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogView = (RelativeLayout) inflater.inflate(layoutId, null);
		AlertDialog alertDialog = null;
		Dialog dialog = null;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			dialog = DialogFactory.createLegacyDialog(activity, dialogView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					EditText edit = ((EditText)dialogView.findViewById(R.id.quality_value));
					// Dismissing the dialog reads the field once more, so an empty field leaves
					// quality at -1.
					quality = (edit.getText().toString() == null ||edit.getText().toString().length()<=0)?-1:Integer.parseInt(edit.getText().toString());
				}
			});
		} else {
			alertDialog = DialogFactory.createAlertDialog(activity, dialogView);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					EditText edit = ((EditText)dialogView.findViewById(R.id.quality_value));
					quality = (edit.getText().toString() == null ||edit.getText().toString().length()<=0)?-1:Integer.parseInt(edit.getText().toString());
				}
			});
		}

		EditText imagePathEdit = (EditText)dialogView.findViewById(R.id.image_path_input);
		String defname = activity.getDrawPane().getDefaultPngFileName();
		imagePathEdit.setText(activity.getApp().getImageDirectory() + "/" + defname);
		final EditText qualityEdit = ((EditText)dialogView.findViewById(R.id.quality_value));
		// A stored -1 shows as a blank field, not as "-1".
		qualityEdit.setText(quality>=0?quality.toString():"");
		qualityEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing "150" clamps quality to 100 and resets the field to "100". That setText
				// fires this watcher again with "100", which stores 100 a second time. Clearing
				// the field stores -1.
				int value = 100;
				String str = s.toString();
				if (str != null && str.length()>0) {
					value = Integer.parseInt(str);
					if (value > 100 || value < 0) {
						value = 100;
						qualityEdit.setText("100");
					}
				}else
					value = -1;
				quality = value;
			}
			
		});
		Button browse = (Button)dialogView.findViewById(R.id.saveas_browse_button);
		browse.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.removeDialog(18);
				activity.showDialog(1);
			}
		});
		Button cancel = (Button)dialogView.findViewById(R.id.saveas_cancel_button);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel, Browse and a successful OK all remove dialog 18.
				activity.removeDialog(18);
			}
		});
		Button ok = (Button)dialogView.findViewById(R.id.saveas_ok_button);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText edit = ((EditText)dialogView.findViewById(R.id.image_path_input));
				String path = PathUtils.removeDuplicateSlashes(edit.getText().toString());
				// This storage check applies only from KitKat on; on older versions any path
				// passes it and reaches the checks below.
				if (!path.startsWith(Environment.getExternalStorageDirectory().toString()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					Toast.makeText(activity, R.string.file_not_allow_edit_string, Toast.LENGTH_SHORT).show();
					return;
				}
				if (quality < 0) {
					Toast.makeText(activity, R.string.quality_input_string, Toast.LENGTH_SHORT).show();
					return;
				}

				// A path already open in the pane is refused, so a save never targets it.
				if (activity.getDrawPane().isOpen(path)) {
					Toast toast = Toast.makeText(activity, R.string.saveas_exist_string, Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				try {
					// Parent directories are created only after the path and its extension both
					// pass, so a rejected path leaves no new folders behind.
					PathUtils.validatePath(path, activity.getStorageRoots());
					checkFormat(path);
					PathUtils.createParentDirs(path);
				} catch (IllegalPathCharException e) {
					Toast toast = Toast.makeText(activity, R.string.rename_image_error_string, Toast.LENGTH_SHORT);
					toast.show();
					return;
				} catch (PathOutsideStorageException e) {
					// The message is the prefix text, then the external storage path, then the
					// postfix text.
					String errMsg = activity.getResources().getString(R.string.path_format_error_string) 
							+ Environment.getExternalStorageDirectory().getAbsolutePath();
					errMsg += activity.getResources().getString(R.string.path_format_error_postfix_string);
					Toast toast = Toast.makeText(activity, errMsg, Toast.LENGTH_SHORT);
					toast.show();
					return;
				} catch (UnknownTypeException e) {
					Toast toast = Toast.makeText(activity, activity.getResources().getString(R.string.file_type_error_string), Toast.LENGTH_SHORT);
					toast.show();
					return;
				} catch (UnwritableTypeException e) {
					Toast toast;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						toast = Toast.makeText(activity, activity.getResources().getString(R.string.file_type_unsupport_string), Toast.LENGTH_SHORT);
					else
						toast = Toast.makeText(activity, activity.getResources().getString(R.string.file_type_unsupport_string_1), Toast.LENGTH_SHORT);
					toast.show();
					return;
				}

				activity.removeDialog(18);

				activity.getDrawPane().notifyHandleFinished(false);

				new SaveImageAsTask(activity.getDrawPane(), path, quality, false).execute("");
			}
		});
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return dialog;
		else 
			return alertDialog;
	}

	// Only jpg, jpeg, png and (from API 17) webp can be written; bmp and gif are recognized but unsupported.
	void checkFormat(String path) throws UnknownTypeException, UnwritableTypeException {
		// An unknown extension is reported as an unknown-type error; known but unwritable ones
		// raise a different exception below.
		if (!path.endsWith(".bmp") && !path.endsWith(".gif") && !path.endsWith(".jpg")
				&& !path.endsWith(".jpeg") && !path.endsWith(".png") && !path.endsWith(".webp")) {
			throw new UnknownTypeException();
		}
		// The extension match is case-sensitive, so "a.PNG" counts as an unknown type. "a.webp" is
		// refused below API 17 and accepted from API 17 on.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) && path.endsWith(".webp"))
			throw new UnwritableTypeException();
		if (path.endsWith(".gif") || path.endsWith(".bmp"))
			throw new UnwritableTypeException();
	}
}
