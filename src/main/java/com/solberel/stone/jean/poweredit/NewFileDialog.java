/*
 * Builds and drives the dialog for creating a new image from a file name plus a width and a
 * height. Width and height text live in static fields, so they carry across instances until
 * resetSavedSize clears them. The constructor seeds them from the pane's valid bitmap size only
 * while they are null. On OK the name is validated first, then the path, the open state, whether
 * the file exists, and the size are checked in turn. Any failure shows a toast and stops, and
 * success removes the dialog and passes the path and parsed size to the FileCreatedListener.
 * createDialog must run before updatePathHint, because the hint reads the inflated view.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

class NewFileDialog
{
	/**
	 * Called only after every OK check passes, with the full path and the pixel sizes parsed from
	 * the fields.
	 */
	public interface FileCreatedListener
	{
		void onFileCreated(String filePath, int width, int height);
	}
	
	private FileCreatedListener listener;

	private final EditActivity activity;
	private int layoutId;
	private LinearLayout dialogView;
	private String fileName;
	/**
	 * These are static so the last typed sizes outlive this object. Text watchers keep them
	 * current while typing, and dismiss listeners store them again on close.
	 */
	private static String savedWidth;
	private static String savedHeight;
	
    // 文件名包含非法字符
    private final String illegalChars = "[]=;+,/'|\\?*<\":>";

	public NewFileDialog(EditActivity activity, int layoutId)
	{
		this.activity = activity;
		this.layoutId = layoutId;
		int sizes[] = activity.getDrawPane().getValidBitmapSize();
        // Only the first construction after a reset takes its sizes from the pane, and later ones
        // keep whatever the user last typed. The file name, by contrast, is reset to the pane's
        // default on every construction.
        if (savedWidth == null)
		    savedWidth = Integer.toString(sizes[0]);
	    if (savedHeight == null)
		    savedHeight = Integer.toString(sizes[1]);
	    fileName = activity.getDrawPane().getDefaultFileName();
	}
	
	static void resetSavedSize()
	{
		savedWidth = null;
		savedHeight = null;
	}
	
	void setListener(FileCreatedListener listener)
	{
	    this.listener = listener;
	}
	
    /**
     * Scans the name once. Any character from illegalChars throws at once, and dots are counted
     * with the position of the last one kept. Exactly one dot, neither first nor last, is then
     * required. The text from that dot on must match .png, .jpg or .jpeg exactly and
     * case-sensitively, or .webp on API 17 and later. For example, "a.b.png" gives
     * MultiDotsException, ".png" gives EmptyNameException, "pic." gives EmptyExtensionException
     * and "pic.PNG" gives UnsupportedExtensionException.
     */
    void validateFileName(String str)
        throws IllegalCharException, MultiDotsException,
        EmptyExtensionException, EmptyNameException, UnsupportedExtensionException
    {
        int i, cnt = 0, index = -1;
        for (i = 0; i < str.length(); i++)
        {
            // Each character is tested as a one-character sequence against the set, which does not
            // contain '.', so "a/b.png" fails here before the dots matter.
            if (illegalChars.contains(str.subSequence(i, i + 1)))
                throw new IllegalCharException();

			if (str.charAt(i) == '.')
			{
				cnt++;
				index = i;
			}
		}

        if (cnt == 0)
            throw new EmptyExtensionException();

        if (cnt > 1)
            throw new MultiDotsException();

        if (cnt == 1)
        {
            if (index == 0)
                throw new EmptyNameException();

            if (index == str.length() - 1)
                throw new EmptyExtensionException();
        }

        // Because index points at the dot, the extension includes it, as in ".jpg".
        String ext = str.substring(index);
        if (ext.equals(".png") || ext.equals(".jpg") || ext.equals(".jpeg") || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
            ext.equals(".webp")))
            return;

        throw new UnsupportedExtensionException();
    }

	Dialog createDialog()
	{
		LayoutInflater inflater = activity.getLayoutInflater();
		dialogView = (LinearLayout) inflater.inflate(layoutId, null);
		Dialog dialog = null;
		AlertDialog alertDialog = null;

		// Below Honeycomb a legacy Dialog is built, and otherwise an AlertDialog is built. Both
		// get the same dismiss listener, and the matching one is returned at the end.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		{
			dialog = DialogFactory.createLegacyDialog(activity, dialogView);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					// On dismiss, the final field text is copied into the static sizes so it is
					// shown the next time.
					EditText wText = (EditText) dialogView.findViewById(R.id.bitmap_width);
				    savedWidth = wText.getText().toString();
					EditText hText = (EditText) dialogView.findViewById(R.id.bitmap_height);
					savedHeight = hText.getText().toString();
				}});
		}
		else
		{
			alertDialog = DialogFactory.createAlertDialog(activity, dialogView);
			alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					EditText wText = (EditText) dialogView.findViewById(R.id.bitmap_width);
				    savedWidth = wText.getText().toString();
					EditText hText = (EditText) dialogView.findViewById(R.id.bitmap_height);
					savedHeight = hText.getText().toString();
				}});
		}
			
		EditText wText = (EditText) dialogView.findViewById(R.id.bitmap_width);
		wText.setText(savedWidth);
		// The three watchers keep the saved sizes and fileName in step with each edit.
		wText.addTextChangedListener(new TextWatcher()
		{
			   public void afterTextChanged(Editable s)
			   {
			       savedWidth = s.toString();
			   }
			   public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
			   public final void onTextChanged(CharSequence s, int start, int before, int count){}
			});

		EditText hText = (EditText) dialogView.findViewById(R.id.bitmap_height);
		hText.setText(savedHeight);
		hText.addTextChangedListener(new TextWatcher()
		{
			   public void afterTextChanged(Editable s)
			   {
			       savedHeight = s.toString();
			   }
			   public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
			   public final void onTextChanged(CharSequence s, int start, int before, int count){}
			});
		
		EditText nameText = (EditText) dialogView.findViewById(R.id.new_file_name);
		nameText.setText(fileName);
		nameText.addTextChangedListener(new TextWatcher()
		{
			   public void afterTextChanged(Editable s)
			   {
			       fileName = s.toString();
			   }
			   public final void beforeTextChanged(CharSequence s, int start, int count, int after){}
			   public final void onTextChanged(CharSequence s, int start, int before, int count){}
			});
		
		// This call needs dialogView, which was assigned just above.
		updatePathHint();
		
		Button button = (Button) dialogView.findViewById(R.id.browse_Path_button);

		// The handler reacts to the browse button gaining focus rather than to a click, and it
		// swaps dialog 3 for dialog 1.
		button.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{
            @Override
			public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                	activity.removeDialog(3);
                	activity.showDialog(1);
                }
            }
		});
		
		button = (Button) dialogView.findViewById(R.id.new_cancel_button);
		button.setOnClickListener(new View.OnClickListener()
		{
            @Override
			public void onClick(View v)
            {
        		activity.removeDialog(3);
            }
		});

		button = (Button) dialogView.findViewById(R.id.new_ok_button);
		button.setOnClickListener(new View.OnClickListener()
		{
            @Override
			public void onClick(View v)
            {
            	// The name is read from the field here rather than from fileName, so the validated
            	// text is exactly what was typed.
            	EditText nameTxt = (EditText) dialogView.findViewById(R.id.new_file_name);
            	String msgStr = null;
            	try
            	{
            		validateFileName(nameTxt.getText().toString());
            	}
            	catch (EmptyExtensionException e)
				{
					msgStr = activity.getString(R.string.extension_emtpy);
				}
				catch (EmptyNameException e)
				{
					msgStr = activity.getString(R.string.file_name_empty);
				}
				catch (MultiDotsException e)
				{
					msgStr = activity.getString(R.string.multi_dots_error);
				}
				catch (UnsupportedExtensionException e)
				{
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
						msgStr = activity.getString(R.string.type_not_support);
					else
						msgStr = activity.getString(R.string.type_not_support_1);
				}
				catch (IllegalCharException e)
				{
					msgStr = activity.getString(R.string.illeagal_char);
				}
            	finally
            	{
            		// Returning inside finally means that any validation failure toasts its
            		// message, removes and reshows dialog 3, and skips every later check.
            		if (msgStr != null)
            		{
    				    Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
    					activity.removeDialog(3);
    					activity.showDialog(3);
    					return;
            		}
            	}
            	
            	// The path is the image directory plus "/" plus the raw name, with no further
            	// normalising.
            	String filePath = activity.getApp().getImageDirectory().toString() +
            		"/" + nameTxt.getText().toString();
        		// On KitKat and later, a path is accepted only if it starts with the external
        		// storage root's path string.
        		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !filePath.startsWith(Environment.getExternalStorageDirectory().toString()))
        		{
				    Toast.makeText(activity, R.string.file_not_allow_edit_string, Toast.LENGTH_SHORT).show();
            		return;
        		}            			
            	
        		// An already open path is rejected before the disk is checked for an existing
        		// file.
        		if (activity.getDrawPane().isOpen(filePath))
        		{
				    Toast.makeText(activity, R.string.file_already_open, Toast.LENGTH_SHORT).show();
            		return;        			
        		}
        		
        		File file = new File(filePath);
        		if (file.exists())
        		{
				    Toast.makeText(activity, R.string.file_already_exists_on_sdcard, Toast.LENGTH_SHORT).show();
            		return;        			        			
        		}
            	
                EditText widthEdit = (EditText) dialogView.findViewById(R.id.bitmap_width);
                EditText heightEdit = (EditText) dialogView.findViewById(R.id.bitmap_height);

                int width, height;
                try
                {
                    // checkSize signals a bad width or a bad height with its own exception. The
                    // message then gets the maximum size appended as width*height from the
                    // activity.
                    activity.getDrawPane().checkSize(widthEdit.getText().toString(), heightEdit.getText().toString());
                }
                catch (InvalidWidthException e)
                {
                	msgStr = activity.getString(R.string.width_invalid);
					msgStr += activity.getString(R.string.file_max_size) + activity.getMaxWidth() +
						"*" + activity.getMaxHeight();
                }
                catch (InvalidHeightException e)
                {
                	msgStr = activity.getString(R.string.height_invalid);
					msgStr += activity.getString(R.string.file_max_size) + activity.getMaxWidth() +
						"*" + activity.getMaxHeight();
                }
                finally
                {
                	// msgStr can only be non-null here if checkSize failed, since a validation
                	// failure already returned. So the success path below runs only when both
                	// checks pass.
                	if (msgStr != null)
                	{
        			    Toast.makeText(activity, msgStr, Toast.LENGTH_LONG).show();
        				activity.removeDialog(3);
        				activity.showDialog(3);
                		return;
                	}
					
    				activity.removeDialog(3);
    				// The pane's current handler is told to finish without saving before the new
    				// file is created.
    				activity.getDrawPane().notifyHandleFinished(false);
    				width = Integer.parseInt(widthEdit.getText().toString());
                    height = Integer.parseInt(heightEdit.getText().toString());
                    if (listener != null)
                    {
                    	listener.onFileCreated(filePath, width, height);
                    	// The scroll hint is shown only when a listener exists and one of the
                    	// sizes is larger than the pane's view.
                    	if (width > activity.getDrawPane().getViewWidth() || height > 
                    		activity.getDrawPane().getViewHeight())
    					    Toast.makeText(activity, R.string.bitmap_scroll_prompt, Toast.LENGTH_LONG).show();                    		
                    }
                }
            }
        });
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
		    return dialog;
		else
			return alertDialog;
	}
	
	/**
	 * Shows the hint string, a space, and the app's current image directory. It must be called
	 * after createDialog has inflated dialogView.
	 */
	void updatePathHint()
	{
		TextView txt = (TextView)dialogView.findViewById(R.id.file_store_path);
		txt.setText(activity.getString(R.string.current_path_hint_string) + " " +
			activity.getApp().getImageDirectory());
	}
}
