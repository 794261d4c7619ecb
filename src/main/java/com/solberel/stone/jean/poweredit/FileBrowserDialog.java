package com.solberel.stone.jean.poweredit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The Class FileBrowserDialog.
 */
public class FileBrowserDialog {
	
	/** The items. */
	private String[] items;
	
	/** The icons. */
	private Integer[] icons;
	
	/** The adapter. */
	private ArrayAdapter<String> adapter;
	
	/** The current dir. */
	private File currentDir;
	
	/** The content view. */
	private RelativeLayout contentView;
	
	/** The parent entry. */
	private String parentEntry;
	
	/** The owner activity. */
	private final Activity activity;
	
	/** The layout id, the remove dialog id and the show dialog id. */
	private int layoutId, removeDialogId, showDialogId;
	
	/** The callback. */
	private FileSelectListener callback;
	
	/**
	 * Instantiates a new file browser dialog.
	 *
	 * @param activity the owner activity
	 * @param layoutId the layout id
	 * @param removeDialogId the remove dialog id
	 * @param showDialogId the show dialog id
	 * @param currentDir the current dir
	 * @param callback the callback
	 */
	public FileBrowserDialog(Activity activity, int layoutId,
			int removeDialogId, int showDialogId, File currentDir,
			FileSelectListener callback) {
		this.activity = activity;
		this.parentEntry = "..";
		this.layoutId = layoutId;
		this.removeDialogId = removeDialogId;
		this.showDialogId = showDialogId;
		this.currentDir = currentDir;
		this.callback = callback;
		loadDirectory(this.currentDir);
	}

	/**
	 * Resolve item path.
	 *
	 * @param entry a list entry name, or ".." for the parent folder
	 * @return the file
	 */
	private File resolveEntry(String entry) {
		if (entry.equals(parentEntry))
			return currentDir.getParentFile();
		else
			return new File(currentDir, entry);
	}

	/**
	 * Load the current directory.
	 *
	 * @param file the file
	 */
	private void loadDirectory(File file) {
		this.currentDir = file;
		List<String> directories = new ArrayList<String>();

		if (currentDir.exists()) {
			// ".." is shown unless the folder is the filesystem root or ends with the external
			// storage path, so browsing cannot climb above storage.
			if (currentDir.getParentFile() != null
					&& !(currentDir.getAbsolutePath()).endsWith(Environment
							.getExternalStorageDirectory().getAbsolutePath())) {
				directories.add(parentEntry);
			}

			// only readable, visible directories are listed
			String[] dirlist = currentDir.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String filename) {
					File sel = new File(dir, filename);
					if (!sel.canRead())
						return false;

					return sel.isDirectory() && !sel.isHidden();
				}
			});
			
			// Sorting is plain String.compareTo, which is case-sensitive, so capitalized names
			// come before lowercase ones.
			if (dirlist != null && dirlist.length > 1) {
				// Sorting dirlist alphabetically
				Arrays.sort(dirlist, new Comparator<String>() {
					@Override
					public int compare(String o1, String o2) {
						return o1.compareTo(o2);
					}
				});
			}
			
			// add dirlist to directories
			if (dirlist != null) {
				for (String directory : dirlist) {
					directories.add(directory);
				}
			}
		}
		
		// directory list is shown
		items = directories.toArray(new String[0]);
		// The list is cleared after toArray has copied its contents, so items is not affected.
		directories.clear();
		updateIcons();
	}

	/**
	 * update the icon array.
	 * 
	 * */
	private void updateIcons() {
		// Icons must match items one for one, because the adapter pairs them by position.
		icons = new Integer[items.length];
		for (int i = 0; i < icons.length; i++) {
			icons[i] = R.drawable.directory;
		}
	}

	/**
	 * Creates the dialog
	 * 
	 * @return the dialog to be shown
	 */
	public Dialog createDialog() {
		Dialog legacyDialog = null;
		AlertDialog alertDialog = null;
		contentView = (RelativeLayout) activity.getLayoutInflater().inflate(layoutId, null);
		// Before API 11 the legacy dialog is used; only one of legacyDialog and alertDialog is set, and the same
		// test at the end chooses which one to return.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			legacyDialog = DialogFactory.createLegacyDialog(activity, contentView);
		else
			alertDialog = DialogFactory.createAlertDialog(activity, contentView);
		
		// Set up ListView
		ListView lv = (ListView) contentView.findViewById(R.id.path_list);
		adapter = new IconListAdapter(activity, items, icons);
		
		// Set path select title view
		TextView pathSelectTitleView = (TextView)contentView.findViewById(R.id.path_select_title_view);
		pathSelectTitleView.setText(activity.getString(R.string.current_path_hint_string) + "  " + currentDir);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Both ".." and subfolders are resolved against currentDir before loadDirectory
				// replaces it.
				File sel = resolveEntry(items[position]);
				if (sel.isDirectory()) {
					loadDirectory(sel); // load the new directory
					TextView pathSelectTitleView = (TextView)contentView.findViewById(R.id.path_select_title_view);
					pathSelectTitleView.setText(activity.getString(R.string.current_path_hint_string) + currentDir);
					adapter = new IconListAdapter(activity, items, icons);
					((ListView) view.getParent()).setAdapter(adapter);
				}
			}
		});
		
		// Set cancel button and its listener
		Button cancelButton = (Button) contentView.findViewById(R.id.browse_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeDialog(removeDialogId);
				activity.showDialog(showDialogId);
			}
		});

		// Set ok button and its listener
		Button okButton = (Button) contentView.findViewById(R.id.browse_ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK returns the folder being browsed, not a tapped row.
				callback.onFileSelected(currentDir);
				activity.removeDialog(removeDialogId);
				activity.showDialog(showDialogId);
			}
		});
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			return legacyDialog;
		else
			return alertDialog;
	}
}
