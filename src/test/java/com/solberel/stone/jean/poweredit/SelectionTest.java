/*
 * Exercises the selection tools on generated pictures: the rectangle, oval, star, heart and lasso
 * shapes, the magic wand, the append modes, reverse selection and the numeric size mode. Each test
 * builds a picture with picture and starts the editor on it. It then drives touches through Editor
 * and cuts or crops, after which it reads the image back. A cut leaves white where the selection
 * was, so box can measure a cut-out region after moves, stretches and turns. cut and appendMode
 * draw after their tap, so the next read sees the change.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {
	static final int RED = Color.RED, WHITE = Color.WHITE, BLUE = Color.BLUE;

	/** A w x h picture of one colour with rectangles {x0, y0, x1, y1, colour} painted on it. */
	static Bitmap picture(int w, int h, int color, int[]... rects) {
		// ARGB_8888 keeps the painted colours exact, so the getPixel comparisons in the tests can
		// use ==.
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		Paint paint = new Paint();
		for (int[] r : rects) {
			paint.setColor(r[4]);
			// drawRect fills from x0 up to but not including x1, and likewise for y, so {40, 50,
			// 70, 90, c} covers x 40..69 and y 50..89.
			new Canvas(b).drawRect(r[0], r[1], r[2], r[3], paint);
		}
		return b;
	}

	static EditActivity start(Bitmap picture) throws Exception {
		// Every picture is written under the same name before the editor opens it.
		return Editor.start(Editor.image("select.png", picture));
	}

	static Bitmap image(EditActivity activity) {
		return ((PaneView) activity.findViewById(R.id.DrawPane)).getRealImage();
	}

	/** The bounding box {x0, y0, x1, y1} of the pixels of the colour. */
	static int[] box(Bitmap b, int color) {
		// The box starts inverted, with the minimums at the size and the maximums at -1. A colour
		// that never occurs leaves box[2] at -1, which the number-mode test relies on. A single
		// match at (3, 4) gives {3, 4, 3, 4}.
		int[] box = { b.getWidth(), b.getHeight(), -1, -1 };
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
				if (b.getPixel(x, y) == color) {
					box[0] = Math.min(box[0], x);
					box[1] = Math.min(box[1], y);
					box[2] = Math.max(box[2], x);
					box[3] = Math.max(box[3], y);
				}
		return box;
	}

	static void cut(EditActivity activity) {
		Editor.tap(activity.findViewById(R.id.cut_area));
		Editor.draw(activity);
	}

	static void appendMode(EditActivity activity, int position) {
		Editor.tap(activity.findViewById(R.id.select_area));
		((Spinner) Editor.popup(R.id.appendmode)).setSelection(position);
		Editor.draw(activity);
	}

	@Test
	public void eachShapeIsMovedStretchedAndTurnedByItsRotateHandle() throws Exception {
		// Every shape is selected over 40..100 x 50..90, moved 10 to the right and stretched at
		// its SE corner before it is turned.
		for (int shape : new int[] { R.id.rectangle, R.id.oval, R.id.star, R.id.heart, R.id.lasso }) {
			EditActivity activity = start(picture(200, 150, RED));
			PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
			Editor.pick(activity, shape);
			if (shape == R.id.lasso)
				Editor.drag(activity, 40, 50, 100, 50, 100, 90, 40, 90, 40, 90);
			else
				Editor.drag(activity, 40, 50, 70, 70, 100, 90, 100, 90);
			// The move starts inside the selection, giving 50..110 x 50..90. Stretching the corner
			// from (110, 90) by (40, 20) then gives 50..150 x 50..110.
			Editor.drag(activity, 70, 70, 75, 70, 80, 70, 80, 70); // move by 10 to the right
			Editor.drag(activity, 110, 90, 130, 100, 150, 110, 150, 110); // stretch the SE corner
			// now 100 x 60 about (100, 80): turn it a quarter by the rotate handle
			ImageView handle = activity.getFloatingImage();
			RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) handle.getLayoutParams();
			int[] paneAt = new int[2];
			pane.getLocationOnScreen(paneAt);
			// The pivot is turned into screen coordinates by adding the pane's screen position, so
			// it matches the handle's coordinates; the handle point is taken 24 pixels in from its
			// margins.
			float cx = paneAt[0] + 100, cy = paneAt[1] + 80, hx = at.leftMargin + 24, hy = at.topMargin + 24;
			Editor.touch(handle, MotionEvent.ACTION_DOWN, hx, hy);
			// Each step turns the handle point by pi/6 about the pivot using the standard rotation
			// formula, so three steps make the quarter turn.
			for (int step = 1; step <= 3; step++) {
				double turn = Math.PI / 6 * step;
				Editor.touch(handle, MotionEvent.ACTION_MOVE,
						(float) (cx + (hx - cx) * Math.cos(turn) - (hy - cy) * Math.sin(turn)),
						(float) (cy + (hx - cx) * Math.sin(turn) + (hy - cy) * Math.cos(turn)));
				Editor.draw(activity);
			}
			Editor.touch(handle, MotionEvent.ACTION_UP, 0, 0);
			Editor.draw(activity);
			cut(activity);

			// A quarter turn of 100 x 60 stands it on end, so the white cut must be at least 75
			// tall and at most 62 wide, leaving slack for curved shapes.
			int[] cutOut = box(image(activity), WHITE);
			String what = activity.getResources().getResourceEntryName(shape) + " cut " + cutOut[0] + ","
					+ cutOut[1] + "-" + cutOut[2] + "," + cutOut[3];
			// turned about the centre of its bounds, which for curves and points is a little off
			assertEquals(what, 100, (cutOut[0] + cutOut[2]) / 2f, 8);
			assertEquals(what, 80, (cutOut[1] + cutOut[3]) / 2f, 8);
			assertTrue(what, cutOut[3] - cutOut[1] >= 75 && cutOut[2] - cutOut[0] <= 62);
			// The centre of the turned shape must have been cut.
			assertEquals(what, WHITE, image(activity).getPixel(100, 80));
		}
	}

	@Test
	public void aCornerDraggedOntoTheOppositeEdgeStopsThereAndGoesOn() throws Exception {
		for (int shape : new int[] { R.id.rectangle, R.id.lasso }) {
			// The selected box has a blue left half at x 40..69 and a green right half at x
			// 70..99.
			EditActivity activity = start(picture(200, 150, RED, new int[] { 40, 50, 70, 90, BLUE },
					new int[] { 70, 50, 100, 90, Color.GREEN }));
			Editor.pick(activity, shape);
			if (shape == R.id.lasso)
				Editor.drag(activity, 40, 50, 100, 50, 100, 90, 40, 90, 40, 90);
			else
				Editor.select(activity, 40, 50, 100, 90);
			// Copying turns the selection into a floating copy that the corner drag below can
			// reshape.
			ClipboardTest.tap(activity, R.id.copy_area);
			// the SE corner onto the west edge: that step is not taken, the next 20 to the left is
			Editor.drag(activity, 100, 90, 70, 90, 40, 90, 20, 90, 20, 90);
			Editor.drag(activity, 190, 10, 190, 10); // puts the copy down, squeezed into 40..50
			String what = activity.getResources().getResourceEntryName(shape);
			// Blue at 42 and green at 47 show the copy's two halves squeezed side by side into the
			// narrow span.
			assertEquals(what, BLUE, image(activity).getPixel(42, 70));
			assertEquals(what, Color.GREEN, image(activity).getPixel(47, 70));
			// At 55, outside the squeezed copy, the original blue under it shows.
			assertEquals(what, BLUE, image(activity).getPixel(55, 70));
		}
	}

	@Test
	public void wandTakesTheTouchedRegionWithinTheSetTolerance() throws Exception {
		// red, split by a stripe 15 darker, with a blue block
		EditActivity activity = start(picture(200, 150, RED, new int[] { 90, 0, 110, 150, Color.rgb(240, 0, 0) },
				new int[] { 150, 100, 200, 150, BLUE }));
		Editor.pick(activity, R.id.setup);
		SeekBar tolerance = (SeekBar) Editor.popup(R.id.threshold_seekbar);
		// The stripe is 15 below full red, so a tolerance of 10 stops the wand at the stripe.
		tolerance.setProgress(10);
		Editor.pick(activity, R.id.magicwand);
		Editor.drag(activity, 20, 20, 20, 20);
		cut(activity);
		Bitmap image = image(activity);
		// Everything left of the stripe is taken, while the stripe at x 90 and the red beyond it
		// at (150, 20) remain.
		assertEquals(WHITE, image.getPixel(0, 149));
		assertEquals(WHITE, image.getPixel(89, 0));
		assertEquals(Color.rgb(240, 0, 0), image.getPixel(90, 0));
		assertEquals(RED, image.getPixel(150, 20));

		Editor.pick(activity, R.id.setup);
		((SeekBar) Editor.popup(R.id.threshold_seekbar)).setProgress(20);
		Editor.pick(activity, R.id.magicwand);
		Editor.drag(activity, 150, 20, 150, 20);
		cut(activity);
		image = image(activity);
		assertEquals(WHITE, image.getPixel(100, 70));
		assertEquals(WHITE, image.getPixel(199, 99));
		assertEquals(BLUE, image.getPixel(150, 100));
		assertEquals(BLUE, image.getPixel(199, 149));
	}

	@Test
	public void appendModesAddAndCutAndReverseTakesTheRest() throws Exception {
		EditActivity activity = start(picture(200, 150, RED));
		Editor.pick(activity, R.id.rectangle);
		Editor.select(activity, 20, 20, 60, 60); // A
		// Tapping far from A sets it down without cutting, so A's area is still red after the cut.
		Editor.drag(activity, 190, 140, 190, 140); // dropped
		Editor.select(activity, 100, 20, 140, 60); // B, a new selection
		appendMode(activity, 1);
		Editor.select(activity, 100, 80, 140, 120); // plus C
		appendMode(activity, 2);
		Editor.select(activity, 120, 100, 160, 140); // minus D
		// The cut covers B plus C minus D. (110, 90) is in C only and is white, (130, 110) is in
		// both C and D and stays red, and (150, 130) is in D only and stays red.
		cut(activity);
		Bitmap image = image(activity);
		assertEquals(RED, image.getPixel(40, 40));
		assertEquals(WHITE, image.getPixel(120, 40));
		assertEquals(WHITE, image.getPixel(110, 90));
		assertEquals(RED, image.getPixel(130, 110));
		assertEquals(RED, image.getPixel(150, 130));

		appendMode(activity, 0);
		Editor.pick(activity, R.id.rectangle);
		Editor.select(activity, 20, 20, 60, 60);
		// Reverse turns the selection of A into everything except A, so the corners and the
		// earlier red at (150, 130) are cut while A keeps its red.
		Editor.pick(activity, R.id.reverseselection);
		cut(activity);
		image = image(activity);
		assertEquals(RED, image.getPixel(40, 40));
		for (int[] p : new int[][] { { 0, 0 }, { 199, 0 }, { 0, 149 }, { 199, 149 }, { 150, 130 } })
			assertEquals(p[0] + "," + p[1], WHITE, image.getPixel(p[0], p[1]));
	}

	@Test
	public void numberModeAsksForTheSizeAndRefusesOneBeyondTheImage() throws Exception {
		// The blue block is exactly the centred 50 x 40 of a 200 x 150 picture: (200 - 50) / 2 =
		// 75 and (150 - 40) / 2 = 55.
		EditActivity activity = start(picture(200, 150, RED, new int[] { 75, 55, 125, 95, BLUE }));
		Editor.pick(activity, R.id.setup);
		Editor.popup(R.id.number_button).performClick();
		Editor.pick(activity, R.id.rectangle);
		// In number mode, a drag asks for the size in dialog 21 instead of taking the dragged box.
		Editor.drag(activity, 10, 10, 30, 30, 30, 30);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText width = (EditText) dialog.findViewById(R.id.selection_width);
		EditText height = (EditText) dialog.findViewById(R.id.selection_height);
		width.setText("201");
		height.setText("40");
		dialog.findViewById(R.id.selection_ok_button).performClick();
		// Each limit is the image's own width or height, and a value one beyond it is refused with
		// a toast naming the limit.
		assertEquals("Width must be at most 200", ShadowToast.getTextOfLatestToast());
		width.setText("50");
		height.setText("151");
		dialog.findViewById(R.id.selection_ok_button).performClick();
		assertEquals("Height must be at most 150", ShadowToast.getTextOfLatestToast());
		assertEquals(dialog, shadowOf(activity).getDialogById(21));
		height.setText("99999999999"); // too large for a number: the dialog stays
		dialog.findViewById(R.id.selection_ok_button).performClick();
		assertEquals(dialog, shadowOf(activity).getDialogById(21));
		height.setText("40");
		dialog.findViewById(R.id.selection_ok_button).performClick();
		assertNull(shadowOf(activity).getDialogById(21)); // removed (the host's removeDialog does not dismiss)
		Editor.draw(activity);
		// The crop keeps only the selection, so the image shrinks to 50 x 40.
		Editor.tap(activity.findViewById(R.id.crop_area));
		Editor.draw(activity);
		Bitmap image = image(activity);
		assertEquals(50, image.getWidth());
		assertEquals(40, image.getHeight());
		assertEquals(-1, box(image, RED)[2]); // no red: the selection was the centred 50 x 40
		assertEquals(BLUE, image.getPixel(0, 0));
	}

	@Test
	public void selectionsReachingOutsideTheImageAreRefused() throws Exception {
		EditActivity activity = start(picture(200, 150, RED));
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		Editor.pick(activity, R.id.lasso);
		// The lasso reaches y -20, above the image, so the selection is refused and the tool stays
		// inactive.
		Editor.drag(activity, 20, 20, 100, -20, 150, 60, 150, 60);
		assertEquals("The selection goes outside the image.", ShadowToast.getTextOfLatestToast());
		assertTrue(!pane.getCurrentHandler().isActive());
		Editor.pick(activity, R.id.magicwand);
		// The drag starts inside but ends at x 250, past the 200-wide image, and the wand refuses
		// it.
		Editor.drag(activity, 20, 20, 250, 20, 250, 20);
		assertEquals("Tap inside the image.", ShadowToast.getTextOfLatestToast());
		assertTrue(!pane.getCurrentHandler().isActive());

		appendMode(activity, 1);
		Editor.pick(activity, R.id.rectangle);
		Editor.select(activity, 20, 20, 60, 60);
		// In add mode the refused rectangle must leave the earlier one in place, so the cut still
		// whitens only (40, 40).
		Editor.select(activity, 100, 20, 250, 60); // ends outside: refused, the first one stays
		assertEquals("The selection is not valid.", ShadowToast.getTextOfLatestToast());
		cut(activity);
		assertEquals(WHITE, image(activity).getPixel(40, 40));
		assertEquals(RED, image(activity).getPixel(120, 40));
	}
}
