/*
 * Checks how the editor activity comes up in four cases. With no image it opens the file menu
 * dialog. With a path, a file Uri or a content Uri it loads that image into the draw pane. With
 * storage removed it finishes, while a mounted card with no free blocks only warns. Each case
 * builds its own activity and reads the outcome from the latest dialog, the pane's bitmaps or the
 * latest toast.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorStartTest {
	@Test
	public void startWithoutImageShowsTheFileMenu() {
		// With a null image the latest dialog must be the file menu; the help button is looked up
		// to tell it apart from any other dialog.
		EditActivity activity = Editor.start(null);
		Dialog menu = ShadowDialog.getLatestDialog();
		assertTrue(menu.isShowing());
		assertTrue(menu.findViewById(R.id.help_button) != null);
	}

	@Test
	public void startWithImageLoadsItIntoThePane() throws Exception {
		EditActivity activity = Editor.start(Editor.image("start.png", 60, 40, Color.RED));
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		assertEquals(60, pane.getActiveImage().getWidth());
		// The image is 60 x 40, so (30, 20) is its middle pixel, read from the real image while
		// the width is read from the active one.
		assertEquals(Color.RED, pane.getRealImage().getPixel(30, 20));
	}

	@Test
	public void startWithFileOrContentUriLoadsItIntoThePane() throws Exception {
		String path = Editor.image("uri.png", 50, 30, Color.BLUE);
		// Both Uri forms must lead back to the same file path; the Uri is the assertion message,
		// so a failure names which form broke.
		for (Uri uri : new Uri[] { Uri.fromFile(new File(path)), Editor.contentUri(path) }) {
			PaneView pane = (PaneView) Editor.startWith(uri).findViewById(R.id.DrawPane);
			assertEquals(uri.toString(), path, pane.findInfoByBitmap(pane.getActiveImage()).getPath());
			// (49, 29) is the bottom right pixel of the 50 x 30 image.
			assertEquals(Color.BLUE, pane.getRealImage().getPixel(49, 29));
		}
	}

	@Test
	public void startWithoutStorageFinishesAndLowStorageOnlyWarns() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With storage removed, create alone is enough: the activity is already finishing and has
		// toasted sdcard_not_present.
		EditActivity activity = Robolectric.buildActivity(EditActivity.class).create().get();
		assertTrue(activity.isFinishing());
		assertEquals(activity.getString(R.string.sdcard_not_present), ShadowToast.getTextOfLatestToast());

		// no free blocks on the card
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Here the full setup runs, and the activity stays open with only the low-space toast.
		activity = Robolectric.buildActivity(EditActivity.class).setup().get();
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.sdcard_free_space_low), ShadowToast.getTextOfLatestToast());
	}
}
