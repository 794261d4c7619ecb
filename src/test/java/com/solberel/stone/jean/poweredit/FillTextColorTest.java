package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.stream.IntStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FillTextColorTest {
	/** Draws the rectangle x 40..120, y 30..110 and commits it: its inside and outside are two regions. */
	static EditActivity startWithRectangle(String name) throws Exception {
		EditActivity activity = Editor.start(Editor.image(name, 200, 150, Color.WHITE));
		ShapeToolTest.pickShape(activity, R.id.rectangle_button);
		// The last point is repeated so the UP lands on the far corner, after the MOVE to it.
		Editor.drag(activity, 40, 30, 80, 70, 120, 110, 120, 110);
		ShapeToolTest.shapeDialog(activity).dismiss();
		return activity;
	}

	/** Taps the fill area: fill mode asks for the colour with dialog 8, which is returned. */
	static Dialog fillColourDialog(EditActivity activity) {
		Editor.tap(activity.findViewById(R.id.fill_area));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void fillPaintsTheTappedRegionInTheChosenColour() throws Exception {
		EditActivity activity = startWithRectangle("fill.png");
		PaneView pane = ShapeToolTest.pane(activity);
		Dialog picker = fillColourDialog(activity);
		assertEquals(activity.getString(R.string.specify_fill_color_prompt), ShadowToast.getTextOfLatestToast());
		Editor.click(picker.findViewById(R.id.shortcut_skyblue));
		picker.dismiss();
		Editor.draw(activity);
		assertEquals(activity.getString(R.string.fill_color_prompt), ShadowToast.getTextOfLatestToast());
		// The outline pixel is read before the fill, so the test can show that the fill stops at
		// it.
		int border = pane.getRealImage().getPixel(40, 70);
		// a touch that ends outside the pane fills nothing
		Editor.drag(activity, 80, 70, -5, 70);
		assertEquals(activity.getString(R.string.fill_position_error_string), ShadowToast.getTextOfLatestToast());
		assertEquals(Color.WHITE, pane.getRealImage().getPixel(60, 50));
		// A single tap inside the rectangle, at the same point for DOWN and UP.
		Editor.drag(activity, 80, 70, 80, 70);
		Bitmap image = pane.getRealImage();
		// rgb(135, 206, 235) is the colour of the skyblue shortcut. Both the top left and the
		// bottom right of the inside are filled.
		assertEquals(Color.rgb(135, 206, 235), image.getPixel(60, 50));
		assertEquals(Color.rgb(135, 206, 235), image.getPixel(100, 100));
		assertEquals(border, image.getPixel(40, 70));
		// The outside region is a separate region, so it stays white.
		assertEquals(Color.WHITE, image.getPixel(150, 70));

		// Switched to a smaller image, the pane keeps its size until the next layout: a tap
		// beyond the image fills nothing.
		Editor.newImage(activity, 100, 80);
		Editor.click(activity.findViewById(R.id.file_switch_button));
		Editor.draw(activity);
		// The switch back to the 100 x 80 image runs without a looper run or a draw, so the pane
		// keeps the 200 x 150 layout and x = 150 lies beyond the image's 100 px.
		activity.findViewById(R.id.file_switch_button).performClick();
		Editor.touch(pane, MotionEvent.ACTION_DOWN, 150, 20);
		Editor.touch(pane, MotionEvent.ACTION_UP, 150, 20);
		Editor.draw(activity);
		assertEquals(100, pane.getRealImage().getWidth());
		assertEquals(activity.getString(R.string.fill_position_error_string), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void colourPickerBarsAndPaletteHandTheirColourToTheToolThatAsked() throws Exception {
		EditActivity activity = startWithRectangle("colour.png");
		PaneView pane = ShapeToolTest.pane(activity);
		Dialog picker = fillColourDialog(activity);
		((SeekBar) picker.findViewById(R.id.r_indicator)).setProgress(10);
		((SeekBar) picker.findViewById(R.id.g_indicator)).setProgress(200);
		((SeekBar) picker.findViewById(R.id.b_indicator)).setProgress(30);
		// The picker hands over the bar values as they stand when it is dismissed: 10, 200, 30.
		picker.dismiss();
		Editor.drag(activity, 80, 70, 80, 70);
		assertEquals(Color.rgb(10, 200, 30), pane.getRealImage().getPixel(60, 50));

		picker = fillColourDialog(activity);
		View palette = picker.findViewById(R.id.hsv_area);
		// A third of the width is hue 360 / 3 = 120.
		float x = palette.getWidth() / 3f;
		Editor.touch(palette, MotionEvent.ACTION_DOWN, x, palette.getHeight() / 2f);
		picker.dismiss();
		// This taps the outside region, and (180, 10) lies in that same region.
		Editor.drag(activity, 150, 70, 150, 70);
		// the middle row of the palette holds the full hues, left to right
		assertEquals(Color.HSVToColor(new float[] { 360 * x / palette.getWidth(), 1, 1 }),
				pane.getRealImage().getPixel(180, 10));
		// The second fill leaves the inside with the colour it got from the first.
		assertEquals(Color.rgb(10, 200, 30), pane.getRealImage().getPixel(60, 50));
	}

	/** Taps the text area; dialog 5 comes up with the text style in effect. */
	static Dialog textDialog(EditActivity activity) {
		Editor.tap(activity.findViewById(R.id.text_area));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void typedTextIsDrawnInItsColourWhereItIsPlaced() throws Exception {
		EditActivity activity = Editor.start(Editor.image("text.png", 200, 150, Color.WHITE));
		PaneView pane = ShapeToolTest.pane(activity);
		Bitmap before = pane.getRealImage();
		Dialog dialog = textDialog(activity);
		((EditText) dialog.findViewById(R.id.input_text)).setText("Hi");
		Editor.click(dialog.findViewById(R.id.text_color));
		Dialog picker = ShadowDialog.getLatestDialog();
		Editor.click(picker.findViewById(R.id.shortcut_darkblue));
		picker.dismiss();
		Editor.draw(activity);
		Editor.click(dialog.findViewById(R.id.text_ok_button));
		Editor.draw(activity);
		// the text comes up in the middle of the pane, active: drag it to its place, tap to commit
		assertTrue(pane.getCurrentHandler().isActive());
		// (100, 75) is the middle of the 200 x 150 pane, so the text moves 50 right and 40 down.
		Editor.drag(activity, 100, 75, 125, 95, 150, 115, 150, 115);
		// A tap away from the text commits it.
		Editor.drag(activity, 10, 10, 10, 10);
		assertFalse(pane.getCurrentHandler().isActive());
		Bitmap after = pane.getRealImage();
		assertEquals(0, ShapeToolTest.changed(before, after, 0, 0, 200, 95));
		int blue = 0;
		// This counts the pixels in the darkblue shortcut's colour, rgb(25, 25, 112), around the
		// text's new place.
		for (int y = 95; y < 135; y++)
			for (int x = 120; x < 180; x++)
				blue += after.getPixel(x, y) == Color.rgb(25, 25, 112) ? 1 : 0;
		assertTrue(blue > 10);
	}

	/**
	 * Writes text in dialog 5 in a font and style (bold, italic, underline, vertical; none: as the
	 * dialog comes up), moves it from the middle of the pane by (dx, dy), commits it, and returns the
	 * 40 x 40 pixels around it.
	 */
	static int[] text(EditActivity activity, String text, int font, int dx, int dy, boolean... style) {
		Dialog dialog = textDialog(activity);
		// Children 0 to 2 are the built-in faces and 3 is the font file.
		Editor.click(((ViewGroup) dialog.findViewById(R.id.font_container)).getChildAt(font));
		int[] checks = { R.id.style_bold_check, R.id.style_italic_check, R.id.style_underline_check,
				R.id.style_vertical_check };
		// If fewer flags are given than boxes, the remaining boxes keep the state the dialog came
		// up with.
		for (int i = 0; i < style.length; i++)
			((CheckBox) dialog.findViewById(checks[i])).setChecked(style[i]);
		((EditText) dialog.findViewById(R.id.input_text)).setText(text);
		Editor.click(dialog.findViewById(R.id.text_ok_button));
		// An empty text is not placed, so there is nothing to drag or sample.
		if (text.isEmpty())
			return null;
		// The midpoint makes a MOVE, and the repeated end point makes the UP land where the move
		// ended.
		Editor.drag(activity, 100, 75, 100 + dx / 2f, 75 + dy / 2f, 100 + dx, 75 + dy, 100 + dx, 75 + dy);
		Editor.drag(activity, 2, 2, 2, 2);
		int[] pixels = new int[40 * 40];
		// The text starts centred at (100, 75), so the sample runs from 20 px left and 20 px above
		// its new centre. For dx = -60 and dy = -45, that is x 20..59, y 10..49.
		ShapeToolTest.pane(activity).getRealImage().getPixels(pixels, 0, 40, 80 + dx, 55 + dy, 40, 40);
		return pixels;
	}

	@Test
	public void textStylesAndFontFilesChangeTheDrawnTextAndEmptyTextOnlySetsTheStyle() throws Exception {
		// Debian's fonts-dejavu-core, which .ci/run installs
		Path ttf = Paths.get("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		File fonts = new File(Environment.getExternalStorageDirectory(), "PowerEdit/fonts");
		fonts.mkdirs();
		// The font file must be in place before the editor starts: the dialog lists 4 faces on its
		// first show.
		Files.copy(ttf, new File(fonts, "face.ttf").toPath());
		EditActivity activity = Editor.start(Editor.image("styles.png", 200, 150, Color.WHITE));
		PaneView pane = ShapeToolTest.pane(activity);
		// the three built-in faces and the font file
		assertEquals(4, ((ViewGroup) textDialog(activity).findViewById(R.id.font_container)).getChildCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.text_cancel_button).performClick();

		// Each text goes to its own spot, 60 px apart across and 75 px apart down, so no 40 x 40
		// sample overlaps another text.
		int[] plain = text(activity, "Hi", 0, -60, -45, false, false, false, false);
		assertTrue(IntStream.of(plain).anyMatch(p -> p != Color.WHITE));
		assertFalse(Arrays.equals(plain, text(activity, "Hi", 0, 0, -45, true, false, false, false)));
		assertFalse(Arrays.equals(plain, text(activity, "Hi", 0, 60, -45, false, true, false, false)));
		assertFalse(Arrays.equals(plain, text(activity, "Hi", 0, -60, 30, false, false, true, false)));
		assertFalse(Arrays.equals(plain, text(activity, "Hi", 3, 0, 30, false, false, false, false)));

		// an empty text draws nothing and only sets the style: the next text is vertical
		Bitmap before = pane.getRealImage();
		text(activity, "", 0, 0, 0, false, false, false, true);
		assertFalse(pane.getCurrentHandler().isActive());
		assertEquals(0, ShapeToolTest.changed(before, pane.getRealImage(), 0, 0, 200, 150));
		// No flags are passed, so the dialog comes up with the vertical style that the empty text
		// left.
		int[] vertical = text(activity, "Hi", 0, 60, 30);
		// top and left start past the last index (39), and bottom and right start at 0, so the
		// first non-white pixel sets all four.
		int top = 40, bottom = 0, left = 40, right = 0;
		for (int i = 0; i < vertical.length; i++)
			if (vertical[i] != Color.WHITE) {
				top = Math.min(top, i / 40);
				bottom = Math.max(bottom, i / 40);
				left = Math.min(left, i % 40);
				right = Math.max(right, i % 40);
			}
		// Vertical text is more than twice as tall as it is wide.
		assertTrue(bottom - top > 2 * (right - left));
	}
}
