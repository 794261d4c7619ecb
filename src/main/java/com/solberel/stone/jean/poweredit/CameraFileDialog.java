/*
 * Asks for a file name, checks it, and then starts the camera so that it writes the photo into the
 * app's image directory under that name. createDialog inflates the layout and wires its parts: a
 * text watcher that copies each edit into fileName, a browse button, cancel and ok buttons, and a
 * size-option row. The ok handler runs validateFileName on the typed text and refuses paths
 * already open in the draw pane. It then records the target path with the app and launches
 * ACTION_IMAGE_CAPTURE with request code 0. The size picker reports back through onValueChanged,
 * which updates the static sizeOptionIndex and sizeMode, so later instances keep the choice and
 * getSizeMode can read it.
 */
package com.solberel.stone.jean.poweredit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

class CameraFileDialog implements ValueListener
{
	/**
	 * Any one of these characters anywhere in the name makes validation throw IllegalCharException.
	 */
	private final String INVALID_CHARS = "[]=;+,/'|\\?*<\":>";

	/**
	 * Set only by createDialog; the listeners and updatePathLabel read it, so updatePathLabel must
	 * not run before createDialog.
	 */
	private LinearLayout dialogLayout;

	private EditActivity host;

	/**
	 * Seeded from the draw pane's default camera name and overwritten on every edit, so it holds
	 * the text to prefill; the ok handler validates the edit box's text, not this field.
	 */
	private String fileName;

	private int layoutId;

	/**
	 * Static, starting at 0, and used to index the file_size_option array, so every dialog
	 * instance shows the last option picked.
	 */
	static private int sizeOptionIndex;

	/**
	 * Starts as FIT_SCREEN, which matches the default option index 0.
	 */
	private static BitmapLoadTask.ScaleMode sizeMode = BitmapLoadTask.ScaleMode.FIT_SCREEN;

	private String[] sizeOptions;

	private Integer[] sizeIcons;

	static BitmapLoadTask.ScaleMode getSizeMode()
	{
		return sizeMode;
	}

	CameraFileDialog(EditActivity host, int layoutId)
	{
		this.host = host;
		this.layoutId = layoutId;
		fileName = host.getDrawPane().getDefaultCameraFileName();
	}

	@Override
	public void onValueChanged(int index)
	{
		sizeOptionIndex = index;
		BitmapLoadTask.ScaleMode mode;

		switch (index)
		{
		case 0:
			mode = BitmapLoadTask.ScaleMode.FIT_SCREEN;
			break;
		case 1:
			mode = BitmapLoadTask.ScaleMode.MAX_SIZE;
			break;
		default:
			return;
		}

		sizeMode = mode;
	}

	/**
	 * One pass throws on the first illegal character, counts dots and keeps the last dot's
	 * position; then exactly one dot is required, not first and not last, and the extension
	 * including its dot must match case-sensitively. For example "photo.jpg" gives dots 1 and pos
	 * 5, and ".jpg" passes; "a.b.png" throws MultiDotsException, ".png" EmptyNameException,
	 * "photo." and the empty string EmptyExtensionException, "photo.PNG"
	 * UnsupportedExtensionException.
	 */
	void validateFileName(String fileName) throws IllegalCharException,
			MultiDotsException, EmptyExtensionException, EmptyNameException,
			UnsupportedExtensionException
	{
		int dots = 0;
		int pos = -1;
		char ch;

		for (int i = 0; i < fileName.length(); ++i)
		{
			// The illegal-character test comes before any dot rule, so "a/b.png" fails with
			// IllegalCharException, not an extension error.
			if (INVALID_CHARS.contains(fileName.subSequence(i, i + 1)))
				throw new IllegalCharException();
			else
			{
				ch = fileName.charAt(i);
				if (ch == '.')
				{
					++dots;
					pos = i;
				}
			}

		}

		if (dots == 0)
			throw new EmptyExtensionException();
		else if (dots > 1)
			throw new MultiDotsException();
		else
		{
			if (dots == 1 && pos == 0)
				throw new EmptyNameException();
			else if (dots == 1 && pos == fileName.length() - 1)
				throw new EmptyExtensionException();
		}

		if (!fileName.substring(pos).equals(".png") &&
				!fileName.substring(pos).equals(".jpg") &&
				!fileName.substring(pos).equals(".jpeg"))
		{
			// ".webp" is accepted only from JELLY_BEAN_MR1 on; below that it falls through to
			// UnsupportedExtensionException.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
					fileName.substring(pos).equals(".webp"))
				return;
			else
				throw new UnsupportedExtensionException();
		}
	}

	/**
	 * Builds a legacy dialog below Honeycomb and an alert dialog otherwise, both around the same
	 * inflated layout, and returns whichever one the same API test selected.
	 */
	Dialog createDialog()
	{
		AlertDialog alertDialog = null;
		Dialog legacyDialog = null;
        
		dialogLayout = (LinearLayout) host.getLayoutInflater().inflate(
				layoutId, null);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyDialog = DialogFactory.createLegacyDialog(host, dialogLayout);
		else
			alertDialog = DialogFactory.createAlertDialog(host, dialogLayout);

		EditText fileNameEdit = (EditText) dialogLayout
				.findViewById(R.id.new_file_name);

		fileNameEdit.setText(fileName);

		fileNameEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				fileName = s.toString();
			}

			@Override
			public final void beforeTextChanged(CharSequence s, int start,
					int count, int after)
			{
			}

			@Override
			public final void onTextChanged(CharSequence s, int start,
					int before, int count)
			{
			}

		});
		
		updatePathLabel();

		Button browsePath = (Button) dialogLayout
				.findViewById(R.id.browse_Path_button);

		// Reacts to the button gaining focus rather than to a click, closing dialog 13 before
		// showing dialog 1.
		browsePath.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (hasFocus)
				{
					// Close this dialog and open the directory browser
					// dialog.
					host.removeDialog(13);
					host.showDialog(1);
				}
			}

		});

		Button cancel = (Button) dialogLayout.findViewById(R.id.new_cancel_button);

		cancel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				host.removeDialog(13);
			}

		});
		
		Button ok = (Button) dialogLayout.findViewById(R.id.new_ok_button);

		ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent;
				EditText fileNameEdit;
				String imagePath;
				
				// The target path is the app's image directory plus "/" and the typed name.
				imagePath = host.getApp().getImageDirectory().toString().concat("/");
				fileNameEdit = (EditText) dialogLayout.findViewById(R.id.new_file_name);
				
				// Each exception type maps to its own localized toast string; the catch blocks
				// return, so the camera is launched only when validation passes.
				try
				{
					validateFileName(fileNameEdit.getText().toString());
				}
				catch (EmptyExtensionException e)
				{
					String extEmpty = host.getString(R.string.extension_emtpy);
			         
		            if (extEmpty != null)
				    {
				    	Toast.makeText(host, extEmpty, Toast.LENGTH_SHORT).show();
	                    // Every validation failure shows a toast, then removes and reshows dialog
	                    // 13, and returns without starting the camera.
	                    host.removeDialog(13);
					    host.showDialog(13);
				    }
	            	return;
				}
				catch (EmptyNameException e)
				{
					String nameEmpty = host.getString(R.string.file_name_empty);
				         
			        if (nameEmpty != null)
					{
						Toast.makeText(host, nameEmpty, Toast.LENGTH_SHORT).show();
						host.removeDialog(13);
					    host.showDialog(13);
					}
			        return;
				}
				catch (MultiDotsException e)
				{
					String multiDots = host.getString(R.string.multi_dots_error);
	
		            if (multiDots != null)
					{
						Toast.makeText(host, multiDots, Toast.LENGTH_SHORT).show();
						host.removeDialog(13);
					    host.showDialog(13);
					}
		            return;
				}
				catch (UnsupportedExtensionException e)
				{
					String notSupport;

					// Picks the message by the same API level that decides in validateFileName
					// whether ".webp" is allowed.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						notSupport = host.getString(R.string.type_not_support);
					else
						notSupport = host.getString(R.string.type_not_support_1);

					if (notSupport != null)
					{
						Toast.makeText(host, notSupport, Toast.LENGTH_SHORT).show();
						host.removeDialog(13);
						host.showDialog(13);
					}
					return;
				}
				catch (IllegalCharException e)
				{
					String illegal = host.getString(R.string.illeagal_char);

					if (illegal != null)
					{
						Toast.makeText(host, illegal, Toast.LENGTH_SHORT).show();
						host.removeDialog(13);
						host.showDialog(13);
					}
					return;
				}
				
				imagePath = imagePath.concat(fileNameEdit.getText().toString());
				// A path already open in the draw pane stops here with a toast, and dialog 13
				// stays up so the name can be changed.
				if (host.getDrawPane().isOpen(imagePath))
				{
					Toast.makeText(host, R.string.file_already_open,
								   Toast.LENGTH_SHORT).show();
					return;
				}
				intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);

				// EXTRA_OUTPUT gives the camera app a file URI for the target path, so the capture
				// is written to that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(imagePath)));

				// The path is stored on the app object before the camera activity starts.
				host.getApp().setCameraImagePath(imagePath);
				host.startActivityForResult(intent,
						0);

				// The dialog is removed only after the capture intent has been sent.
				host.removeDialog(13);
			}
		});
		
		RelativeLayout selectLayout;
		TextView selectText;
			
		selectLayout = (RelativeLayout) dialogLayout.findViewById(R.id.camera_file_size_setup);
		selectText = (TextView) dialogLayout.findViewById(R.id.camera_size_option);
		
	    sizeOptions = host.getResources().getStringArray(R.array.file_size_option);
		// The row label shows the stored option, so sizeOptionIndex has to stay within the string
		// array's bounds.
		selectText.setText(sizeOptions[sizeOptionIndex]);
						
		selectLayout.setOnClickListener(
				new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						int i;
						TextView selectText;
				        StylePickerDialog stylePicker;

						sizeOptions = host.getResources().getStringArray(R.array.file_size_option);
						// Every option gets the not_selected icon, and then only the current index
						// is switched to dot_icon, which marks the active choice.
						sizeIcons = new Integer[sizeOptions.length];
						
						for (i = 0; i < sizeIcons.length; ++i)
							sizeIcons[i] = R.drawable.not_selected;
						
						sizeIcons[sizeOptionIndex] = R.drawable.dot_icon;

						selectText = (TextView) dialogLayout
								.findViewById(R.id.camera_size_option);

						stylePicker = new StylePickerDialog(host,
                                sizeOptionIndex, selectText, sizeOptions, sizeIcons);
						// The picker's selection comes back through onValueChanged, which updates
						// the shared index and mode.
						stylePicker.setValueListener(CameraFileDialog.this);

						// On large screens the picker is anchored to the preview image; otherwise
						// it is anchored to the tapped row.
						View targetView = host.isLargeScreen() ? dialogLayout.findViewById(R.id.camera_pre_image) : v;
						stylePicker.showAt(targetView);
					}

				});

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return legacyDialog;
		else
			return alertDialog;
	}

	/**
	 * Shows the hint string, a space, and the app's image directory; it needs dialogLayout from
	 * createDialog.
	 */
	void updatePathLabel()
	{
		TextView pathLabel;

		pathLabel = (TextView) dialogLayout.findViewById(R.id.file_store_path);
		pathLabel.setText(host.getString(R.string.current_path_hint_string) +
        				 " " + host.getApp().getImageDirectory());
	}

}
