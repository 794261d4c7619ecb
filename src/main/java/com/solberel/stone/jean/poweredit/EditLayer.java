/*
 * Holds the state of one layer: the image and overlay bitmaps, where the layer came from and where
 * it was copied to, its offset, its index and an undo history of its own. reset() returns the
 * layer to the empty state so it can be reused.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * One image layer, holding its bitmap, overlay, source path, savedCopyPath, offset and its own edit
 * history.
 */
class EditLayer {
    private Bitmap bitmap;
    private Bitmap overlay;
    private String path;
    private EditHistory history = null;
    private boolean saved = false;
    private String savedCopyPath;
    private boolean dirty = false;
    /**
     * Starts at PaneView.EMPTY_INFO, the same value reset() restores, marking a layer that has no
     * index assigned.
     */
    private int index = PaneView.EMPTY_INFO;
    private float offsetX;
    private float offsetY;

    EditLayer(String directory, PaneView drawPane) {
        // Each layer gets its own EditHistory, created once here and only cleared, never replaced,
        // by reset().
        history = new EditHistory(directory, drawPane);
    }

    void reset() {
        // Before Honeycomb, bitmap pixels live in native memory, so they are recycled explicitly
        // to free them at once; on later versions dropping the references is enough.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (overlay != null && !overlay.isRecycled()) {
                overlay.recycle();
            }
        }
        bitmap = null;
        overlay = null;
        path = null;
        savedCopyPath = null;
        dirty = false;
        offsetX = offsetY = 0;
        index = PaneView.EMPTY_INFO;
        // The saved flag is not touched here, so it keeps its value across a reset.
        history.clear();
    }

    void setOffset(float offsetX, float offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    void setIndex(int index) {
        this.index = index;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    void setPath(String path) {
        this.path = path;
    }

    void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    Bitmap getBitmap() {
        return bitmap;
    }

    void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
    }

    void setSavedCopyPath(String savedCopyPath) {
        this.savedCopyPath = savedCopyPath;
    }

    void setSaved(boolean saved) {
        this.saved = saved;
    }

    int getIndex() {
        return index;
    }

    float getOffsetX() {
        return offsetX;
    }

    float getOffsetY() {
        return offsetY;
    }

    String getPath() {
        return path;
    }

    EditHistory getHistory() {
        return history;
    }

    Bitmap getOverlay() {
        return overlay;
    }

    boolean isSaved() {
        return saved;
    }

    String getSavedCopyPath() {
        return savedCopyPath;
    }
}
