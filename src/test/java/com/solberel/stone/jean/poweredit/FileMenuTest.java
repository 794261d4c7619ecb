package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FileMenuTest {
	/** The entries that act on the active image. */
	static final int[] NEED_IMAGE = { R.id.save_button, R.id.saveas_button, R.id.close_button, R.id.quick_button,
			R.id.image_send_button };

	/** Opens a file menu entry and returns the dialog that is showing then. */
	static Dialog menu(EditActivity activity, int entry) {
		activity.findViewById(R.id.file_operation_button).performClick();
		// No looper runs between the clicks, so the dialog returned is the one the entry showed
		// directly.
		ShadowDialog.getLatestDialog().findViewById(entry).performClick();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void entriesStartTheirJobsAndNeedAnImageWhereTheyMust() {
		EditActivity activity = Editor.start(null);
		ShadowActivity shadow = shadowOf(activity);
		Dialog menu = ShadowDialog.getLatestDialog();
		for (int id : NEED_IMAGE)
			assertFalse(menu.findViewById(id).isEnabled());
		assertTrue(menu.findViewById(R.id.create_button).isEnabled());

		menu.findViewById(R.id.help_button).performClick();
		// getNextStartedActivity takes the intent off the queue, so the later checks see only the
		// open entry's start.
		assertEquals(HelpActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

		menu.findViewById(R.id.create_button).performClick();
		// Dialog 3 is the new-file dialog.
		assertEquals(3, (int) shadow.getLastShownDialogId());
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.bitmap_width));
		// sized by onPrepareDialog on its first show (a small screen at density 1)
		assertEquals(305, ShadowDialog.getLatestDialog().getWindow().getAttributes().width);

		menu(activity, R.id.open_button);
		// Open asks for a result with request code 1. The started intent carries the pick in
		// EXTRA_INTENT, as a chooser does.
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		Intent inner = pick.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, inner.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inner.getData());

		menu(activity, R.id.camera_button);
		// The camera entry shows dialog 13 first instead of starting a camera at once.
		assertEquals(13, (int) shadow.getLastShownDialogId());

		// Back is enabled on an empty start: with nothing unsaved it asks to exit (dialog 17).
		activity.onBackPressed();
		assertEquals(17, (int) shadow.getLastShownDialogId());
	}
}
