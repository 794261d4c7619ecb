/*
 * Drives the help screen. Clicking a section header toggles its answer and the answer's background
 * between GONE and VISIBLE and swaps the header icon between the collapse and expand drawables.
 * Clicking the title image finishes the activity.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	@Test
	public void sectionsToggleTheirAnswerAndTitleCloses() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);
		View answer = help.findViewById(R.id.help_content_1_answer);
		View background = help.findViewById(R.id.answer1_background);
		ImageView icon = (ImageView) help.findViewById(R.id.help_image_1);
		assertEquals(View.GONE, answer.getVisibility());

		help.findViewById(R.id.help_content_1).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		assertEquals(View.VISIBLE, background.getVisibility());
		// The icon is checked by the resource it was created from, since drawables are not
		// compared by content.
		assertEquals(R.drawable.collapse, shadowOf(icon.getDrawable()).getCreatedFromResId());

		help.findViewById(R.id.help_content_1).performClick();
		assertEquals(View.GONE, answer.getVisibility());
		assertEquals(View.GONE, background.getVisibility());
		assertEquals(R.drawable.expand, shadowOf(icon.getDrawable()).getCreatedFromResId());

		// The webp section is only checked to open on its first click.
		View text = help.findViewById(R.id.help_content_webp_answer);
		help.findViewById(R.id.help_content_webp).performClick();
		assertEquals(View.VISIBLE, text.getVisibility());

		help.findViewById(R.id.help_title_image).performClick();
		assertTrue(help.isFinishing());
	}
}
