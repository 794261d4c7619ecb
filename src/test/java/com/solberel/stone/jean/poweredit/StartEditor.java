package com.solberel.stone.jean.poweredit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the editor in Robolectric as the device would: the SD card is mounted, EditActivity starts
 * with the image given by -Dimage (if any), the main looper and the background tasks run, and the
 * window and any dialog showing are written to target/editor.png and target/dialog.png.
 * Run: mvn -B test -Dtest=StartEditor -Dimage=/path/to/picture.png
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {
	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity.class);
		String image = System.getProperty("image", "");
		if (image.length() > 0)
			intent.putExtra("image_edit_file_infomation", new File(image).getAbsolutePath());
		EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		View window = activity.getWindow().getDecorView();
		snapshot(window, "target/editor.png");
		shadowOf(Looper.getMainLooper()).idle();
		snapshot(window, "target/editor.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			snapshot(dialog.getWindow().getDecorView(), "target/dialog.png");
	}

	static void snapshot(View view, String file) throws Exception {
		Bitmap shot = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
