/*
 * Robolectric tests of closing one image and of leaving the editor. They cover the close dialog
 * from the file menu and the exit prompt (dialog 17) shown when nothing is unsaved. They also
 * cover the quit prompt (dialog 14), which walks the unsaved images one at a time and saves or
 * discards each. Written files are checked on disk by their name prefixes.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloseQuitTest {
	@Test
	public void closeDialogCancelsClosesWithoutSavingOrSavesAndCloses() throws Exception {
		String path = Editor.image("close.png", 60, 40, Color.RED);
		EditActivity activity = Editor.start(path);
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		// The blank image becomes the active one; its path is read from the pane's info for the
		// active bitmap.
		Editor.newImage(activity, 30, 20);
		String blank = pane.findInfoByBitmap(pane.getActiveImage()).getPath();

		Dialog close = Editor.click(activity, Editor.menu(activity), R.id.close_button);
		assertTrue(((TextView) close.findViewById(R.id.close_prompt_label)).getText().toString().endsWith(blank));
		Editor.click(activity, close, R.id.close_cancel_button);
		assertEquals(30, pane.getActiveImage().getWidth());

		close = Editor.click(activity, Editor.menu(activity), R.id.close_button);
		// Closing without saving leaves the 60-wide picture active and writes no file for the
		// blank.
		Editor.click(activity, close, R.id.close_not_save_button);
		assertEquals(60, pane.getActiveImage().getWidth());
		assertFalse(pane.isOpen(blank));
		assertFalse(new File(blank).exists());

		Editor.tap(activity.findViewById(R.id.rotate_area));
		Editor.popup(activity).findViewById(R.id.rotate_right).performClick();
		// The turned picture is 40 wide; saving on close writes a file with the close- prefix and
		// leaves the pane empty.
		close = Editor.click(activity, Editor.menu(activity), R.id.close_button);
		Editor.click(activity, close, R.id.close_save_button);
		assertTrue(pane.isEmptyCanvas());
		File[] saved = new File(path).getParentFile().listFiles((dir, name) -> name.startsWith("close-"));
		assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());
	}

	@Test
	public void backWithEverythingSavedAsksToExitAndOkFinishes() throws Exception {
		EditActivity activity = Editor.start(Editor.image("exit.png", 60, 40, Color.RED));
		activity.onBackPressed();
		Editor.draw(activity);
		// Back with every image saved shows dialog 17 rather than the quit prompt; cancel keeps
		// the activity and OK finishes it.
		Editor.click(activity, shadowOf(activity).getDialogById(17), R.id.exit_cancel_button);
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		Editor.draw(activity);
		Editor.click(activity, shadowOf(activity).getDialogById(17), R.id.exit_ok_button);
		assertTrue(activity.isFinishing());
	}

	/** Starts on the picture, turns it and makes a new blank image: two unsaved, the blank active. */
	static EditActivity twoUnsaved(String path) {
		EditActivity activity = Editor.start(path);
		Editor.tap(activity.findViewById(R.id.rotate_area));
		Editor.popup(activity).findViewById(R.id.rotate_right).performClick();
		activity.onBackPressed(); // the first Back closes the rotate popup
		Editor.newImage(activity, 30, 20);
		return activity;
	}

	@Test
	public void quitDiscardClosesTheImageItNames() throws Exception {
		String path = Editor.image("named.png", 60, 40, Color.RED);
		EditActivity activity = twoUnsaved(path);
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		String blank = pane.findInfoByBitmap(pane.getActiveImage()).getPath();

		activity.onBackPressed();
		Editor.draw(activity);
		// After the cancel and the switch button, the next prompt still names the blank, and
		// discarding closes the blank while the picture stays open.
		shadowOf(activity).getDialogById(14).cancel(); // Back on the prompt for the blank image
		Editor.click(activity.findViewById(R.id.file_switch_button));
		activity.onBackPressed();
		Editor.draw(activity);
		Dialog quit = shadowOf(activity).getDialogById(14);
		assertTrue(((TextView) quit.findViewById(R.id.quit_prompt_label)).getText().toString().startsWith(blank));
		Editor.click(activity, quit, R.id.quit_not_save_button);
		assertFalse(pane.isOpen(blank));
		assertTrue(pane.isOpen(path));
	}

	@Test
	public void quitDialogWalksTheUnsavedImages() throws Exception {
		String path = Editor.image("quit.png", 60, 40, Color.RED);
		EditActivity activity = twoUnsaved(path);
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		String blank = pane.findInfoByBitmap(pane.getActiveImage()).getPath();

		activity.onBackPressed();
		Editor.draw(activity);
		Dialog quit = shadowOf(activity).getDialogById(14);
		String prompt = activity.getString(R.string.quit_prompt_string);
		// The prompt is the image's path followed by the prompt string, and the first prompt names
		// the blank, the active image.
		assertEquals(blank + prompt, ((TextView) quit.findViewById(R.id.quit_prompt_label)).getText().toString());
		Editor.click(activity, quit, R.id.quit_cancel_button);
		assertTrue(pane.isOpen(blank));

		activity.onBackPressed();
		Editor.draw(activity);
		// Saving writes and closes the blank, then the same dialog asks about the picture;
		// discarding it ends the walk and finishes the activity.
		quit = Editor.click(activity, shadowOf(activity).getDialogById(14), R.id.quit_save_button);
		assertFalse(pane.isOpen(blank));
		assertEquals(path + prompt, ((TextView) quit.findViewById(R.id.quit_prompt_label)).getText().toString());
		Editor.click(activity, quit, R.id.quit_not_save_button);
		assertTrue(activity.isFinishing());
		String[] written = new File(blank).getParentFile().list();
		// The blank's folder holds only its saved copy, named with untitled-, and the picture's
		// folder still has one quit file, so the discarded picture was not written.
		assertEquals(1, written.length);
		assertTrue(written[0].startsWith("untitled-"));
		assertEquals(1, new File(path).getParentFile().list((dir, name) -> name.startsWith("quit")).length);
	}
}
