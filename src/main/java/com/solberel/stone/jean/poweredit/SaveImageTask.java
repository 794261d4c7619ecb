/*
 * Saves the active image off the UI thread, then reports the result. onPreExecute marks the active
 * item as saved and captures its bitmap and path. loadInBackground writes the file and records a
 * history entry. dismissProgress then either broadcasts a media scan or shows an error toast,
 * closes the image if asked, and redraws the pane. An item that was already saved skips the write,
 * the history entry and the toast.
 */
package com.solberel.stone.jean.poweredit;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

/**
 * Saves the active image in the background, records the edit in its history, and then lets
 * the media scanner know about the file.
 */
class SaveImageTask extends ProgressTask implements MediaScannerConnection.OnScanCompletedListener {
    boolean saved = false;
    Bitmap bitmap = null;
    String sourcePath = null;
    String savedPath = null;
    PaneView pane;
    EditLayer currentItem;
    private boolean closeAfterSave;

    SaveImageTask(PaneView pane) {
        super(pane.getContext());
        this.pane = pane;
    }

    @Override
    protected Void loadInBackground(String... args) {
        // Any first argument longer than one character means close after saving: "1" keeps the
        // image open and "10" closes it. args must hold at least one string.
        closeAfterSave = args[0].length() > 1;

        if (sourcePath != null){
            savedPath = ImageFileUtils.withImageExtension(sourcePath);
        }

        if (bitmap != null && sourcePath != null && !saved){
            if(Settings.timestampedSaves) {
                String prefix;
                String suffix;

                // Timestamped mode first deletes the previous timestamped copy and its thumbnail.
                // It then puts -millis before the extension, so /a/b.jpg becomes
                // /a/b-<millis>.jpg; the path must contain a dot.
                int pos = sourcePath.lastIndexOf(".");
                prefix = sourcePath.substring(0, pos);
                if(currentItem.getSavedCopyPath() != null) {
                    File file = new File(currentItem.getSavedCopyPath());
                    file.delete();
                    ContentResolver resolver = context.getContentResolver();
                    long id = MediaStoreUtil.getImageId(resolver, currentItem.getSavedCopyPath());
                    MediaStoreUtil.deleteThumbnail(resolver, id);
                }
                savedPath = prefix + "-" + System.currentTimeMillis();
                suffix = sourcePath.substring(pos);
                savedPath += suffix;
                currentItem.setSavedCopyPath(savedPath);
            }
            saved = ImageFileUtils.saveBitmap(savedPath, 100, bitmap);
            // The overlay and the image are each written to a history PNG and recorded as a new
            // edit with the current offsets, so undo can return to the saved state.
            String overlayPath = currentItem.getHistory().saveBitmap(pane.getCurrentHandler(), currentItem.getOverlay());
            String imagePath = currentItem.getHistory().saveBitmap(pane.getCurrentHandler(), currentItem.getBitmap());
            currentItem.getHistory().recordEdit(pane.getCurrentHandler(), currentItem.getOffsetX(), currentItem.getOffsetY(), overlayPath, imagePath, currentItem.getOverlay());

        }

        return null;
    }

    @Override
    protected void dismissProgress(Void result) {
        if (saved && savedPath != null){
            Uri target = Uri.fromFile(new File(savedPath));
            if(!Settings.timestampedSaves) {
                ContentResolver resolver = context.getContentResolver();
                // Without timestamps the same file is overwritten, so its old thumbnail is deleted
                // before the scan broadcast.
                MediaStoreUtil.deleteThumbnail(resolver, MediaStoreUtil.getImageId(resolver, savedPath));
            }
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, target);
            context.sendBroadcast(intent);
        } else {
            // In this branch saved && savedPath != null is false, so a toast appears unless saved
            // is true with no path. That is the already-saved case from onPreExecute, where
            // sourcePath stays null.
            if (!saved || savedPath != null) {
                String sdCard = Environment.getExternalStorageDirectory().toString();
                // On KitKat and later, a failed save of a file outside external storage shows
                // file_not_allow_edit_string instead of save_file_error_string.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && !currentItem.getPath().startsWith(sdCard)) {
                    Toast.makeText(context, R.string.file_not_allow_edit_string, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, R.string.save_file_error_string, Toast.LENGTH_SHORT).show();
                }
            }
        }

        if(closeAfterSave) {
            pane.closeImage(pane.findInfoByBitmap(pane.getActiveImage()));
        }
        pane.invalidate();
        super.dismissProgress(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pane.notifyHandleFinished(true);
        currentItem = pane.findInfoByBitmap(pane.getActiveImage());
        if(!currentItem.isSaved()) {
            currentItem.setSaved(true);
            pane.refreshOverlay(currentItem);
            bitmap = currentItem.getBitmap();
            sourcePath = currentItem.getPath();
        } else {
            // For an item already saved, this flag alone makes loadInBackground skip writing and
            // dismissProgress skip both the broadcast and the toast.
            saved = true;
        }
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {

    }
}
