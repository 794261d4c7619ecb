/*
 * Robolectric tests of the painting tools. They check that each brush leaves a stroke only where
 * it was drawn and that the brush dialog's thickness, opacity and colour shape the stroke. They
 * also check that the two eraser modes clear or whiten a closed outline, and that an erase undoes
 * as one step.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BrushToolTest {
	/**
	 * Opens the brush popup by touching its tool area, then clicks the button with the given id.
	 */
	static void pickBrush(EditActivity activity, int button) {
		Editor.tap(activity.findViewById(R.id.brush_area));
		Editor.click(Editor.popup(button));
	}

	@Test
	public void eachBrushPaintsAStroke() throws Exception {
		EditActivity activity = Editor.start(Editor.image("brushes.png", 200, 150, Color.WHITE));
		PaneView pane = ShapeToolTest.pane(activity);
		int[] brushes = { R.id.brush_crayon, R.id.brush_ink, R.id.brush_pencil, R.id.brush_watercolor };
		for (int i = 0; i < brushes.length; i++) {
			// The strokes run along rows 20, 55, 90 and 125, so each brush gets its own row.
			int y = 20 + 35 * i;
			pickBrush(activity, brushes[i]);
			// This is taken after the previous brush's stroke, so the comparisons below see only
			// this brush's change.
			Bitmap before = pane.getRealImage();
			Editor.drag(activity, 20, y, 60, y + 5, 100, y, 150, y + 5, 150, y + 5);
			Bitmap after = pane.getRealImage();
			String name = pane.getCurrentHandler().getClass().getSimpleName();
			// The stroke's band must have more than 500 changed pixels and the rows above it none;
			// the brush's class name is the failure message.
			assertTrue(name, ShapeToolTest.changed(before, after, 20, y - 15, 150, y + 20) > 500);
			assertEquals(name, 0, ShapeToolTest.changed(before, after, 0, 0, 200, y - 15));
		}
	}

	@Test
	public void brushDialogSetsThicknessOpacityAndColour() throws Exception {
		EditActivity activity = Editor.start(Editor.image("brush.png", 200, 150, Color.WHITE));
		PaneView pane = ShapeToolTest.pane(activity);
		pickBrush(activity, R.id.brush_ink);
		Editor.click(Editor.popup(R.id.brush_setup));
		Dialog dialog = ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.brush_thick_seekbar)).setProgress(9);
		((SeekBar) dialog.findViewById(R.id.brush_opacity_seekbar)).setProgress(255);
		// Opens the colour picker from the brush dialog; its dark blue shortcut sets the brush
		// colour before both dialogs are dismissed and the line is drawn.
		Editor.click(dialog.findViewById(R.id.brush_color));
		Dialog picker = ShadowDialog.getLatestDialog();
		Editor.click(picker.findViewById(R.id.shortcut_darkblue));
		picker.dismiss();
		dialog.dismiss();
		Editor.drag(activity, 20, 75, 100, 75, 180, 75, 180, 75);
		Bitmap image = pane.getRealImage();
		// ink tints its grey (192) by the colour: dark blue (25, 25, 112) gives (20, 20, 85)
		int pixel = image.getPixel(100, 75);
		assertEquals(20, Color.red(pixel), 3);
		assertEquals(85, Color.blue(pixel), 3);
		// thickness 10 is a stroke 30 wide
		assertTrue(image.getPixel(100, 63) != Color.WHITE && image.getPixel(100, 87) != Color.WHITE);
		assertEquals(Color.WHITE, image.getPixel(100, 40));
	}

	@Test
	public void eraserClearsWhatTheStrokeClosesAndRubberFillsItWithTheBackground() throws Exception {
		EditActivity activity = Editor.start(Editor.image("erase.png", 200, 150, Color.RED));
		PaneView pane = ShapeToolTest.pane(activity);
		Editor.tap(activity.findViewById(R.id.eraser_area));
		Editor.click(Editor.popup(R.id.erase0));
		// Traces the rectangle 20..90 by 20..130 back to its start; the last point repeats so the
		// finger lifts where the outline closed.
		Editor.drag(activity, 20, 20, 90, 20, 90, 130, 20, 130, 20, 20, 20, 20);
		assertEquals(Color.TRANSPARENT, pane.getRealImage().getPixel(55, 75));
		assertEquals(Color.RED, pane.getRealImage().getPixel(150, 75));
		// the erase is one undo step, base image included
		Editor.click(activity.findViewById(R.id.file_undo_button));
		Editor.draw(activity);
		assertEquals(Color.RED, pane.getRealImage().getPixel(55, 75));

		Editor.tap(activity.findViewById(R.id.eraser_area));
		Editor.click(Editor.popup(R.id.erase1));
		// The same outline on the right half with the rubber mode; the left area, restored by the
		// undo, stays red.
		Editor.drag(activity, 110, 20, 180, 20, 180, 130, 110, 130, 110, 20, 110, 20);
		assertEquals(Color.WHITE, pane.getRealImage().getPixel(145, 75));
		assertEquals(Color.RED, pane.getRealImage().getPixel(55, 75));
	}
}
