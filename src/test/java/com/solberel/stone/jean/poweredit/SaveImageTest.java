/*
 * Checks the save, save-as and share commands of the file menu on an editor started with a test
 * image. Save is tested after a rotation leaves the layer unsaved. Save as is driven through
 * dialog 18 by the saveAs and refused helpers: refused expects a toast and expects the same dialog
 * to stay registered. Send and share are checked through the chooser intent and the share request
 * they produce. saveAs reuses dialog 18 while it is still registered, so a run of refusals keeps
 * filling one dialog.
 */
package com.solberel.stone.jean.poweredit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SaveImageTest {
	@Test
	public void saveWritesTheEditedImageAndSetsTheSavedFlag() throws Exception {
		String path = Editor.image("save.png", 60, 40, Color.RED);
		EditActivity activity = Editor.start(path);
		PaneView pane = (PaneView) activity.findViewById(R.id.DrawPane);
		// Rotating right turns the 60 x 40 image to 40 x 60, which is why the saved copy's width
		// is checked as 40.
		Editor.tap(activity.findViewById(R.id.rotate_area));
		Editor.popup(activity).findViewById(R.id.rotate_right).performClick();
		// The layer is looked up by the active bitmap; the rotation must have marked it as not
		// saved.
		EditLayer layer = pane.findInfoByBitmap(pane.getActiveImage());
		assertFalse(layer.isSaved());

		Editor.click(activity, Editor.menu(activity), R.id.save_button);
		assertTrue(layer.isSaved());
		// Settings.timestampedSaves: each save writes a time-stamped copy next to the file.
		assertTrue(layer.getSavedCopyPath().startsWith(path.replace(".png", "-")));
		// The copy is decoded from disk, so the check covers what was written, not what is held in
		// memory.
		Bitmap saved = BitmapFactory.decodeFile(layer.getSavedCopyPath());
		assertEquals(40, saved.getWidth());
		// (20, 30) lies inside the rotated 40 x 60 image and must still be red.
		assertEquals(Color.RED, saved.getPixel(20, 30));
	}

	@Test
	public void saveAsWritesEachFormat() throws Exception {
		EditActivity activity = Editor.start(Editor.image("saveas.png", 60, 40, Color.RED));
		// Each format is written to its own file in one output directory under external storage.
		String dir = Environment.getExternalStorageDirectory() + "/out/";
		// Each case pairs a file name with a regex that the file's first 12 bytes must match, so
		// the extension alone has to choose the encoder; .jpg and .jpeg share one pattern.
		String[][] cases = { { "a.png", "\u0089PNG.*" }, { "a.jpg", "\u00ff\u00d8\u00ff.*" },
				{ "a.jpeg", "\u00ff\u00d8\u00ff.*" }, { "a.webp", "RIFF....WEBP" } };
		for (String[] c : cases) {
			Dialog dialog = saveAs(activity, dir + c[0], "100");
			Editor.click(activity, dialog, R.id.saveas_ok_button);
			// A successful save as removes dialog 18.
			assertEquals(null, shadowOf(activity).getDialogById(18));
			byte[] head = new byte[12];
			try (FileInputStream in = new FileInputStream(dir + c[0])) {
				in.read(head);
			}
			// ISO-8859-1 maps each byte to one char of the same value, so the regex sees the raw
			// bytes; (?s) lets '.' match any byte, including newline values; c[0] names the
			// failing case.
			assertTrue(c[0], new String(head, "ISO-8859-1").matches("(?s)" + c[1]));
			// Save as writes the unrotated image, so the width stays 60.
			assertEquals(60, BitmapFactory.decodeFile(dir + c[0]).getWidth());
		}
	}

	@Test
	public void saveAsRefusesBadPathsTypesQualityAndOpenNames() throws Exception {
		// The open image's own path is reused at the end to show that saving over an open file is
		// refused.
		String open = Editor.image("open.png", 60, 40, Color.RED);
		EditActivity activity = Editor.start(open);
		String root = Environment.getExternalStorageDirectory().toString();
		// A '?' in the name is refused with the rename error, and the dialog stays for the next
		// attempt.
		Dialog dialog = saveAs(activity, root + "/a?b.png", "100");
		refused(activity, dialog, R.string.rename_image_error_string);
		// A path outside external storage gets the not-allowed-to-edit toast.
		saveAs(activity, "/data/a.png", "100");
		refused(activity, dialog, R.string.file_not_allow_edit_string);
		// The outside-the-root message is built from a prefix string, the storage root and a
		// postfix string.
		String outside = activity.getString(R.string.path_format_error_string) + root
				+ activity.getString(R.string.path_format_error_postfix_string);
		// root + "2" starts with the same characters as the root but is a sibling directory, and
		// it must still be refused as outside.
		saveAs(activity, root + "2/a.png", "100");
		refused(activity, dialog, outside);
		// A path that climbs out with .. gets the same refusal.
		saveAs(activity, root + "/../a.png", "100");
		refused(activity, dialog, outside);
		// An extension that is not an image type is refused differently from .gif, an image type
		// that cannot be written.
		saveAs(activity, root + "/a.txt", "100");
		refused(activity, dialog, R.string.file_type_error_string);
		saveAs(activity, root + "/a.gif", "100");
		refused(activity, dialog, R.string.file_type_unsupport_string_1);
		// An empty quality field is refused.
		saveAs(activity, root + "/a.png", "");
		refused(activity, dialog, R.string.quality_input_string);
		// The path of the image already open is refused as existing.
		saveAs(activity, open, "100");
		refused(activity, dialog, R.string.saveas_exist_string);
		// None of the refused attempts may have left a file behind.
		assertFalse(new File(root + "/a.png").exists());
		assertFalse(new File(root + "/../a.png").exists());
	}

	@Test
	public void sendWritesTheShareFileAndStartsTheChooser() throws Exception {
		EditActivity activity = Editor.start(Editor.image("send.png", 60, 40, Color.RED));
		Editor.click(activity, Editor.menu(activity), R.id.image_send_button);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Send always writes to one fixed share file and hands its path over as EXTRA_STREAM.
		assertEquals(Environment.getExternalStorageDirectory() + "/.AndroidPaintShare/sharetemp.png", stream.getPath());
		// (30, 20) is the middle of the 60 x 40 red image, read back from the share file.
		assertEquals(Color.RED, BitmapFactory.decodeFile(stream.getPath()).getPixel(30, 20));
	}

	@Test
	public void weChatShareSendsTheRequestBuiltFromTheAppsStringsAndIcon() throws Exception {
		// Settings.weChatShareEnabled is true as the app declares it, so the share helper exists.
		EditActivity activity = Editor.start(Editor.image("wechat.png", 60, 40, Color.RED));
		// Cleared first so the request checked below can only come from this click.
		WXAPIFactory.lastReq = null;
		Editor.click(activity, Editor.menu(activity), R.id.share_button);
		SendMessageToWX.Req req = WXAPIFactory.lastReq;
		String title = activity.getString(R.string.weixin_share_title_string);
		assertEquals(title, req.message.title);
		// The share title string fills both the title and the description.
		assertEquals(title, req.message.description);
		// The thumbnail must match the app's share icon drawable, decoded fresh for comparison.
		assertTrue(req.message.thumbImage.sameAs(
				BitmapFactory.decodeResource(activity.getResources(), R.drawable.weixinicon)));
		// The shared page URL must use the plain HTTP scheme.
		assertTrue(req.message.mediaObject.webpageUrl.startsWith("http://"));
		// The stand-in reports no timeline support, so the page goes to a chat.
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
	}

	/** Opens save as (dialog 18) from the file menu, or fills the one still open. */
	private static Dialog saveAs(EditActivity activity, String path, String quality) {
		// getDialogById returns the dialog while it is still registered, which is the case after a
		// refusal.
		Dialog dialog = shadowOf(activity).getDialogById(18);
		if (dialog == null)
			dialog = Editor.click(activity, Editor.menu(activity), R.id.saveas_button);
		((EditText) dialog.findViewById(R.id.image_path_input)).setText(path);
		((EditText) dialog.findViewById(R.id.quality_value)).setText(quality);
		return dialog;
	}

	private static void refused(EditActivity activity, Dialog dialog, Object message) {
		Editor.click(activity, dialog, R.id.saveas_ok_button);
		// message may be a string resource id or an already built String, as for the composed
		// outside-the-root text.
		String text = message instanceof Integer ? activity.getString((Integer) message) : (String) message;
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		// A refusal must keep the very same dialog 18 registered.
		assertEquals(dialog, shadowOf(activity).getDialogById(18));
	}
}
