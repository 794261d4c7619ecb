/*
 * Combines the pane's active image and its overlay into one bitmap, saves it to filePath, then
 * either asks the media scanner to index the file or shows an error toast. onPreExecute builds the
 * combined bitmap, loadInBackground writes it and records the result in saved, and dismissProgress
 * reads that flag, so the three steps must run in that order.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

class SaveImageAsTask extends ProgressTask implements MediaScannerConnection.OnScanCompletedListener {
    protected PaneView pane;
    String filePath;
    int quality;
    boolean skipMediaScan;
    boolean saved = false;
    
    Bitmap bitmap = null;
    Canvas canvas = new Canvas();
    
    SaveImageAsTask(PaneView pane, String filePath, int quality, boolean skipMediaScan) {
        super(pane.getContext());
        this.pane = pane;
        this.filePath = filePath;
        this.quality = quality;
        this.skipMediaScan = skipMediaScan;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    protected Void loadInBackground(String... args) {
    	
        // create our compressed image
        if (bitmap != null && filePath != null) {
            // saved stays false when there is no bitmap or no path, and dismissProgress then
            // reports an error.
            saved = ImageFileUtils.saveBitmap(filePath, quality, bitmap);
        }

        return null;
    }

    @Override
    protected void dismissProgress(Void result) {
        // scan the saved file, or show an error
        if (saved) {
            // make MediaScannerService scan the new file
        	if (!skipMediaScan) {
	            // The broadcast asks the system to scan just this file; it is skipped when
	            // skipMediaScan is set.
	            Uri uri = Uri.fromFile(new File(filePath));
	            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
	            context.sendBroadcast(intent);
        	}
        } else {
        	// This is the default message; on KitKat and later, a path outside the external
        	// storage root switches to the not-allowed message.
        	int id = R.string.save_file_error_string;
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String sdroot = Environment.getExternalStorageDirectory().toString();
	        	if (!filePath.startsWith(sdroot)) {
	            	id = R.string.file_not_allow_edit_string;
	        	}
        	}

            Toast.makeText(context, id, Toast.LENGTH_SHORT).show();
        }

        // The parent dismisses the progress only after the toast or broadcast.
        super.dismissProgress(result);
    }

    /**
     * MediaScannerService has finished scanning
     * 
     * @param path
     *            the path of the scanned file
     * @param uri
     *            the URI of the scanned file
     */
    @Override
    public void onScanCompleted(String path, Uri uri) {
    }

    @Override
    protected void onPreExecute() {
    	super.onPreExecute();
    	
    	Bitmap base = pane.getActiveImage();
    	Bitmap overlay = pane.getActiveOverlay();
    	
        // The output takes its size from base, so any part of the overlay beyond that size is
        // clipped when it is drawn at the origin.
        bitmap = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        
        // The new bitmap is cleared first so that areas the base leaves see-through stay
        // transparent in the saved file.
        bitmap.eraseColor(Color.TRANSPARENT);
    	canvas.setBitmap(bitmap);

        // The base is drawn first and the overlay on top of it.
        canvas.drawBitmap(base, 0, 0, null);
        canvas.drawBitmap(overlay, 0, 0, null);
    }
}
