/*
 * Runs the image editor screen. setUpEditor checks external storage, reads the display metrics,
 * sets a bitmap size budget, inflates one of two layouts and takes the start image from the
 * launching Intent. It then wires the tool areas and file buttons. Touches on the tool areas
 * switch PaneView draw modes, run selection operations, or open either a numbered dialog or the
 * single PopupWindow shown above the button row. onCreateDialog builds each numbered dialog once
 * and onPrepareDialog sizes it before every show. The fields drawPane, popupWindow,
 * pendingImagePath and numberMode carry state between these handlers, dialogs and activity
 * results, and other classes reach them through the package-private getters. releaseResources
 * tears the pane down and resets static tool settings, after which drawPane and mainLayout are
 * null.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solberel.stone.jean.poweredit.PathSelectTool.AppendMode;

import java.io.File;
import java.util.LinkedList;

/**
 * The activity is also the Spinner listener for the append-mode selector in the select popup, and
 * the FileSelectListener passed to the file browser dialog.
 */
@SuppressLint("ClickableViewAccessibility")
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class EditActivity extends Activity implements OnItemSelectedListener,
		FileSelectListener {
	/**
	 * Path of an image picked through another activity. onActivityResult sets it, and dialog 2
	 * reads it when it is created, so it must be set before that dialog is built.
	 */
	private String pendingImagePath;
	/**
	 * Application object, taken in setUpEditor. It holds the fonts, the camera image path, the
	 * image directory and the browser return dialog ID.
	 */
	private PowerEditApp app;
	/**
	 * Display density from setUpEditor. It turns the dp sizes of popups, dialogs and the floating
	 * image offset into pixels.
	 */
	private float density;
	private ColorCallback colorCallback;
	private float lastRotateAngle;
	/**
	 * Largest bitmap width in pixels. computeMemoryLimits sets it and setMaxWidth can replace it;
	 * maxHeight follows the same pattern.
	 */
	private int maxWidth;
	/**
	 * True while the number option is checked in the selection setup popup; other classes read it
	 * through isNumberMode.
	 */
	private boolean numberMode;
	private PaneView drawPane;
	private WeChatShareHelper shareHelper;
	/**
	 * Filled once in setUpEditor: below KitKat with the roots that ImageFileUtils collects,
	 * otherwise with only the primary external storage directory.
	 */
	private LinkedList<File> storageRoots = new LinkedList<File>();
	/**
	 * Display size in pixels, captured in setUpEditor; isLargeScreen divides it by density to get
	 * dp.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * The one popup on screen at a time. Each show method dismisses the previous popup first, and
	 * every dismiss listener sets this field back to null.
	 */
	private PopupWindow popupWindow;
	/**
	 * Root of the inflated layout. It is detached from its parent in
	 * onRetainNonConfigurationInstance and cleared by releaseResources.
	 */
	private RelativeLayout mainLayout;
	/**
	 * Set only through setFloatingImage and null until then. positionFloatingImage moves it, undo
	 * hides it and releaseResources removes it from mainLayout.
	 */
	private ImageView floatingImage;
	private int maxHeight;

	/**
	 * The tool areas are assigned in setUpToolAreas and stay null until then, so
	 * setAreaButtonsEnabled must not run earlier.
	 */
	private RelativeLayout shapeArea = null;
	private RelativeLayout rotateArea = null;
	private RelativeLayout selectArea = null;
	private RelativeLayout eraserArea = null;
	private RelativeLayout textArea = null;
	private RelativeLayout fillArea = null;
	private RelativeLayout brushArea = null;
	private RelativeLayout cutArea = null;
	private RelativeLayout cropArea = null;
	private RelativeLayout copyArea = null;
	private RelativeLayout pasteArea = null;

	/**
	 * onBackPressed ignores Back while this is false. setUpEditor sets it only when no start file
	 * was found.
	 */
	private boolean backEnabled = false;

	void setLastRotateAngle(float angle) {
		lastRotateAngle = angle;
	}

	void setMaxWidth(int m) {
		maxWidth = m;
	}

	/**
	 * isLargeScreen chooses the large or small pair, which goes to the dialog window's setLayout.
	 * Values are pixels or ViewGroup.LayoutParams constants such as WRAP_CONTENT.
	 */
	void setDialogSize(Dialog dialog, int l_width, int l_height, int s_width,
			int s_height) {

		if (isLargeScreen()) {
			dialog.getWindow().setLayout(l_width, l_height);
		}

		else {
			dialog.getWindow().setLayout(s_width, s_height);
		}

	}

	/**
	 * Needed before positionFloatingImage runs with async false, which dereferences the field.
	 */
	void setFloatingImage(ImageView image) {
		floatingImage = image;
	}

	/**
	 * Puts the floating image at the pie selection's label offset from its center, in screen
	 * coordinates, moved up and left by 24 dp.
	 */
	void positionFloatingImage(PieSelection shape, boolean async) {
		int[] loc = new int[2];

		drawPane.getLocationOnScreen(loc);

		// The pane's on-screen origin turns pane-relative points into screen coordinates.
		float left = loc[0];

		float top = loc[1];

		float[] points = shape.getCenter();

		// Example: the pane at (0, 100), label offset (10, 20), center (200, 300) and density 2
		// give x = 0 + 10 + 200 - 48 = 162 and y = 100 + 20 + 300 - 48 = 372. The cast truncates
		// the float sum toward zero.
		int xPos = (int) (left
				+ shape.getLabelPosition()[0]
				+ points[0] - 24 * density);

		int yPos = (int) (top
				+ shape.getLabelPosition()[1]
				+ points[1] - 24 * density);

		// With async set, the view is not touched here. A fresh RotateHandleHandler gets a Message
		// whose bundle carries the coordinates under "X" and "Y".
		if (async) {
			RotateHandleHandler handler = new RotateHandleHandler(this);

			Message msg = handler.obtainMessage();

			Bundle b = new Bundle();

			b.putInt("X", xPos);

			b.putInt("Y", yPos);

			msg.setData(b);

			handler.sendMessage(msg);

		}

		else {

			// The cast needs the image's layout params to be RelativeLayout.LayoutParams, so the
			// image must sit in a RelativeLayout. setLayoutParams triggers a new layout with the
			// new margins.
			ImageView image = floatingImage;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
					.getLayoutParams();

			params.leftMargin = xPos;

			params.topMargin = yPos;

			image.setLayoutParams(params);

		}

	}

	/**
	 * Same placement as the PieSelection overload, but the offset comes from the rectangle tool's
	 * handle offset, not a label position.
	 */
	void positionFloatingImage(StretchableRectTool rect, boolean async) {
		int[] loc = new int[2];

		drawPane.getLocationOnScreen(loc);

		float left = loc[0];

		float top = loc[1];

		float[] points = rect.getCenter();

		int xPos = (int) (left
				+ rect.getHandleOffset()[0]
				+ points[0] - 24 * density);

		int yPos = (int) (top
				+ rect.getHandleOffset()[1]
				+ points[1] - 24 * density);

		if (async) {
			RotateHandleHandler handler = new RotateHandleHandler(this);

			Message msg = handler.obtainMessage();

			Bundle b = new Bundle();

			b.putInt("X", xPos);

			b.putInt("Y", yPos);

			msg.setData(b);

			handler.sendMessage(msg);

		}

		else {

			ImageView image = floatingImage;

			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) image
					.getLayoutParams();

			params.leftMargin = xPos;

			params.topMargin = yPos;

			image.setLayoutParams(params);

		}

	}

	void setColorCallback(ColorCallback callback) {
		colorCallback = callback;
	}

	/**
	 * The file browser (dialog 1) gets this activity as its listener. The file it reports becomes
	 * the image directory that later browser dialogs start from.
	 */
	@Override
	public void onFileSelected(File file) {
		app.setImageDirectory(file);
	}

	void setBackEnabled(boolean enabled) {
		backEnabled = enabled;
	}

	boolean isNumberMode() {
		return numberMode;
	}

	int getMaxWidth() {
		return maxWidth;
	}

	void setMaxHeight(int h) {
		maxHeight = h;
	}

	/**
	 * Disabling also mutes these areas' touch listeners, because a disabled view does not pass
	 * touches to its OnTouchListener.
	 */
	void setAreaButtonsEnabled(boolean enabled) {
		shapeArea.setEnabled(enabled);
		rotateArea.setEnabled(enabled);
		selectArea.setEnabled(enabled);
		eraserArea.setEnabled(enabled);
		textArea.setEnabled(enabled);
		fillArea.setEnabled(enabled);
		brushArea.setEnabled(enabled);
		cutArea.setEnabled(enabled);
		copyArea.setEnabled(enabled);
		pasteArea.setEnabled(enabled);
		cropArea.setEnabled(enabled);
	}

	int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Only undo, redo, zoom and fillet change state; the file operation and switch buttons stay
	 * enabled.
	 */
	void setFileButtonsEnabled(boolean enabled) {
		findViewById(R.id.file_undo_button).setEnabled(enabled);
		findViewById(R.id.file_redo_button).setEnabled(enabled);
		findViewById(R.id.file_zoom_button).setEnabled(enabled);
		findViewById(R.id.file_fillet_button)
				.setEnabled(enabled);
	}

	PowerEditApp getApp() {
		return app;
	}

	PaneView getDrawPane() {
		return drawPane;
	}

	WeChatShareHelper getShareHelper() {
		return shareHelper;
	}

	/**
	 * Returns the live list rather than a copy, so callers share and can change it.
	 */
	LinkedList<File> getStorageRoots() {
		return storageRoots;
	}

	float getDensity() {
		return density;
	}

	ColorCallback getColorCallback() {
		return colorCallback;
	}

	ImageView getFloatingImage() {
		return floatingImage;
	}

	float getLastRotateAngle() {
		return lastRotateAngle;
	}

	/**
	 * Converts pixels to dp and needs at least 479 by 639. Example: 1080 x 1920 at density 3 gives
	 * 360 x 640, which fails on width; 1200 x 1920 at density 2 gives 600 x 960, a large screen.
	 */
	boolean isLargeScreen() {
		int w_units = (int) (screenWidth / density);

		int h_units = (int) (screenHeight / density);

		if (w_units >= 479 && h_units >= 639) {
			return true;
		}

		else
			return false;
	}

	/**
	 * Called from onCreate and does all setup. Density and screenWidth must be read before the
	 * layout is chosen, and setContentView must come before the findViewById calls in the tool and
	 * button wiring.
	 */
	void setUpEditor() {

		// Make the screen always on
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD) {
			new AsyncTask<Void, Void, Void>() {

				// Empty task, only started on API level 9 and below
				@Override
				protected Void doInBackground(Void... params) {

					return null;
				}
			}.execute();
		}

		// The share helper exists only when Settings.weChatShareEnabled is set, so getShareHelper()
		// returns null otherwise.
		if (Settings.weChatShareEnabled) {
			shareHelper = new WeChatShareHelper(this);
			shareHelper.registerApi();
		}

		// Check if the external storage area is present
		if (!ImageFileUtils.isExternalStorageMounted()) {
			// Without external storage the activity finishes and returns before any layout is set,
			// so drawPane, app and the tool areas stay null.
			Toast.makeText(this, R.string.sdcard_not_present,
					Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		// Low free space only triggers a warning; setup continues.
		if (ImageFileUtils.isLowOnStorage()) {
			Toast.makeText(this, R.string.sdcard_free_space_low,
					Toast.LENGTH_SHORT).show();
		}

		// mkdir creates only the last path level, while the fonts path uses mkdirs so PowerEdit
		// and fonts are created together. Neither result is checked.
		File dir = new File(Environment.getExternalStorageDirectory()
				+ "/AndroidPowerSee");

		if (!dir.exists())
			dir.mkdir();

		dir = new File(Environment.getExternalStorageDirectory()
				+ "/PowerEdit/fonts");

		if (!dir.exists()) {
			dir.mkdirs();
		}

		// On KitKat and above only the primary external storage directory is listed; older
		// versions get every root that collectStorageRoots finds.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
			ImageFileUtils.collectStorageRoots(storageRoots);
		}

		else
			storageRoots.add(Environment.getExternalStorageDirectory());

		// Raw pixel metrics of the default display; density is the dp-to-pixel scale.
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		screenWidth = dm.widthPixels;

		screenHeight = dm.heightPixels;

		density = dm.density;

		int layoutResId;

		// The application object must be in place before fonts are loaded and before the image
		// directory is set further down.
		app = (PowerEditApp) getApplication();

		// Read in fonts
		app.loadFonts();

		computeMemoryLimits();

		// Narrow screens get edit_activity_layout1. Example: density 3 and width 1080 px give 1320
		// > 1080, so edit_activity_layout1; density 2 and width 1200 give 880, so
		// edit_activity_layout.
		layoutResId = 440 * density > screenWidth ? R.layout.edit_activity_layout1
				: R.layout.edit_activity_layout;

		setContentView(layoutResId);

		mainLayout = (RelativeLayout) findViewById(R.id.MainLayout);

		// All image editing is done in this view
		drawPane = (PaneView) findViewById(R.id.DrawPane);

		// Default start directory for the file browser until onFileSelected replaces it.
		app.setImageDirectory(new File(Environment
				.getExternalStorageDirectory() + "/AndroidPowerSee"));

		// The start image comes first from the image_edit_file_infomation extra. Failing that, it
		// comes from the Intent data: a file URI gives its path and a content URI is resolved
		// through UriUtil.getPath.
		final Intent callingIntent = getIntent();
		String stored_file = null;

		if (callingIntent != null) {
			stored_file = callingIntent
					.getStringExtra("image_edit_file_infomation");

			if (stored_file != null && stored_file.length() > 0)
				drawPane.setStartFile(stored_file);

			else {
				final Uri incoming = callingIntent.getData();
				if (incoming != null) {
					// Schemes are tested with contains, not equality, so any scheme containing
					// "file" or "content" matches.
					if (incoming.getScheme().contains("file"))
						stored_file = incoming.getPath();
					else if (incoming.getScheme().contains("content"))
						stored_file = UriUtil.getPath(this, incoming);

				}

			}

			// With no start file the file menu (dialog 12) opens and Back is enabled, so the user
			// can leave the empty editor.
			if (stored_file == null) {
				showDialog(12);
				setBackEnabled(true);
			}

			else
				drawPane.setStartFile(stored_file);
		}

		// The tool areas are wired and then disabled, so they ignore touches until
		// setAreaButtonsEnabled(true) is called.
		setUpToolAreas();

		setUpFileButtons();

		setAreaButtonsEnabled(false);

	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	void computeMemoryLimits() {
		DisplayMetrics dm = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;

		int screenHeight = dm.heightPixels;

		int memoryClass;

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
			memoryClass = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
					.getLargeMemoryClass();

		else
			memoryClass = ((ActivityManager) getSystemService(ACTIVITY_SERVICE))
					.getMemoryClass();

		Runtime runtime = Runtime.getRuntime();

		// From Honeycomb on, the budget is free heap plus the growth still allowed up to
		// maxMemory; earlier versions count only the growth. Example: max 128 MB, total 40 MB and
		// free 10 MB give 98 MB, or 88 MB on older versions.
		long maxMemory = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB ? runtime
				.freeMemory() + (runtime.maxMemory() - runtime.totalMemory())
				: runtime.maxMemory() - runtime.totalMemory();

		// Keep an 8 MB margin
		maxMemory -= 8 * 1024 * 1024;

		// Largest width, at the screen's aspect ratio, that fits the remaining memory
		maxWidth = (int) Math.sqrt(maxMemory * screenWidth
				/ (screenHeight * 36));

		// Keeps the screen's aspect ratio. Integer division truncates, so the result is never
		// taller than that ratio allows.
		maxHeight = (maxWidth * screenHeight) / screenWidth;
	}

	/**
	 * Every button here except the file menu checks isEmptyCanvas when clicked and does nothing on
	 * an empty canvas.
	 */
	void setUpFileButtons() {
		// Display the dialog for choosing the type of operation
		ImageButton button = (ImageButton) findViewById(R.id.file_operation_button);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Dialog 12 is the FileMenuDialog built in onCreateDialog.
				showDialog(12);
			}
		});

		button = (ImageButton) findViewById(R.id.file_switch_button);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!drawPane.isEmptyCanvas()) {
					// switchImage is only called when the canvas has an image.
					drawPane.switchImage();

				}
			}

		});

		// Undo operation
		button = (ImageButton) findViewById(R.id.file_undo_button);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!drawPane.isEmptyCanvas()) {
					// Each click makes a new UndoTask because an AsyncTask runs only once. The
					// floating image is hidden at once, while the undo may still be running.
					UndoTask task = new UndoTask(drawPane);

					task.execute("");

					hideFloatingImage();
				}

			}

		});

		button = (ImageButton) findViewById(R.id.file_redo_button);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!drawPane.isEmptyCanvas()) {
					// Unlike undo, redo leaves the floating image as it is.
					RedoTask task = new RedoTask(drawPane);

					task.execute("");
				}

			}

		});

		button = (ImageButton) findViewById(R.id.file_zoom_button);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!drawPane.isEmptyCanvas()) {
					// Dialog 19 is the ResizeDialog, and dialog 20 below is the CornerDialog.
					showDialog(19);
				}

			}

		});

		button = (ImageButton) findViewById(R.id.file_fillet_button);

		button.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (!drawPane.isEmptyCanvas()) {
					showDialog(20);

				}
			}

		});

	}

	/**
	 * Request codes are the values passed to startActivityForResult. They are separate from the
	 * dialog IDs even where the numbers match. Codes without a case are ignored.
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 0: {
			if (resultCode == RESULT_OK) {
				// Request 0 is the camera capture. The photo is read from the path the application
				// object holds, not from the result Intent.
				String imagePath = app.getCameraImagePath();
				Uri fileUri = Uri.fromFile(new File(imagePath));
				Intent mediaScanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
				// The scan broadcast lets the media store index the new photo; the pane then opens
				// it with the size mode chosen in CameraFileDialog.
				sendBroadcast(mediaScanIntent);

				drawPane.openFile(imagePath,
						CameraFileDialog.getSizeMode());
			}
			break;
		}

		case 1: {
			if (resultCode == RESULT_OK) {
				// Request 1 turns the picked URI into a path. A null path or a non-OK result shows
				// a toast and opens nothing.
				pendingImagePath = UriUtil.getPath(
						this, data.getData());
				if (pendingImagePath != null) {
					// Dialog 2 reads pendingImagePath in onCreateDialog. The framework calls that
					// only the first time the dialog is created, so a dialog left cached by Back
					// is removed first.
					removeDialog(2);
					showDialog(2);
				} else {
					Toast.makeText(this, R.string.selected_image_invalid_string,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_image_selected_string,
						Toast.LENGTH_SHORT).show();
			}
		}
			break;

		// Request 3 uses the same URI-to-path step as request 1, but loads the image straight into
		// the pane.
		case 3:

			if (resultCode == RESULT_OK) {
				pendingImagePath = UriUtil.getPath(
						this, data.getData());
				if (pendingImagePath != null) {

					// Inserts the picked image as a selection, fitted to the screen, without showing the
					// open dialog.
					BitmapLoadTask task = new BitmapLoadTask(getDrawPane(),
							true, null, pendingImagePath,
							BitmapLoadTask.ScaleMode.FIT_SCREEN);

					task.execute("");
				} else {
					Toast.makeText(this, R.string.selected_image_invalid_string,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, R.string.no_image_selected_string,
						Toast.LENGTH_SHORT).show();
			}

			break;

		}

	}

	/**
	 * Back first closes an open popup. Otherwise it asks before leaving: dialog 17
	 * (ExitPromptDialog) when the pane reports all changes saved, dialog 14 (QuitDialog) when not.
	 */
	@Override
	public void onBackPressed() {
		if (!backEnabled)
			return;

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Cleared explicitly as well, so the next Back does not see a dismissed popup.
			popupWindow = null;
		}

		else {
			int which;

			if (drawPane.allSaved())
				which = 17;
			else
				which = 14;

			showDialog(which);
		}
	}

	/**
	 * Setup happens synchronously in setUpEditor; the saved instance state is not read here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUpEditor();
	}

	/**
	 * The framework calls this once per ID and caches the result. Code that depends on state at
	 * creation time, such as the browser's return dialog ID and pendingImagePath, sees only the
	 * values from the first show, unless the dialog is removed: the browser (1) and the dialogs that open it (3, 13,
	 * 18) remove themselves on their buttons, and on Back too. An ID with no case returns whatever
	 * super returned.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// super's result is kept as the fallback for IDs without a case below.
		Dialog dialog = super.onCreateDialog(id);

		switch (id) {
		// Dialog 2 opens the image at pendingImagePath; request 1 in onActivityResult removes it
		// first, so it always reads the latest path.
		case 2: {
			dialog = new OpenFileDialog(this, R.layout.open_file_layout,
					pendingImagePath).createDialog();
			break;
		}

		// The browser gets the return dialog ID most recently stored by dialog 3, 13 or 18, and
		// the current image directory as its start.
		case 1:

			// Dialog 1 is a file browser that reports its choice back through onFileSelected,
			// which stores it as the image directory.
			dialog = new FileBrowserDialog(this, R.layout.browse_file_layout,
					1, getApp().getBrowserReturnDialogId(), getApp().getImageDirectory(),
					this).createDialog();
			break;

		// The new-file dialog is built by the pane itself, not by a dialog class here.
		case 3: {
			dialog = drawPane.createNewFileDialog();

			// For dialogs 3, 18 and 13, the browser's return dialog ID is set to the dialog's own ID
			// as it is created.
			getApp().setBrowserReturnDialogId(3);

			break;
		}

		case 18:

			getApp().setBrowserReturnDialogId(18);

			dialog = new SaveAsDialog(this, R.layout.saveas_layout)
					.createDialog();

			break;

		case 13: {
			getApp().setBrowserReturnDialogId(13);
			dialog = new CameraFileDialog(this, R.layout.camera_file_layout)
					.createDialog();
			break;
		}

		case 16:

			dialog = new CloseDialog(this, R.layout.close_image_layout)
					.createDialog();
			break;

		case 20:

			dialog = new CornerDialog(this, R.layout.fillet_layout).buildDialog();

			break;

		case 19:

			dialog = new ResizeDialog(this, R.layout.zoom_dialog_layout)
					.createDialog();

			break;

		case 12:

			dialog = new FileMenuDialog(this, R.layout.file_operation_layout)
					.createDialog();
			break;

		case 6:

			dialog = new ShapeSettingsDialog(this,
					R.layout.shape_selection_layout).createDialog();

			break;

		case 21:

			dialog = new SelectionDialog(this, R.layout.select_by_number_dialog_layout)
					.createDialog();
			break;

		case 11:

			dialog = new BrushDialog(this, R.layout.brush_setup_layout)
					.createDialog();

			break;

		case 5:

			dialog = new TextEditDialog(this, R.layout.text_dialog_layout)
					.createDialog();

			break;

		case 8:

			dialog = new ColorPickerDialog(this, R.layout.color_palette_layout)
					.createDialog();

			break;

		case 14:

			dialog = new QuitDialog(this, R.layout.quit_prompt_layout)
					.createDialog();

			break;

		case 17:

			dialog = new ExitPromptDialog(this, R.layout.exit_prompt_layout)
					.createDialog();

			break;

		}

		// These four dialogs are removed on cancel so that the next show rebuilds them, with fresh
		// state, through this method. A Dialog keeps one cancel listener, so this one replaces any
		// listener set earlier.
		if (id == 1 || id == 3 || id == 13 || id == 18) {
			final int dialogId = id;
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					removeDialog(dialogId);
				}
			});
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Maps spinner positions 0, 1 and 2 to the normal, plus and minus append modes; other
	 * positions are ignored. The order must match both the string array resource and the switch in
	 * showSelectPopup.
	 */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View view, int position,
			long id) {
		switch (position) {

		case 0: {

			getDrawPane().changeAppendMode(PathSelectTool.AppendMode.APPEND_NORMAL);

			break;
		}

		case 1: {

			getDrawPane().changeAppendMode(PathSelectTool.AppendMode.APPEND_PLUS);

			break;
		}

		case 2: {

			getDrawPane().changeAppendMode(PathSelectTool.AppendMode.APPEND_MINUS);

			break;
		}

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Runs before every show, unlike onCreateDialog, so size and background are set again each
	 * time. IDs without a case keep their default size but still get the transparent background.
	 */
	@Override
	protected void onPrepareDialog(int which, Dialog dialog) {

		// A transparent window background lets the dialog layout draw its own frame.
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);

		int l_width;

		int l_height;

		int s_width;

		int s_height;

		switch (which) {

		// Sizes are dp times density. Example: at density 2, the browser is 860 x 1220 px on a
		// large screen and 620 x 920 px otherwise.
		case 1:
			l_width = (int) (430 * density);

			l_height = (int) (610 * density);

			s_width = (int) (310 * density);

			s_height = (int) (460 * density);

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 4:
			l_width = (int) (400 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (280 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 6:
			l_width = (int) (380 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (280 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 8:
			l_width = (int) (430 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (310 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 12:

			// The file menu is sized only below Honeycomb; on newer versions it keeps the size its
			// own layout gives.
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)

			{
				l_width = (int) (350 * density);

				l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

				s_width = (int) (220 * density);

				s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

				setDialogSize(dialog, l_width, l_height, s_width, s_height);
			}

			break;

		case 5:
			l_width = (int) (380 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (310 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 11:

			l_width = (int) (370 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (265 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 18:

			l_width = (int) (400 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (300 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 16:

			l_width = (int) (420 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (305 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 2:

			l_width = (int) (380 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (290 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 19:

			l_width = (int) (380 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (300 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 20:

			l_width = (int) (380 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (300 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 21:

			l_width = (int) (380 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (300 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 13:

			l_width = (int) (400 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (305 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 3:

			l_width = (int) (400 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (305 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		case 14:

			l_width = (int) (420 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (305 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);
			break;

		case 17:

			l_width = (int) (400 * density);

			l_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			s_width = (int) (305 * density);

			s_height = ViewGroup.LayoutParams.WRAP_CONTENT;

			setDialogSize(dialog, l_width, l_height, s_width, s_height);

			break;

		}
	}

	/**
	 * Returning false means the options menu is never displayed.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * removeAllViews detaches every child of mainLayout's parent, so mainLayout has no parent and
	 * can be handed on as the retained object.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		((ViewGroup) mainLayout.getParent()).removeAllViews();

		return mainLayout;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * A popup is tied to this window, so it is closed whenever the activity stops and the field is
	 * cleared for the next show.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * Every tool area uses the same touch pattern. DOWN shows the pressed color and UP runs the
	 * tool and restores transparency. CANCEL only restores transparency, and other actions such as
	 * MOVE are consumed without a color change. Returning true for DOWN is what makes the view
	 * receive the later UP.
	 */
	void setUpToolAreas() {

		shapeArea = (RelativeLayout) findViewById(R.id.shape_area);

		shapeArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				// Transparent by default, so CANCEL falls through to clearing the pressed color.
				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					// Ends the current handler's work before opening the shape settings (dialog
					// 6).
					if (!drawPane.isEmptyCanvas()) {
						drawPane.notifyHandleFinished(false);

						showDialog(6);
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				// MOVE and other actions return here, before the background is touched, so the
				// pressed color stays during the gesture.
				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Eraser button

		eraserArea = (RelativeLayout) findViewById(R.id.eraser_area);

		// UP ends the current handler and opens the eraser popup.
		eraserArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						drawPane.notifyHandleFinished(false);

						showErasePopup();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Text button

		textArea = (RelativeLayout) findViewById(R.id.text_area);

		// UP ends the current handler, switches to text mode and opens the text dialog (5).
		textArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						drawPane.notifyHandleFinished(false);

						drawPane.setDrawMode(PaneView.DrawMode.TEXT_MODE);

						drawPane.invalidate();

						showDialog(5);
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Handle the rotate button

		rotateArea = (RelativeLayout) findViewById(R.id.rotate_area);

		// Unlike the other tools, rotate does not end the current handler first. An active handler
		// is still current when the popup's buttons check isActive, so they can transform it
		// instead of the image.
		rotateArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						showRotatePopup();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Selection button

		selectArea = (RelativeLayout) findViewById(R.id.select_area);

		// Also keeps the current handler, so the popup's reverse-selection button can reuse an
		// existing RectSelectTool.
		selectArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						showSelectPopup();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Fill handler

		fillArea = (RelativeLayout) findViewById(R.id.fill_area);

		// UP ends the handler, switches to fill mode, opens the color picker (dialog 8) and
		// prompts for a fill color.
		fillArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						drawPane.notifyHandleFinished(false);

						drawPane.setDrawMode(PaneView.DrawMode.FILL_MODE);
						drawPane.invalidate();

						showDialog(8);

						Toast.makeText(EditActivity.this,
								R.string.specify_fill_color_prompt,
								Toast.LENGTH_SHORT).show();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Draw handler

		brushArea = (RelativeLayout) findViewById(R.id.brush_area);

		// UP ends the current handler and opens the brush popup.
		brushArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						drawPane.notifyHandleFinished(false);

						showBrushPopup();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Crop handler

		cropArea = (RelativeLayout) findViewById(R.id.crop_area);

		cropArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						// Any handler other than a rectangle selection is ended first, so the
						// check below sees only a RectSelectTool or the pane's next handler.
						if (!(getDrawPane().getCurrentHandler() instanceof RectSelectTool)) {
							getDrawPane().notifyHandleFinished(false);

						}

						BaseTool tool = getDrawPane().getCurrentHandler();
						if (tool instanceof RectSelectTool) {
							// An active selection is applied. The break leaves the switch with the
							// color set to transparent, skipping the need-selection toast.
							if (tool.isActive()) {
								((RectSelectTool) tool).applySelection();

								color = getResources().getColor(
										R.color.transparent);

								break;
							}
						}

						Toast.makeText(EditActivity.this,
								R.string.crop_need_selection_string,
								Toast.LENGTH_SHORT).show();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Cut handler

		cutArea = (RelativeLayout) findViewById(R.id.cut_area);

		// Cut works on the active selection if there is one, and on the whole image otherwise.
		cutArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						// Here the current handler's finish is called directly instead of the
						// pane's notifyHandleFinished.
						if (!(getDrawPane().getCurrentHandler() instanceof RectSelectTool)) {
							getDrawPane().getCurrentHandler().finish();
						}

						BaseTool tool = getDrawPane().getCurrentHandler();
						RectSelectTool selectionTool;
						// An active rectangle selection is filled with the background; this branch
						// breaks out before the whole-image cut.
						if (tool instanceof RectSelectTool) {
							if (tool.isActive()) {
								((RectSelectTool) tool).fillWithBackground();

								color = getResources().getColor(
										R.color.transparent);

								break;
							}

							selectionTool = (RectSelectTool) tool;
						} else {
							selectionTool = getDrawPane().getSelectHandler();
						}

						// With no active selection the cut applies to the whole image, using the
						// current RectSelectTool or the pane's select handler, and a toast says
						// so.
						selectionTool.cutSelection();

						Toast.makeText(EditActivity.this, R.string.cut_whole_string,
								Toast.LENGTH_SHORT).show();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Copy handler

		copyArea = (RelativeLayout) findViewById(R.id.copy_area);

		// Copy has the same structure as cut: extractSelection on an active selection, otherwise
		// captureSelection on the whole image.
		copyArea.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						if (!(getDrawPane().getCurrentHandler() instanceof RectSelectTool)) {
							getDrawPane().notifyHandleFinished(false);
						}

						BaseTool tool = getDrawPane().getCurrentHandler();
						RectSelectTool selectionTool;
						if (tool instanceof RectSelectTool) {
							if (tool.isActive()) {
								((RectSelectTool) tool).extractSelection(true);

								color = getResources().getColor(
										R.color.transparent);

								break;
							}

							selectionTool = (RectSelectTool) tool;
						} else {
							selectionTool = getDrawPane().getSelectHandler();
						}

						selectionTool.captureSelection();

						Toast.makeText(EditActivity.this, R.string.copy_whole_string,
								Toast.LENGTH_SHORT).show();
					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

		// Paste handler

		pasteArea = (RelativeLayout) findViewById(R.id.paste_area);

		// Paste restores the last snapshot into the handler matching the static selection shape in
		// RectSelectTool, then switches the pane to that shape's draw mode.
		pasteArea.setOnTouchListener(new OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				int color = getResources().getColor(R.color.transparent);

				switch (action) {

				case MotionEvent.ACTION_DOWN: {

					color = getResources().getColor(
							R.color.tool_button_background_pressed);

					break;
				}

				case MotionEvent.ACTION_CANCEL: {

					break;
				}

				case MotionEvent.ACTION_UP: {

					if (!drawPane.isEmptyCanvas()) {
						drawPane.notifyHandleFinished(false);

						// Each shape pairs one handler with one draw mode; a shape not listed here
						// pastes nothing.
						if (RectSelectTool.getShape() == RectSelectTool.ShapeType.APPEND) {
							getDrawPane().getAppendHandler()
									.restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.APPEND_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.REVERSE) {
							getDrawPane().getReverseHandler()
									.restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.REVERSE_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.WAND) {
							getDrawPane().getWandHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.WAND_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.LASSO) {
							getDrawPane().getLassoHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.LASSO_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.OVAL) {
							// Oval, star, heart and pie selections all restore through the lasso
							// handler, each with its own draw mode.
							getDrawPane().getLassoHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.OVAL_SELECT_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.STAR) {
							getDrawPane().getLassoHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.STAR_SELECT_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.HEART) {
							getDrawPane().getLassoHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.HEART_SELECT_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.PIE) {
							getDrawPane().getLassoHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.PIE_SELECT_MODE);
						} else if (RectSelectTool.getShape() == RectSelectTool.ShapeType.RECT) {
							getDrawPane().getSelectHandler().restoreSnapshot();
							drawPane.setDrawMode(PaneView.DrawMode.SELECT_MODE);
						} else {
							color = getResources().getColor(
									R.color.transparent);

							break;
						}

					}

					color = getResources().getColor(R.color.transparent);

					break;
				}

				default:
					return true;

				}

				v.setBackgroundColor(color);

				return true;
			}

		});

	}

	/**
	 * Brush popup: four buttons set a brush draw mode and redraw, and setup opens the brush dialog
	 * (11). Clicking does not close the popup.
	 */
	@SuppressLint("InflateParams")
	void showBrushPopup() {
		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.brush_layout, null);

		// The old popup is dismissed before the new one is assigned, because each popup's dismiss
		// listener sets popupWindow to null and would otherwise clear its successor.
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		// Full width, 52 dp high; at density 2 that is 104 px.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (52 * density));

		ImageButton button = (ImageButton) view
				.findViewById(R.id.brush_crayon);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDrawPane().setDrawMode(PaneView.DrawMode.CRAYON_MODE);

				getDrawPane().invalidate();
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.brush_ink);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDrawPane().setDrawMode(PaneView.DrawMode.INK_MODE);

				getDrawPane().invalidate();
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.brush_pencil);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDrawPane().setDrawMode(PaneView.DrawMode.PENCIL_MODE);

				getDrawPane().invalidate();
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.brush_watercolor);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDrawPane().setDrawMode(PaneView.DrawMode.WATERCOLOR_MODE);

				getDrawPane().invalidate();
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.brush_setup);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(11);

			}

		});

		popupWindow.setOutsideTouchable(true);

		// The background drawable lets setOutsideTouchable dismiss the popup on a tap outside it;
		// PopupWindow needs a background for that.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow = null;
			}

		});

		View layout = findViewById(R.id.button_row);

		// showAsDropDown places the popup's top at the anchor's bottom plus this offset, so the
		// popup sits just above the button row. Example: a 96 px row and a 104 px popup give -200,
		// which puts the popup's bottom edge on the row's top.
		int pos = -layout.getHeight() - popupWindow.getHeight();

		popupWindow.showAsDropDown(layout, 0, pos);
	}

	/**
	 * Rotate popup: each button transforms the active handler's content through a queued
	 * TouchAction, or the whole image when no handler is active.
	 */
	@SuppressLint("InflateParams")
	void showRotatePopup() {
		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.rotate_layout, null);

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (52 * density));

		ImageButton button = (ImageButton) view
				.findViewById(R.id.rotate_left);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The queued action is left to the pane, and invalidate makes it redraw.
				if (drawPane.getCurrentHandler().isActive()) {
					drawPane.queueRefresh(TouchAction.ROTATE_NEGATIVE_90);

					drawPane.invalidate();
				} else
					drawPane.rotateImage(-Math.PI / 2);
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.rotate_right);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawPane.getCurrentHandler().isActive()) {
					drawPane.queueRefresh(TouchAction.ROTATE_90);

					drawPane.invalidate();
				} else
					drawPane.rotateImage(Math.PI / 2);
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.rotate_180);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawPane.getCurrentHandler().isActive()) {
					drawPane.queueRefresh(TouchAction.ROTATE_180);

					drawPane.invalidate();
				} else
					drawPane.rotateImage(Math.PI);

			}

		});

		button = (ImageButton) view
				.findViewById(R.id.mirror_horizontal);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawPane.getCurrentHandler().isActive()) {
					drawPane.queueRefresh(TouchAction.HORIZONTAL_MIRROR);

					drawPane.invalidate();
				} else
					drawPane.flipImage(true);
			}

		});

		button = (ImageButton) view
				.findViewById(R.id.mirror_vertical);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (drawPane.getCurrentHandler().isActive()) {
					drawPane.queueRefresh(TouchAction.VERTICAL_MIRROR);

					drawPane.invalidate();
				} else
					drawPane.flipImage(false);
			}

		});

		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow = null;
			}

		});

		View layout = findViewById(R.id.button_row);

		int pos = -layout.getHeight() - popupWindow.getHeight();

		popupWindow.showAsDropDown(layout, 0, pos);
	}

	/**
	 * Eraser popup: the two buttons switch between erase mode and rubber mode.
	 */
	@SuppressLint("InflateParams")
	void showErasePopup() {
		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.erase_layout, null);

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (52 * density));

		ImageButton button = (ImageButton) view
				.findViewById(R.id.erase0);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDrawPane().setDrawMode(PaneView.DrawMode.ERASE_MODE);

				getDrawPane().invalidate();

			}

		});

		button = (ImageButton) view.findViewById(R.id.erase1);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getDrawPane().setDrawMode(PaneView.DrawMode.RUBBER_MODE);

				getDrawPane().invalidate();

			}

		});

		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow = null;
			}

		});

		View layout = findViewById(R.id.button_row);

		int pos = -layout.getHeight() - popupWindow.getHeight();

		popupWindow.showAsDropDown(layout, 0, pos);
	}

	/**
	 * Select popup, 84 dp high: shape buttons, reverse selection, a setup button and the
	 * append-mode spinner.
	 */
	@SuppressLint("InflateParams")
	void showSelectPopup() {
		LayoutInflater inflater = getLayoutInflater();

		View view = inflater.inflate(R.layout.select_layout, null);

		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}

		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (84 * density));

		Button button = (Button) view.findViewById(R.id.rectangle);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each shape button enters the pane's append mode with that shape's draw mode.
				drawPane.enterAppendMode(PaneView.DrawMode.SELECT_MODE);
			}

		});

		button = (Button) view.findViewById(R.id.star);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawPane.enterAppendMode(PaneView.DrawMode.STAR_SELECT_MODE);
			}

		});

		button = (Button) view.findViewById(R.id.oval);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawPane.enterAppendMode(PaneView.DrawMode.OVAL_SELECT_MODE);
			}

		});

		button = (Button) view.findViewById(R.id.heart);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawPane.enterAppendMode(PaneView.DrawMode.HEART_SELECT_MODE);
			}

		});

		button = (Button) view.findViewById(R.id.lasso);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawPane.enterAppendMode(PaneView.DrawMode.LASSO_MODE);
			}

		});

		button = (Button) view.findViewById(R.id.magicwand);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				drawPane.enterAppendMode(PaneView.DrawMode.WAND_MODE);
			}

		});

		button = (Button) view.findViewById(R.id.reverseselection);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reuses the current RectSelectTool. Otherwise it ends the current handler and
				// falls back to the pane's select handler before calling finishTransform.
				BaseTool tool = getDrawPane().getCurrentHandler();
				RectSelectTool selectionTool;
				if (tool instanceof RectSelectTool) {
					selectionTool = (RectSelectTool) tool;
				} else {
					drawPane.notifyHandleFinished(false);
					selectionTool = drawPane.getSelectHandler();
				}

				selectionTool.finishTransform();
			}

		});

		button = (Button) view.findViewById(R.id.setup);

		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The setup button replaces the select popup with a 140 dp setup popup. Dismissing
				// it runs its listener, which clears popupWindow before the new popup is assigned.
				drawPane.notifyHandleFinished(false);

				popupWindow.dismiss();

				LayoutInflater inflater = getLayoutInflater();

				final View view = inflater.inflate(R.layout.selection_setup_layout, null);

				SeekBar seek = (SeekBar) view.findViewById(R.id.threshold_seekbar);

				// Progress and label are set before the listener is attached, so showing the popup
				// does not call setTolerance. After that, each change writes MagicWandTool's
				// static tolerance and the label.
				seek.setProgress(MagicWandTool.getTolerance());

				TextView text = (TextView) view.findViewById(R.id.threshold_value);

				text.setText("" + MagicWandTool.getTolerance());

				seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress,
							boolean fromUser) {

						((TextView) view.findViewById(R.id.threshold_value)).setText(Integer
								.valueOf(progress).toString());

						MagicWandTool.setTolerance(progress);

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

				});

				RadioGroup group = (RadioGroup) view.findViewById(R.id.selection_type_group);

				RadioButton button;

				// The radio group reflects numberMode. The check is set before the listener is
				// attached, so only user changes update the field.
				button = (RadioButton) view
						.findViewById(numberMode ? R.id.number_button
								: R.id.touch_button);

				button.setChecked(true);

				group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.number_button) {
							numberMode = true;
						} else if (checkedId == R.id.touch_button) {
							numberMode = false;
						}
					}

				});

				popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (140 * density));

				popupWindow.setOutsideTouchable(true);

				popupWindow.setBackgroundDrawable(new BitmapDrawable());

				popupWindow.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss() {
						popupWindow = null;
					}

				});

				View layout = findViewById(R.id.button_row);

				int pos = -layout.getHeight() - popupWindow.getHeight();

				popupWindow.showAsDropDown(layout, 0, pos);

			}

		});

		// The spinner starts at the append handler's current mode and reports later choices to
		// onItemSelected through this activity.
		Spinner spinner = (Spinner) view.findViewById(R.id.appendmode);

		AppendMode mode = drawPane.getAppendHandler().getAppendMode();

		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(EditActivity.this,
						R.array.append_string_array,
						R.layout.append_spinner);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinner.setAdapter(adapter);

		spinner.setOnItemSelectedListener(this);

		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Positions 0 to 2 must agree with onItemSelected; any other mode leaves the spinner's
		// default selection.
		switch (mode) {

		case APPEND_NORMAL: {
			spinner.setSelection(0);

			break;
		}

		case APPEND_PLUS: {
			spinner.setSelection(1);

			break;
		}

		case APPEND_MINUS: {
			spinner.setSelection(2);

			break;
		}
		}

		// Registered after the spinner is set up; it clears popupWindow the same way as the other
		// popups.
		popupWindow.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				popupWindow = null;
			}

		});

		View layout = findViewById(R.id.button_row);

		int pos = -layout.getHeight() - popupWindow.getHeight();

		popupWindow.showAsDropDown(layout, 0, pos);
	}

	/**
	 * Hides the floating image but keeps it in the layout, so positionFloatingImage can show it again
	 * later.
	 */
	void hideFloatingImage() {
		ImageView image = floatingImage;

		// floatingImage is null until setFloatingImage runs and again after releaseResources.
		if (image != null)
			image.setVisibility(View.GONE);
	}

	/**
	 * Final teardown. It nulls mainLayout and drawPane and then finishes, so any later method that
	 * dereferences them would throw.
	 */
	void releaseResources() {
		ImageView image = floatingImage;

		if (image != null) {
			mainLayout.removeView(image);

			floatingImage = null;
		}

		mainLayout = null;

		// The pane's bitmaps are recycled before release and before the reference is dropped.
		drawPane.recycleAll();

		drawPane.release();

		drawPane = null;

		app.setFonts(null);

		// Static tool settings outlive the activity, so they go back to their defaults: brush
		// color rgb(255, 69, 0), wand tolerance 30 and no saved new-file size.
		BrushTool.setColor(Color.rgb(255, 69, 0));

		MagicWandTool.setTolerance(30);

		NewFileDialog.resetSavedSize();

		finish();

		// System.gc is only a request for collection after the bitmaps and references are dropped.
		System.gc();
	}

}
