package com.solberel.stone.jean.poweredit;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
		// An empty or missing property starts the editor with no image.
		String image = System.getProperty("image", "");
		EditActivity activity = Editor.start(image.length() > 0 ? new File(image).getAbsolutePath() : null);
		snapshot(activity.getWindow().getDecorView(), "target/editor.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may be null or already dismissed.
		if (dialog != null && dialog.isShowing())
			snapshot(dialog.getWindow().getDecorView(), "target/dialog.png");
	}

	static void snapshot(View view, String file) throws Exception {
		// At least 1 x 1, because createBitmap throws for a width or height of 0.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 is ignored.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
