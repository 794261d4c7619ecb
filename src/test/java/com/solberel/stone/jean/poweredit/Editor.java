package com.solberel.stone.jean.poweredit;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Test helper: starts the editor as the host does and drives it as a user does. */
class Editor {
	/** Starts EditActivity with the given image path (or none), the SD card mounted, tasks run inline. */
	static EditActivity start(String imagePath) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		if (imagePath != null)
			intent.putExtra("image_edit_file_infomation", imagePath);
		EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		draw(activity);
		// the pane fits itself to the image it loaded on its first draw; the next frame has that size
		draw(activity);
		return activity;
	}

	/** Runs the main looper and draws the window, which is when the pane handles queued touches. */
	static Bitmap draw(EditActivity activity) {
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(Math.max(1, window.getWidth()), Math.max(1, window.getHeight()),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		shadowOf(Looper.getMainLooper()).idle();
		return shot;
	}

	/** Writes a w x h PNG of one colour under the SD card and returns its path. */
	static String image(String name, int w, int h, int color) throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** Sends one touch event to a view. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Taps a view by touch (the tool areas react to touch, not clicks). */
	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 1, 1);
		touch(view, MotionEvent.ACTION_UP, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button and lets the main looper run, as a user's tap does (dialogs it opens show). */
	static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Finds a view in the popup window shown last (the popups of the brush, eraser and rotate areas). */
	static View popup(int id) {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Drags on the pane through the given points (x0, y0, x1, y1, ...), drawing after each event. */
	static void drag(EditActivity activity, float... points) {
		View pane = activity.findViewById(R.id.DrawPane);
		for (int i = 0; i < points.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			touch(pane, action, points[i], points[i + 1]);
			draw(activity);
		}
	}
}
