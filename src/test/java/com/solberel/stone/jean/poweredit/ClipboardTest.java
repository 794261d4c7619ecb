/*
 * Robolectric tests of crop, cut, copy, paste and the rotate popup on a floating selection, using
 * the picture helpers shared with SelectionTest. Each test builds a coloured picture and either
 * selects with a shape tool or selects nothing. It then checks pixels once the floating image is
 * put down, by picking a select tool again or by tapping outside it.
 */
package com.solberel.stone.jean.poweredit;

import static com.solberel.stone.jean.poweredit.SelectionTest.BLUE;
import static com.solberel.stone.jean.poweredit.SelectionTest.RED;
import static com.solberel.stone.jean.poweredit.SelectionTest.WHITE;
import static com.solberel.stone.jean.poweredit.SelectionTest.image;
import static com.solberel.stone.jean.poweredit.SelectionTest.picture;
import static com.solberel.stone.jean.poweredit.SelectionTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClipboardTest {
	static final int GREEN = Color.GREEN;

	/**
	 * Touches a tool area and draws once, so the action it starts has run and painted before the
	 * test reads pixels.
	 */
	static void tap(EditActivity activity, int area) {
		Editor.tap(activity.findViewById(area));
		Editor.draw(activity);
	}

	/** The rotate handle sits 50 beyond the corner, on the line from the centre through it. */
	static void assertHandleAt(EditActivity activity, float cornerX, float cornerY, float centerX, float centerY) {
		int[] pane = new int[2];
		activity.findViewById(R.id.DrawPane).getLocationOnScreen(pane);
		// Example: corner (100, 40) and centre (70, 60) give dx 30, dy -20 and d about 36.06. The
		// point is then (141.6, 12.3), so the margins are 117.6 and -11.7 past the pane's screen
		// origin.
		float dx = cornerX - centerX, dy = cornerY - centerY, d = (float) Math.hypot(dx, dy);
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) activity.getFloatingImage().getLayoutParams();
		assertEquals(pane[0] + centerX + dx * (d + 50) / d - 24, at.leftMargin, 1.5);
		assertEquals(pane[1] + centerY + dy * (d + 50) / d - 24, at.topMargin, 1.5);
	}

	@Test
	public void cropKeepsOnlyTheSelectionAndNeedsOne() throws Exception {
		EditActivity activity = start(picture(200, 150, RED, new int[] { 100, 0, 200, 150, BLUE }));
		tap(activity, R.id.crop_area);
		assertEquals("Select an area before cropping.", ShadowToast.getTextOfLatestToast());
		// With no selection the crop only warns, and the image keeps its width.
		assertEquals(200, image(activity).getWidth());

		Editor.pick(activity, R.id.oval);
		Editor.select(activity, 60, 30, 140, 110);
		tap(activity, R.id.crop_area);
		Bitmap image = image(activity);
		// The oval from 60 to 140 includes both end pixels, so it is 81 wide and tall. Crop x 20
		// is picture x 80 (red) and crop x 60 is picture x 120 (blue).
		assertEquals(81, image.getWidth());
		assertEquals(81, image.getHeight());
		assertEquals(RED, image.getPixel(20, 40));
		assertEquals(BLUE, image.getPixel(60, 40));
		assertEquals(0, Color.alpha(image.getPixel(2, 2))); // outside the oval
	}

	@Test
	public void cutFillsWithTheBackgroundAndPasteBringsItBack() throws Exception {
		EditActivity activity = start(picture(200, 150, RED, new int[] { 0, 0, 50, 40, BLUE }));
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		tap(activity, R.id.cut_area);
		assertEquals("No selection: the whole image was cut.", ShadowToast.getTextOfLatestToast());
		assertEquals(WHITE, image(activity).getPixel(10, 10));
		assertEquals(WHITE, image(activity).getPixel(199, 149));
		tap(activity, R.id.paste_area);
		Editor.pick(activity, R.id.rectangle); // puts it down
		assertEquals(BLUE, image(activity).getPixel(10, 10));
		assertEquals(RED, image(activity).getPixel(199, 149));

		Editor.pick(activity, R.id.rectangle);
		Editor.select(activity, 0, 0, 50, 40);
		tap(activity, R.id.cut_area);
		assertEquals(WHITE, image(activity).getPixel(10, 10));
		assertEquals(RED, image(activity).getPixel(60, 10));
		tap(activity, R.id.paste_area);
		assertSame(pane.getSelectHandler(), pane.getCurrentHandler());
		// Drags the pasted piece from (20, 20) to (120, 80), a move of (100, 60), and the tap at
		// (190, 10) puts it down. Picture (10, 10) therefore lands at (110, 70) and (48, 38) at
		// (148, 98).
		Editor.drag(activity, 20, 20, 100, 60, 120, 80, 120, 80); // moved by 100, 60
		Editor.drag(activity, 190, 10, 190, 10);
		assertEquals(BLUE, image(activity).getPixel(110, 70));
		assertEquals(BLUE, image(activity).getPixel(148, 98));
		assertEquals(WHITE, image(activity).getPixel(10, 10));
	}

	@Test
	public void copyTakesTheSelectionOrAllAndPasteKeepsItsShape() throws Exception {
		EditActivity activity = start(picture(200, 150, RED, new int[] { 100, 0, 200, 150, BLUE }));
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		tap(activity, R.id.copy_area);
		assertEquals("No selection: the whole image was copied.", ShadowToast.getTextOfLatestToast());
		tap(activity, R.id.rotate_area);
		Editor.popup(R.id.rotate_180).performClick(); // the whole image: blue on the left
		Editor.draw(activity);
		assertEquals(BLUE, image(activity).getPixel(10, 10));
		tap(activity, R.id.paste_area);
		Editor.pick(activity, R.id.oval); // puts it down
		assertEquals(RED, image(activity).getPixel(10, 10));
		assertEquals(BLUE, image(activity).getPixel(190, 140));

		Editor.pick(activity, R.id.oval);
		// An 81-pixel oval inside the blue half. Pasted at the top left it covers x 0 to 80, so
		// (2, 40) is inside the oval, (2, 2) is a corner outside it and (90, 40) lies past its
		// right edge.
		Editor.select(activity, 110, 20, 190, 100);
		tap(activity, R.id.copy_area);
		tap(activity, R.id.paste_area);
		assertSame(pane.getLassoHandler(), pane.getCurrentHandler());
		assertTrue(pane.getLassoHandler().getHandler() instanceof EllipseSelectTool);
		Editor.drag(activity, 190, 140, 190, 140); // a tap beside it puts it down
		Bitmap image = image(activity);
		assertEquals(BLUE, image.getPixel(40, 40));
		assertEquals(BLUE, image.getPixel(2, 40));
		assertEquals(RED, image.getPixel(2, 2)); // outside the oval
		assertEquals(RED, image.getPixel(90, 40));
	}

	@Test
	public void rotatePopupTurnsAndFlipsTheFloatingSelectionAndItsHandleFollows() throws Exception {
		EditActivity activity = start(picture(200, 150, RED, new int[] { 40, 40, 70, 80, BLUE },
				new int[] { 70, 40, 100, 80, GREEN }));
		Editor.pick(activity, R.id.rectangle);
		Editor.select(activity, 40, 40, 100, 80);
		tap(activity, R.id.copy_area);
		// The selection 40..100 by 40..80 has its centre at (70, 60), and the handle sits off its
		// top-right corner.
		assertHandleAt(activity, 100, 40, 70, 60);
		tap(activity, R.id.rotate_area);
		Editor.popup(R.id.mirror_horizontal).performClick();
		Editor.drag(activity, 190, 10, 190, 10);
		assertEquals(GREEN, image(activity).getPixel(45, 60));
		assertEquals(BLUE, image(activity).getPixel(95, 60));

		Editor.select(activity, 40, 40, 100, 80);
		tap(activity, R.id.copy_area);
		tap(activity, R.id.rotate_area);
		Editor.popup(R.id.rotate_right).performClick();
		Editor.draw(activity);
		// Turning the 60 by 40 piece right about its centre makes it 40 by 60, spanning x 50..90
		// and y 30..90, so the top-right corner is (90, 30). Green moves to the top and blue to
		// the bottom.
		assertHandleAt(activity, 90, 30, 70, 60);
		Editor.drag(activity, 190, 10, 190, 10);
		assertEquals(GREEN, image(activity).getPixel(70, 35));
		assertEquals(BLUE, image(activity).getPixel(70, 85));

		tap(activity, R.id.paste_area); // the turned copy, at the top left
		assertHandleAt(activity, 40, 0, 20, 30);
		// Dragging the SE corner from (40, 60) to (60, 80) makes the piece 60 by 80, with its
		// centre at (30, 40) and its corner at (60, 0).
		Editor.drag(activity, 40, 60, 50, 70, 60, 80, 60, 80); // stretched by its SE corner
		assertHandleAt(activity, 60, 0, 30, 40);
	}
}
