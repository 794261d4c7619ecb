/*
 * Looks up images and their thumbnails in the MediaStore content provider by matching the stored
 * file path (DATA column) or image id, and removes a thumbnail's file together with its database
 * row.
 */
package com.solberel.stone.jean.poweredit;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

/**
 * Utility to operate with Android MediaStore data.
 */
class MediaStoreUtil {

	/**
	 * Finds image's unique identifier in MediaStore database.
	 */
	static long getImageId(ContentResolver contentResolver, String filePath) {
		final String[] imageColumns = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };
		Cursor imageCursor = contentResolver
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						imageColumns, MediaStore.Images.Media.DATA + "=?",
						new String[] { filePath }, null);
		// Stays -1 when the query returns null or no row matches the path.
		long imageId = -1;
		if (imageCursor != null) {

			// Only the first matching row is read; later duplicates for the same path are ignored.
			if (imageCursor.moveToFirst()) {
				imageId = imageCursor.getLong(imageCursor
						.getColumnIndex(MediaStore.Images.Media._ID));
			}
			imageCursor.close();
		}

		return imageId;
	}

	/**
	 * Deletes a thumbnail for an existing image with the specified identifier
	 * from thumbnails directory and from MediaStore database.
	 */
	static void deleteThumbnail(ContentResolver contentResolver, long imageId) {
		// Only the first thumbnail row for the image is handled, even if several exist.
		final Cursor thumbnailCursor = contentResolver.query(
				MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				null, MediaStore.Images.Thumbnails.IMAGE_ID + "=?",
				new String[] { String.valueOf(imageId) }, null);
		if (thumbnailCursor != null) {
			if (thumbnailCursor.moveToFirst()) {
				final long thumbnailId = thumbnailCursor.getLong(thumbnailCursor
						.getColumnIndex(MediaStore.Images.Thumbnails._ID));
				final String thumbnailData = thumbnailCursor.getString(thumbnailCursor
						.getColumnIndex(MediaStore.Images.Thumbnails.DATA));

				final File thumbnailFile = new File(thumbnailData);
				// The database row is deleted only when the file deletion succeeds, so a failed
				// file delete leaves both the file and its row in place.
				if (thumbnailFile.delete()) {
					contentResolver.delete(
							MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
							MediaStore.Images.Thumbnails._ID + "=?",
							new String[] { String.valueOf(thumbnailId) });
				}
			}
			thumbnailCursor.close();
		}
	}
}
