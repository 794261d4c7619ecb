/*
 * Tests the shape drawing tool reached through dialog 6: every kind in SHAPES is drawn, moved,
 * stretched, styled, rotated, mirrored and undone. The effect is measured with changed, which
 * counts the pixels that differ between two images in a rectangle. shapeDialog taps the shape
 * area, which finishes the current tool and commits any active shape. Tests call it and dismiss
 * the dialog whenever a drawn shape has to be in the image before they read it.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShapeToolTest {
	/**
	 * The free curve must stay first: the first test tells it apart by index 0, and the handle
	 * test skips it by starting at 1.
	 */
	static final int[] SHAPES = { R.id.free_curve_button, R.id.line_button, R.id.arrow_button,
			R.id.rectangle_button, R.id.roundrect_button, R.id.oval_button, R.id.triangle_button,
			R.id.star_button, R.id.heart_button, R.id.pie_button, R.id.bubble_button };

	/** Pixels that differ between a and b in [x0, x1) x [y0, y1). */
	static int changed(Bitmap a, Bitmap b, int x0, int y0, int x1, int y1) {
		// Both buffers hold the region row by row with stride w, so both bitmaps must contain [x0,
		// x1) x [y0, y1). For example, (0, 0, 320, 240) compares 76800 pixels.
		int w = x1 - x0, n = 0;
		int[] pa = new int[w * (y1 - y0)], pb = new int[pa.length];
		a.getPixels(pa, 0, w, x0, y0, w, y1 - y0);
		b.getPixels(pb, 0, w, x0, y0, w, y1 - y0);
		for (int i = 0; i < pa.length; i++)
			if (pa[i] != pb[i])
				n++;
		return n;
	}

	static PaneView pane(EditActivity activity) {
		return (PaneView) activity.findViewById(R.id.DrawPane);
	}

	/** Taps the shape area, which finishes the current tool and opens dialog 6. */
	static Dialog shapeDialog(EditActivity activity) {
		Editor.tap(activity.findViewById(R.id.shape_area));
		return ShadowDialog.getLatestDialog();
	}

	static void pickShape(EditActivity activity, int button) {
		Dialog dialog = shapeDialog(activity);
		// Clicking the kind's button selects it, and the dialog is dismissed so drawing can start.
		dialog.findViewById(button).performClick();
		dialog.dismiss();
	}

	@Test
	public void eachShapeKindIsDrawnAndCommittedWhenTheToolFinishes() throws Exception {
		EditActivity activity = Editor.start(Editor.image("shapes.png", 320, 240, Color.WHITE));
		PaneView pane = pane(activity);
		for (int i = 0; i < SHAPES.length; i++) {
			// Shapes go in an 80 x 80 grid, four to a row. The 11 kinds fill three rows of the 320
			// x 240 image; i = 5 gives the cell at (80, 80), drawn from (90, 90) to (135, 135).
			int x = i % 4 * 80, y = i / 4 * 80;
			pickShape(activity, SHAPES[i]);
			Bitmap before = pane.getRealImage();
			Editor.drag(activity, x + 10, y + 10, x + 30, y + 30, x + 55, y + 55, x + 55, y + 55);
			String name = pane.getCurrentHandler().getClass().getSimpleName();
			// a shape is only shown while its handles are active; the free curve is committed at once
			assertEquals(name, i > 0, pane.getCurrentHandler().isActive());
			assertEquals(name, i == 0, changed(before, pane.getRealImage(), 0, 0, 320, 240) > 0);
			shapeDialog(activity).dismiss();
			Bitmap after = pane.getRealImage();
			assertFalse(name, pane.getCurrentHandler().isActive());
			// More than 100 changed pixels in the cell show the shape was drawn. An equal count
			// over the whole image shows nothing landed outside its cell.
			assertTrue(name, changed(before, after, x, y, x + 80, y + 80) > 100);
			assertEquals(name, changed(before, after, x, y, x + 80, y + 80), changed(before, after, 0, 0, 320, 240));
		}
	}

	@Test
	public void handlesMoveAndStretchTheActiveShape() throws Exception {
		EditActivity activity = Editor.start(Editor.image("handles.png", 200, 150, Color.WHITE));
		PaneView pane = pane(activity);
		for (int i = 1; i < SHAPES.length; i++) {
			pickShape(activity, SHAPES[i]);
			// each kind starts on a clean image: the overlay of the strokes drawn on it is cleared
			pane.getActiveOverlay().eraseColor(Color.TRANSPARENT);
			Bitmap before = pane.getRealImage();
			// The shape covers 40..100 x 30..80. The next drag starts at its middle (70, 55) and
			// moves it by (50, 25), to 90..150 x 55..105.
			Editor.drag(activity, 40, 30, 70, 55, 100, 80, 100, 80);
			BaseTool shape = pane.getCurrentHandler();
			String name = shape.getClass().getSimpleName();
			Editor.drag(activity, 70, 55, 95, 68, 120, 80, 120, 80);
			assertTrue(name + " moved", shape.isActive());
			// the corner handle is drawn at the corner of the shape's bounds (a bubble's arc reaches
			// past the drag), the line's and the pie's at the end of the drag
			float[] handle = shape instanceof StretchableRectTool ? ((StretchableRectTool) shape).points[7]
					: new float[] { 150, 105 };
			float x = handle[0], y = handle[1];
			// The handle is dragged out by (40, 40), pushing the right side well past x 180.
			Editor.drag(activity, x, y, x + 20, y + 20, x + 40, y + 40, x + 40, y + 40);
			assertTrue(name + " stretched", shape.isActive());
			shapeDialog(activity).dismiss();
			Bitmap after = pane.getRealImage();
			// moved right by 50, then stretched to the right by 40: it has left x < 75, reaches x 180
			assertEquals(name, 0, changed(before, after, 0, 0, 75, 150));
			assertTrue(name, changed(before, after, 180, 0, 200, 150) > 0);
		}
	}

	/** Opens the line style list of dialog 6 and picks an entry of style_list_array. */
	static void pickStyle(Dialog dialog, int style) {
		// The style control opens a popup list; the item position is the index into
		// style_list_array.
		dialog.findViewById(R.id.style_setup).performClick();
		ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		list.performItemClick(null, style, style);
	}

	@Test
	public void dialogStyleWidthOpacityAndColourChangeWhatIsDrawn() throws Exception {
		EditActivity activity = Editor.start(Editor.image("styles.png", 200, 150, Color.WHITE));
		PaneView pane = pane(activity);
		// solid, filled, dashed, dash-dot, jittered: one rectangle each, x 10 + 38 * style .. + 30
		int[] gaps = new int[5], jitter = new int[5];
		boolean[] inside = new boolean[5];
		for (int style = 0; style < 5; style++) {
			Dialog dialog = shapeDialog(activity);
			dialog.findViewById(R.id.rectangle_button).performClick();
			pickStyle(dialog, style);
			dialog.dismiss();
			int x = 10 + 38 * style;
			Editor.drag(activity, x, 20, x + 15, 50, x + 30, 90, x + 30, 90);
			shapeDialog(activity).dismiss();
			Bitmap image = pane.getRealImage();
			for (int px = x + 6; px < x + 25; px++) {
				gaps[style] += image.getPixel(px, 20) == Color.WHITE ? 1 : 0;
				jitter[style] += image.getPixel(px, 17) != Color.WHITE || image.getPixel(px, 22) != Color.WHITE ? 1 : 0;
			}
			inside[style] = image.getPixel(x + 15, 55) != Color.WHITE;
		}
		assertArrayEquals(new boolean[] { false, true, false, false, false }, inside);
		// Solid and filled edges have no gaps and no marks off the edge line, and neither dash
		// style strays from it.
		assertEquals(0, gaps[0] + gaps[1] + jitter[0] + jitter[2] + jitter[3]);
		assertTrue(gaps[2] > 0 && gaps[3] > 0 && gaps[2] != gaps[3]);
		assertTrue(jitter[4] > 0);

		// width 20, opacity 128, colour dark blue (dialog 8), solid: a line
		Dialog dialog = shapeDialog(activity);
		dialog.findViewById(R.id.line_button).performClick();
		pickStyle(dialog, 0);
		((SeekBar) dialog.findViewById(R.id.shape_thick_seekbar)).setProgress(18);
		((SeekBar) dialog.findViewById(R.id.shape_opacity_seekbar)).setProgress(128);
		Editor.click(dialog.findViewById(R.id.shape_color));
		Dialog picker = ShadowDialog.getLatestDialog();
		Editor.click(picker.findViewById(R.id.shortcut_darkblue));
		picker.dismiss();
		dialog.dismiss();
		Editor.drag(activity, 20, 125, 100, 125, 180, 125, 180, 125);
		shapeDialog(activity).dismiss();
		Bitmap image = pane.getRealImage();
		int pixel = image.getPixel(100, 125);
		// dark blue (25, 25, 112) at 128/255 over white
		assertEquals(140, Color.red(pixel), 3);
		assertEquals(183, Color.blue(pixel), 3);
		// With width 20 the line spans about y 115..135: 9 above the centre is still the same
		// colour, 12 above is white.
		assertEquals(pixel, image.getPixel(100, 116));
		assertEquals(Color.WHITE, image.getPixel(100, 113));
	}

	@Test
	public void rotatingAndMirroringTurnTheActiveShapeNotTheImage() throws Exception {
		EditActivity activity = Editor.start(Editor.image("turn.png", 200, 150, Color.WHITE));
		PaneView pane = pane(activity);
		pickShape(activity, R.id.rectangle_button);
		// The rectangle spans 40..160 x 65..85 about (100, 75), and rotating acts on it while it
		// is still active.
		Editor.drag(activity, 40, 65, 100, 75, 160, 85, 160, 85);
		Editor.tap(activity.findViewById(R.id.rotate_area));
		Editor.click(Editor.popup(R.id.rotate_right));
		Editor.draw(activity);
		pickShape(activity, R.id.line_button);
		Editor.drag(activity, 20, 20, 40, 40, 60, 60, 60, 60);
		Editor.tap(activity.findViewById(R.id.rotate_area));
		Editor.click(Editor.popup(R.id.mirror_horizontal));
		Editor.draw(activity);
		shapeDialog(activity).dismiss();
		Bitmap image = pane.getRealImage();
		assertEquals(200, image.getWidth());
		// The image keeps its 200 x 150 size, unlike a rotation with no active shape.
		assertEquals(150, image.getHeight());
		// the rectangle x 40..160, y 65..85 turned about its centre: x 90..110, y 15..135
		assertTrue(image.getPixel(100, 15) != Color.WHITE && image.getPixel(90, 130) != Color.WHITE);
		assertEquals(Color.WHITE, image.getPixel(40, 75));
		// the line (20, 20)-(60, 60) flipped: (60, 20)-(20, 60)
		assertTrue(image.getPixel(25, 55) != Color.WHITE);
		assertEquals(Color.WHITE, image.getPixel(25, 25));
	}

	@Test
	public void aTapMakesNoShapeAndUndoDropsTheActiveShape() throws Exception {
		EditActivity activity = Editor.start(Editor.image("undo.png", 200, 150, Color.WHITE));
		PaneView pane = pane(activity);
		pickShape(activity, R.id.rectangle_button);
		// A tap with no drag makes no shape.
		Editor.drag(activity, 20, 20, 20, 20);
		assertFalse(pane.getCurrentHandler().isActive());
		Editor.drag(activity, 20, 20, 50, 40, 80, 60, 80, 60);
		// Picking the oval goes through the shape dialog, which commits the rectangle into the
		// image.
		pickShape(activity, R.id.oval_button);
		Bitmap committed = pane.getRealImage();
		// (20, 40) lies on the committed rectangle's left edge.
		assertTrue(committed.getPixel(20, 40) != Color.WHITE);
		Editor.drag(activity, 100, 70, 140, 100, 180, 130, 180, 130);
		// Undo while the oval is still active drops it, so the image matches the one with the
		// rectangle alone.
		Editor.click(activity.findViewById(R.id.file_undo_button));
		Editor.draw(activity);
		assertFalse(pane.getCurrentHandler().isActive());
		shapeDialog(activity).dismiss();
		assertEquals(0, changed(committed, pane.getRealImage(), 0, 0, 200, 150));
	}
}
