/*
 * Drives the editor's open and quick-insert flows under Robolectric. The file menu is opened, the
 * pick request the activity starts is checked, and the request is answered with a content URI. For
 * open, the follow-up dialog 2 is then filled in and confirmed. The static helpers pick and open
 * can be reused by other tests, and open is built on pick. The tests check the two size options,
 * that quick insert leaves the picture as a selection until the tool finishes, and that each
 * failing pick shows its own toast.
 */
package com.solberel.stone.jean.poweredit;

import static com.solberel.stone.jean.poweredit.FileMenuTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenImageTest {
	/** Picks a file menu entry, checks its pick intent's request code and answers it with the URI. */
	static void pick(EditActivity activity, int entry, int requestCode, Uri picked) {
		// menu, from FileMenuTest, opens the file menu and clicks the entry; the entry is expected
		// to start an activity for result, which the shadow records.
		menu(activity, entry);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, request.requestCode);
		// The started intent only wraps the real pick intent as EXTRA_INTENT, so the ACTION_PICK
		// check reaches one level in.
		Intent inner = request.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, inner.getAction());
		// A null URI plays a user backing out: it is delivered as RESULT_CANCELED with no data,
		// otherwise as RESULT_OK with the URI as the data.
		shadowOf(activity).receiveResult(request.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
				picked == null ? null : new Intent().setData(picked));
		Editor.draw(activity);
	}

	/** Opens a picked image through dialog 2 with the given size option (0 fit screen, 1 max size). */
	static void open(EditActivity activity, String path, int sizeOption) {
		// Request code 1 is the one the open entry must use; quick insert is expected to use 3.
		pick(activity, R.id.open_button, 1, Editor.contentUri(path));
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Dialog 2 must be the one shown, and its path field must show the path the content URI
		// was built from.
		assertEquals(2, (int) shadowOf(activity).getLastShownDialogId());
		assertEquals(path, ((TextView) dialog.findViewById(R.id.file_path_view)).getText().toString());
		// The size setup control opens a popup list whose item position is the size option; the
		// chosen label must then be copied into open_size_option.
		dialog.findViewById(R.id.open_file_size_setup).performClick();
		ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView();
		options.performItemClick(null, sizeOption, sizeOption);
		assertEquals(activity.getResources().getStringArray(R.array.file_size_option)[sizeOption],
				((TextView) dialog.findViewById(R.id.open_size_option)).getText().toString());
		dialog.findViewById(R.id.open_ok_button).performClick();
		Editor.draw(activity);
	}

	@Test
	public void openFitsTheScreenOrKeepsTheSize() throws Exception {
		// The editor starts with no image, so the first open is the only image.
		EditActivity activity = Editor.start(null);
		PaneView pane = activity.getDrawPane();
		// 100 pixels wider than the view, so fitting to the screen has to shrink it.
		int wide = pane.getViewWidth() + 100;
		open(activity, Editor.image("wide.png", wide, 20, Color.BLUE), 1);
		// Option 1 keeps the full width, and the bottom-right pixel (wide - 1, 19) still carries
		// the blue fill.
		assertEquals(wide, pane.getActiveImage().getWidth());
		assertEquals(Color.BLUE, pane.getRealImage().getPixel(wide - 1, 19));
		open(activity, Editor.image("wide2.png", wide, 20, Color.GREEN), 0);
		// Option 0 brings the width down to the view width.
		assertEquals(pane.getViewWidth(), pane.getActiveImage().getWidth());
		assertEquals(Color.GREEN, pane.getRealImage().getPixel(0, 0));
	}

	@Test
	public void quickInsertBringsThePictureInAsASelection() throws Exception {
		EditActivity activity = Editor.start(Editor.image("base.png", 60, 40, Color.RED));
		activity.findViewById(R.id.file_operation_button).performClick();
		// With an image loaded, every entry listed in NEED_IMAGE must be enabled.
		for (int id : FileMenuTest.NEED_IMAGE)
			assertTrue(ShadowDialog.getLatestDialog().findViewById(id).isEnabled());
		pick(activity, R.id.quick_button, 3, Editor.contentUri(Editor.image("part.png", 20, 10, Color.BLUE)));
		PaneView pane = activity.getDrawPane();
		// The inserted picture is held by the select tool as an active selection rather than drawn
		// into the image.
		assertTrue(pane.getCurrentHandler() == pane.getSelectHandler() && pane.getSelectHandler().isActive());
		// (5, 5) lies under the 20 x 10 picture, but stays red until the selection is set down.
		assertEquals(Color.RED, pane.getRealImage().getPixel(5, 5));
		pane.notifyHandleFinished(true); // finishing the tool (as Save does) sets the selection down
		assertEquals(Color.BLUE, pane.getRealImage().getPixel(5, 5));
		// (30, 30) is outside the 20 x 10 picture, so it keeps the base red.
		assertEquals(Color.RED, pane.getRealImage().getPixel(30, 30));
	}

	@Test
	public void pickErrorsGiveTheirToast() throws Exception {
		EditActivity activity = Editor.start(null);
		// A cancelled pick gives the no-image toast.
		pick(activity, R.id.open_button, 1, null);
		assertEquals(activity.getString(R.string.no_image_selected_string), ShadowToast.getTextOfLatestToast());
		// A content URI with nothing behind it gives the invalid-image toast.
		pick(activity, R.id.open_button, 1, Uri.parse("content://nothing.test/1"));
		assertEquals(activity.getString(R.string.selected_image_invalid_string), ShadowToast.getTextOfLatestToast());
		// A .png name holding plain text passes the pick but fails when opened, giving the
		// bad-image toast.
		File text = new File(Environment.getExternalStorageDirectory(), "note.png");
		Files.write(text.toPath(), "not a picture".getBytes());
		open(activity, text.getPath(), 0);
		assertEquals(activity.getString(R.string.bad_image_string), ShadowToast.getTextOfLatestToast());
		String path = Editor.image("twice.png", 10, 10, Color.RED);
		// Opening the same path a second time is refused with the already-open toast.
		open(activity, path, 0);
		open(activity, path, 0);
		assertEquals(activity.getString(R.string.file_already_open), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.getDrawPane().getFreeInfo() != null);
	}
}
