/*
 * Tests the new-image and camera dialogs reached from the file menu. A valid name and size opens a
 * white image in the working folder. Bad names, an existing file, oversized or overflowing sizes
 * and a third image each give their toast. The camera dialog starts a capture and opens the photo
 * written to the Uri it named. Default names skip files already in the folder. The folder browser
 * makes the chosen folder the working folder and returns to whichever dialog opened it. newImage
 * fills the create dialog, presses OK and draws, so the pane is current before any check.
 */
package com.solberel.stone.jean.poweredit;

import static com.solberel.stone.jean.poweredit.FileMenuTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewImageTest {
	/**
	 * String.valueOf lets sizes come as numbers or as strings too long for an int.
	 */
	static void set(Dialog dialog, int id, Object text) {
		((EditText) dialog.findViewById(id)).setText(String.valueOf(text));
	}

	static Dialog newImage(EditActivity activity, Object width, Object height, String name) {
		Dialog dialog = menu(activity, R.id.create_button);
		set(dialog, R.id.bitmap_width, width);
		set(dialog, R.id.bitmap_height, height);
		set(dialog, R.id.new_file_name, name);
		dialog.findViewById(R.id.new_ok_button).performClick();
		Editor.draw(activity);
		return dialog;
	}

	@Test
	public void goodNewImageOpensWhiteAtThatSize() {
		EditActivity activity = Editor.start(null);
		// The working folder is read first so that the path shown in the dialog and the opened
		// image's path can be matched against it.
		String folder = activity.getApp().getImageDirectory().toString();
		Dialog dialog = newImage(activity, 50, 30, "blank.png");
		assertTrue(((TextView) dialog.findViewById(R.id.file_store_path)).getText().toString().endsWith(folder));
		PaneView pane = activity.getDrawPane();
		assertEquals(50, pane.getActiveImage().getWidth());
		assertEquals(30, pane.getActiveImage().getHeight());
		assertEquals(Color.WHITE, pane.getRealImage().getPixel(49, 29));
		// The image's path joins the working folder and the typed name.
		assertEquals(folder + "/blank.png", pane.findInfoByBitmap(pane.getActiveImage()).getPath());
	}

	@Test
	public void badNamesExistingFileSizeAndSlotsGiveTheirToast() throws Exception {
		EditActivity activity = Editor.start(null);
		ShadowActivity shadow = shadowOf(activity);
		// Each pair holds a bad name and the toast it must raise: a slash, two dots, an empty base
		// name, no extension, an unsupported type.
		Object[][] names = { { "a/b.png", R.string.illeagal_char }, { "a.b.png", R.string.multi_dots_error },
				{ ".png", R.string.file_name_empty }, { "a", R.string.extension_emtpy },
				{ "a.gif", R.string.type_not_support_1 } };
		for (Object[] bad : names) {
			newImage(activity, 50, 30, (String) bad[0]);
			assertEquals(activity.getString((Integer) bad[1]), ShadowToast.getTextOfLatestToast());
			// A rejected name shows the create dialog (3) again.
			assertEquals(3, (int) shadow.getLastShownDialogId());
			// The camera dialog checks names by the same rules and shows itself (13) again.
			Dialog camera = menu(activity, R.id.camera_button);
			set(camera, R.id.new_file_name, bad[0]);
			camera.findViewById(R.id.new_ok_button).performClick();
			assertEquals(activity.getString((Integer) bad[1]), ShadowToast.getTextOfLatestToast());
			assertEquals(13, (int) shadow.getLastShownDialogId());
		}
		// None of the rejected names started an activity.
		assertNull(shadow.getNextStartedActivity());

		// A file of that name already in the working folder blocks the name.
		Editor.image("AndroidPowerSee/there.png", 5, 5, Color.RED);
		newImage(activity, 50, 30, "there.png");
		assertEquals(activity.getString(R.string.file_already_exists_on_sdcard), ShadowToast.getTextOfLatestToast());
		newImage(activity, activity.getMaxWidth() + 1, 30, "big.png");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.width_invalid)));
		// Eleven nines exceed the int range, and the result must still be the width_invalid toast.
		newImage(activity, "99999999999", 30, "big.png"); // more digits than a number holds
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.width_invalid)));
		newImage(activity, 50, activity.getMaxHeight() + 1, "big.png");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.height_invalid)));
		// None of the rejected sizes opened an image.
		assertTrue(activity.getDrawPane().isEmptyCanvas());

		// Once these two images are open, the create entry only toasts file_count_exceed.
		newImage(activity, 50, 30, "one.png");
		newImage(activity, 50, 30, "two.png");
		menu(activity, R.id.create_button);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.file_count_exceed)));
	}

	@Test
	public void cameraShotOpensThePhoto() throws Exception {
		EditActivity activity = Editor.start(null);
		ShadowActivity shadow = shadowOf(activity);
		String folder = activity.getApp().getImageDirectory().toString();
		// The capture must write to the working folder under the default camera name photo.jpg,
		// given as a content Uri; its request code is 0, where opening uses 1.
		Uri photo = Editor.contentUri(folder + "/photo.jpg");
		menu(activity, R.id.camera_button).findViewById(R.id.new_ok_button).performClick();
		ShadowActivity.IntentForResult capture = shadow.getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(0, capture.requestCode);
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(photo, output);

		// The camera app writes the photo where it was asked to, then answers.
		Editor.image("AndroidPowerSee/photo.jpg", 40, 20, Color.GREEN);
		// The result comes with no data intent, so the photo can only be read from the output file
		// the editor named.
		shadow.receiveResult(capture.intent, Activity.RESULT_OK, null);
		Editor.draw(activity);
		PaneView pane = activity.getDrawPane();
		assertEquals(40, pane.getActiveImage().getWidth());
		assertEquals(Color.GREEN, pane.getRealImage().getPixel(39, 19));

		Dialog again = menu(activity, R.id.camera_button);
		set(again, R.id.new_file_name, "photo.jpg");
		again.findViewById(R.id.new_ok_button).performClick();
		// photo.jpg is now open, so the same name is refused and no capture starts.
		assertEquals(activity.getString(R.string.file_already_open), ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivityForResult());
	}

	@Test
	public void defaultNamesMovePastFilesInTheWorkingFolder() throws Exception {
		EditActivity activity = Editor.start(null);
		// With untitled.png, photo.jpg, image.png and image0.png taken, the defaults become the
		// first free numbered names: untitled0.png, photo0.jpg and image1.png.
		Editor.image("AndroidPowerSee/untitled.png", 5, 5, Color.RED);
		Editor.image("AndroidPowerSee/photo.jpg", 5, 5, Color.RED);
		Editor.image("AndroidPowerSee/image.png", 5, 5, Color.RED);
		Editor.image("AndroidPowerSee/image0.png", 5, 5, Color.RED);
		Dialog dialog = menu(activity, R.id.create_button);
		assertEquals("untitled0.png", ((TextView) dialog.findViewById(R.id.new_file_name)).getText().toString());
		dialog = menu(activity, R.id.camera_button);
		assertEquals("photo0.jpg", ((TextView) dialog.findViewById(R.id.new_file_name)).getText().toString());
		assertEquals("image1.png", activity.getDrawPane().getDefaultPngFileName());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void browsedFolderBecomesTheWorkingFolderAndReturns() throws Exception {
		EditActivity activity = Editor.start(Editor.image("open.png", 20, 20, Color.RED));
		File folder = activity.getApp().getImageDirectory();
		// Each row holds the menu entry, the dialog id, the browse control and the field that
		// shows the path; save-as browses on a click, the other two when the control takes the
		// focus.
		int[][] dialogs = { { R.id.create_button, 3, R.id.browse_Path_button, R.id.file_store_path },
				{ R.id.camera_button, 13, R.id.browse_Path_button, R.id.file_store_path },
				{ R.id.saveas_button, 18, R.id.saveas_browse_button, R.id.image_path_input } };
		for (int[] d : dialogs) {
			// Each round nests one level deeper: in3, then in3/in13, then in3/in13/in18.
			folder = new File(folder, "in" + d[1]);
			assertTrue(folder.mkdir());
			View browse = menu(activity, d[0]).findViewById(d[2]);
			if (d[1] == 18)
				browse.performClick();
			else
				browse.requestFocus();
			// The folder browser is dialog 1.
			assertEquals(1, (int) shadowOf(activity).getLastShownDialogId());
			Dialog browser = ShadowDialog.getLatestDialog();
			// Drawn before the list is read, so its rows exist for getChildAt.
			Editor.draw(activity);
			ListView list = (ListView) browser.findViewById(R.id.path_list);
			int row = ((ArrayAdapter<String>) list.getAdapter()).getPosition(folder.getName());
			list.performItemClick(list.getChildAt(row), row, row);
			browser.findViewById(R.id.browse_ok_button).performClick();
			// OK makes the chosen subfolder the working folder and shows the opener's dialog
			// again, with the new folder in its path field.
			assertEquals(folder, activity.getApp().getImageDirectory());
			assertEquals(d[1], (int) shadowOf(activity).getLastShownDialogId());
			String shown = ((TextView) ShadowDialog.getLatestDialog().findViewById(d[3])).getText().toString();
			assertTrue(shown, shown.contains(folder.toString()));
		}
	}

	@Test
	public void afterBackTheBrowserStillReturnsToItsOpener() {
		EditActivity activity = Editor.start(null);
		// Back out of the browser opened from the new-image dialog, then of the camera dialog.
		menu(activity, R.id.create_button).findViewById(R.id.browse_Path_button).requestFocus();
		ShadowDialog.getLatestDialog().cancel();
		menu(activity, R.id.camera_button).cancel();
		Editor.draw(activity);
		for (int[] d : new int[][] { { R.id.create_button, 3 }, { R.id.camera_button, 13 } }) {
			menu(activity, d[0]).findViewById(R.id.browse_Path_button).requestFocus();
			// Pressing OK in the browser right away must still show the dialog that opened it,
			// even after the earlier cancels.
			ShadowDialog.getLatestDialog().findViewById(R.id.browse_ok_button).performClick();
			assertEquals(d[1], (int) shadowOf(activity).getLastShownDialogId());
		}
	}
}
