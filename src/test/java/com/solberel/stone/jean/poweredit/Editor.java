package com.solberel.stone.jean.poweredit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;

/** Test helper: starts the editor as the host does and drives it as a user does. */
class Editor {
	/** Starts EditActivity with the given image path (or none), the SD card mounted, tasks run inline. */
	static EditActivity start(String imagePath) {
		// The extra key is spelled as the activity reads it; with no path the activity opens on
		// its file menu.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		if (imagePath != null)
			intent.putExtra("image_edit_file_infomation", imagePath);
		return launch(intent);
	}

	/** Starts EditActivity with an image URI as the intent's data, as a gallery's VIEW does. */
	static EditActivity startWith(Uri data) {
		return launch(new Intent(Intent.ACTION_VIEW, data, RuntimeEnvironment.getApplication(), EditActivity.class));
	}

	/** Starts EditActivity with the intent, on an SD card that is mounted and has room (4 GiB). */
	private static EditActivity launch(Intent intent) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1,048,576 blocks, all free and all available; at the shadow's 4096-byte blocks
		// that is the 4 GiB above.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
		// Background work runs right away on the calling thread, while its results still go
		// through the main looper, which draw idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// setup() runs the whole start-up (create, start, resume, visible) before the first draw.
		EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		draw(activity);
		// the pane fits itself to the image it loaded on its first draw; the next frame has that size
		draw(activity);
		return activity;
	}

	/** A content: URI for a file, as the media store hands it out; registers Media as the media store. */
	static Uri contentUri(String path) {
		// Media now answers the media store authority, so the activity's queries on this URI reach
		// it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// The path is absolute and starts with "/", so it becomes the URI's path and Media.query
		// hands it back unchanged.
		return Uri.parse("content://" + MediaStore.AUTHORITY + path);
	}

	/**
	 * Stands in for the device's media store: a query gives the URI's path in the DATA column, and
	 * a file scan (which Android runs on a camera intent's file: output) gives the file's URI.
	 */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// The scanned file's path comes in as arg and goes out as the same content: URI that
			// contentUri builds.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://" + MediaStore.AUTHORITY + arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// One row, whatever columns were asked for: the DATA column holds the URI's path.
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI reports PNG, which matches the files that image writes.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	/** Runs the main looper and draws the window, which is when the pane handles queued touches. */
	static Bitmap draw(EditActivity activity) {
		// Queued work, such as posted results and handlers, runs before the frame is drawn.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		// The window may not be laid out yet and report 0 x 0, and createBitmap does not accept a
		// zero size, so each side is at least 1.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		// Anything the draw posted, such as a handled touch, runs before the caller checks the
		// result.
		shadowOf(Looper.getMainLooper()).idle();
		return shot;
	}

	/** Writes a w x h PNG of one colour under the SD card and returns its path. */
	static String image(String name, int w, int h, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return image(name, bitmap);
	}

	/** Opens the file menu (dialog 12) with its button and returns it. */
	static Dialog menu(EditActivity activity) {
		// The file menu is dialog 12.
		activity.findViewById(R.id.file_operation_button).performClick();
		draw(activity);
		return ShadowDialog.getLatestDialog();
	}

	/** Clicks a view of the latest dialog, runs what follows and returns the dialog now latest. */
	static Dialog click(EditActivity activity, Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		draw(activity);
		return ShadowDialog.getLatestDialog();
	}

	/** The content of the popup window that showed last (rotate, brush, select...). */
	static View popup(EditActivity activity) {
		return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Makes a new blank w x h image through the file menu and the new-file dialog (3). */
	static void newImage(EditActivity activity, int w, int h) {
		// The create entry opens the new-file dialog 3, whose size fields are filled in next.
		Dialog dialog = click(activity, menu(activity), R.id.create_button);
		((EditText) dialog.findViewById(R.id.bitmap_width)).setText("" + w);
		((EditText) dialog.findViewById(R.id.bitmap_height)).setText("" + h);
		click(activity, dialog, R.id.new_ok_button);
	}

	/** Writes the given bitmap as a PNG under the SD card and returns its path. */
	static String image(String name, Bitmap bitmap) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		// An existing file of that name is overwritten.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** A view of the popup window shown last (the select, setup, rotate, brush and eraser popups). */
	static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(id);
	}

	/** Sends one touch event to a view. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// The down time and event time are both now; no meta keys are held.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch, so the view must not keep it.
		event.recycle();
	}

	/** Taps a view by touch (the tool areas react to touch, not clicks). */
	static void tap(View view) {
		// (1, 1) lies inside any view at least 2 x 2.
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button and lets the main looper run, as a user's tap does (dialogs it opens show). */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags on the pane through the given points (x0, y0, x1, y1, ...), drawing after each event. */
	static void drag(EditActivity activity, float... points) {
		View pane = activity.findViewById(R.id.DrawPane);
		for (int i = 0; i < points.length; i += 2) {
			// Pairs map to events: the first is DOWN, the last is UP and the rest are MOVE. With 8
			// floats that gives DOWN, MOVE, MOVE, UP. A single pair sends only a DOWN.
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			touch(pane, action, points[i], points[i + 1]);
			draw(activity);
		}
	}

	/** Picks a button of the select popup (a shape, the wand, reverse or setup). */
	static void pick(EditActivity activity, int id) {
		tap(activity.findViewById(R.id.select_area));
		// The popup that the tap opened is now the latest, so popup(id) finds its button.
		popup(id).performClick();
	}

	/** Drags a selection from (x0, y0) to (x1, y1) as a person does: held a moment, ends where it moved. */
	static void select(EditActivity activity, float x0, float y0, float x1, float y1) throws InterruptedException {
		View pane = activity.findViewById(R.id.DrawPane);
		touch(pane, MotionEvent.ACTION_DOWN, x0, y0);
		draw(activity);
		Thread.sleep(210); // append mode takes a shorter press for a tap
		touch(pane, MotionEvent.ACTION_MOVE, x1, y1);
		draw(activity);
		touch(pane, MotionEvent.ACTION_UP, x1, y1);
		draw(activity);
	}
}
