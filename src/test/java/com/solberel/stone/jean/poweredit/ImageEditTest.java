/*
 * Exercises whole-image edits through the editor's controls: switching between open images, undo
 * and redo, rotating and mirroring from the rotate popup, resizing in pixels or percent with a
 * kept ratio, and transparent rounded corners. The helpers press a button or popup entry and then
 * call Editor.draw, so the pane has done the work before pixels are read. Dialogs are taken by id
 * from the activity's shadow: 19 for resize, 20 for corners. The single blue pixel in
 * startMarked's red image shows where the top left corner goes after each transform.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImageEditTest {
	/** Starts the editor on a 60 x 40 red image whose top left pixel is blue. */
	private static EditActivity startMarked() throws Exception {
		// The image is built and written as a PNG here so that one pixel can differ from the fill
		// colour.
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.setPixel(0, 0, Color.BLUE);
		File file = new File(Environment.getExternalStorageDirectory(), "marked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Editor.start(file.getPath());
	}

	private static Bitmap image(EditActivity activity) {
		return ((PaneView) activity.findViewById(R.id.DrawPane)).getActiveImage();
	}

	private static void rotate(EditActivity activity, int button) {
		Editor.tap(activity.findViewById(R.id.rotate_area));
		Editor.popup(activity).findViewById(button).performClick();
		Editor.draw(activity);
	}

	private static void click(EditActivity activity, int button) {
		activity.findViewById(button).performClick();
		Editor.draw(activity);
	}

	@Test
	public void switchShowsTheOtherOpenImage() throws Exception {
		EditActivity activity = Editor.start(Editor.image("switch.png", 60, 40, Color.RED));
		// With only one image open, switching changes nothing and toasts one_file_open_string.
		click(activity, R.id.file_switch_button);
		assertEquals(activity.getString(R.string.one_file_open_string), ShadowToast.getTextOfLatestToast());
		Editor.newImage(activity, 30, 20);
		assertEquals(Color.WHITE, image(activity).getPixel(0, 0));
		click(activity, R.id.file_switch_button);
		assertEquals(Color.RED, image(activity).getPixel(0, 0));
		click(activity, R.id.file_switch_button);
		assertEquals(30, image(activity).getWidth());
	}

	@Test
	public void undoAndRedoARotation() throws Exception {
		EditActivity activity = startMarked();
		// Rotating right turns 60 x 40 into 40 x 60 and moves the top left pixel to (39, 0); undo
		// must restore both the width and the pixel, and redo must reapply both.
		rotate(activity, R.id.rotate_right);
		click(activity, R.id.file_undo_button);
		assertEquals(60, image(activity).getWidth());
		assertEquals(Color.BLUE, image(activity).getPixel(0, 0));
		click(activity, R.id.file_redo_button);
		assertEquals(40, image(activity).getWidth());
		assertEquals(Color.BLUE, image(activity).getPixel(39, 0));
	}

	@Test
	public void rotateAndMirrorTheWholeImage() throws Exception {
		EditActivity activity = startMarked();
		// Traced: right puts blue at (39, 0); left brings it back to (0, 0); 180 sends it to (59,
		// 39); the horizontal mirror flips x to (0, 39); the vertical mirror flips y back to (0,
		// 0).
		rotate(activity, R.id.rotate_right);
		assertEquals(Color.BLUE, image(activity).getPixel(39, 0));
		rotate(activity, R.id.rotate_left);
		assertEquals(Color.BLUE, image(activity).getPixel(0, 0));
		rotate(activity, R.id.rotate_180);
		assertEquals(Color.BLUE, image(activity).getPixel(59, 39));
		rotate(activity, R.id.mirror_horizontal);
		assertEquals(Color.BLUE, image(activity).getPixel(0, 39));
		rotate(activity, R.id.mirror_vertical);
		assertEquals(Color.BLUE, image(activity).getPixel(0, 0));
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		// After these transforms the image counts as unsaved.
		assertFalse(pane.findInfoByBitmap(image(activity)).isSaved());
	}

	@Test
	public void resizeInPixelsKeepsTheRatio() throws Exception {
		EditActivity activity = Editor.start(Editor.image("resize.png", 60, 40, Color.RED));
		Dialog dialog = resize(activity);
		dialog.findViewById(R.id.radio_pixel).performClick();
		// With the ratio kept, a width of 30 of 60 gives a height of 40 * 30 / 60 = 20.
		type(dialog, R.id.bitmap_width, "30");
		assertEquals("20", text(dialog, R.id.bitmap_height));
		Editor.click(activity, dialog, R.id.zoom_ok_button);
		assertEquals(30, image(activity).getWidth());
		assertEquals(20, image(activity).getHeight());
		assertEquals(Color.RED, image(activity).getPixel(29, 19));
	}

	@Test
	public void resizeByPercentRatioFlagAndSizeErrors() throws Exception {
		EditActivity activity = Editor.start(Editor.image("percent.png", 60, 40, Color.RED));
		Dialog dialog = resize(activity);
		dialog.findViewById(R.id.radio_percent).performClick();
		// In percent mode a height of 50 makes the width 50 too, so OK turns 60 wide into 30.
		type(dialog, R.id.bitmap_height, "50");
		assertEquals("50", text(dialog, R.id.bitmap_width));
		Editor.click(activity, dialog, R.id.zoom_ok_button);
		assertEquals(30, image(activity).getWidth());

		// Unticked, the ratio stays off in the next dialog and its box shows it.
		dialog = resize(activity);
		((CheckBox) dialog.findViewById(R.id.radio_check)).setChecked(false);
		Editor.click(activity, dialog, R.id.zoom_cancel_button);
		dialog = resize(activity);
		assertFalse(((CheckBox) dialog.findViewById(R.id.radio_check)).isChecked());
		// With the ratio off, typing the width leaves the height at the 100 the dialog came up
		// with.
		type(dialog, R.id.bitmap_width, "200");
		assertEquals("100", text(dialog, R.id.bitmap_height));
		((CheckBox) dialog.findViewById(R.id.radio_check)).setChecked(true);

		// Both error toasts end with the largest allowed size, built here the same way.
		String limit = activity.getString(R.string.file_max_size) + activity.getMaxWidth() + "*" + activity.getMaxHeight();
		type(dialog, R.id.bitmap_width, "0");
		// Editor.click returns the dialog showing after the click; a rejected value leaves the
		// resize dialog up, and the next steps reuse it.
		dialog = Editor.click(activity, dialog, R.id.zoom_ok_button);
		assertEquals(activity.getString(R.string.width_invalid) + limit, ShadowToast.getTextOfLatestToast());
		dialog.findViewById(R.id.radio_pixel).performClick();
		// The width is then set without taking the focus, unlike type, and the oversized height
		// must still be the value that is rejected.
		type(dialog, R.id.bitmap_height, "" + (activity.getMaxHeight() + 1));
		((EditText) dialog.findViewById(R.id.bitmap_width)).setText("10");
		Editor.click(activity, dialog, R.id.zoom_ok_button);
		assertEquals(activity.getString(R.string.height_invalid) + limit, ShadowToast.getTextOfLatestToast());
		// Neither rejected resize changed the 30-wide image.
		assertEquals(30, image(activity).getWidth());
	}

	@Test
	public void cornersBecomeTransparentAndTheEdgesStay() throws Exception {
		EditActivity activity = Editor.start(Editor.image("corner.png", 60, 40, Color.RED));
		click(activity, R.id.file_fillet_button);
		Dialog dialog = shadowOf(activity).getDialogById(20);
		// With same_check ticked, one corner value fills every other field, so a left top x of 4
		// shows up in the right bottom y.
		type(dialog, R.id.lefttop_x_value, "4");
		assertEquals("4", text(dialog, R.id.rightbottom_y_value));
		((CheckBox) dialog.findViewById(R.id.same_check)).setChecked(false);
		// Unticked, the left top x still carries over to the left top y.
		type(dialog, R.id.lefttop_x_value, "12");
		assertEquals("12", text(dialog, R.id.lefttop_y_value));
		Editor.click(activity, dialog, R.id.fillet_ok_button);

		Bitmap image = image(activity);
		// The 12-pixel left top corner clears (2, 2), and the other corners' outermost pixels are
		// cleared too; pixels just inside the 4-pixel corners and the middles of the edges stay
		// red.
		assertEquals(0, Color.alpha(image.getPixel(2, 2)));
		assertEquals(0, Color.alpha(image.getPixel(59, 0)));
		assertEquals(0, Color.alpha(image.getPixel(59, 39)));
		assertEquals(0, Color.alpha(image.getPixel(0, 39)));
		assertEquals(Color.RED, image.getPixel(56, 2));
		assertEquals(Color.RED, image.getPixel(59, 20));
		assertEquals(Color.RED, image.getPixel(30, 39));
	}

	private static Dialog resize(EditActivity activity) {
		click(activity, R.id.file_zoom_button);
		// The resize dialog has id 19.
		return shadowOf(activity).getDialogById(19);
	}

	/** Types into a field as a user does: the field takes the focus first. */
	private static void type(Dialog dialog, int id, String text) {
		EditText field = (EditText) dialog.findViewById(id);
		field.requestFocus();
		field.setText(text);
	}

	private static String text(Dialog dialog, int id) {
		return ((EditText) dialog.findViewById(id)).getText().toString();
	}
}
