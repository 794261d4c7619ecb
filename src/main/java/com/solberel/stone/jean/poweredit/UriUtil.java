package com.solberel.stone.jean.poweredit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the URI of an image into the path of its file.
 */
final class UriUtil {

    private UriUtil() {
    }

    /**
     * Returns the path of a file URI, or the media store's data column of a content URI; null when
     * there is no such file path.
     */
    static String getPath(Context context, Uri uri) {
        // The scheme compare ignores case, so "FILE" and "file" both match; uri must not be null.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
            // query can return null; when it does not, the cursor is closed whether or not a row
            // was found.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // Only the first row is read; getColumnIndexOrThrow throws if the DATA column
                    // is absent.
                    path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                }
                cursor.close();
            }
        }
        return path;
    }
}
