package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.os.Build;

/**
 * One image layer, holding its bitmap, thumbnail, source path, label, offset and its own edit
 * history.
 */
class EditLayer {
    private Bitmap bitmap;
    private Bitmap thumbnail;
    private String path;
    private EditHistory shape = null;
    private boolean selected = false;
    private String label;
    private boolean dirty = false;
    private int index = -1;
    private float offsetX;
    private float offsetY;

    EditLayer(String suffix, PaneView drawPane) {
        shape = new EditHistory(suffix, drawPane);
    }

    void reset() {
        // Bitmaps are recycled explicitly only before Honeycomb, because bitmap pixel memory there
        // lives outside the Java heap. On later versions the references are just dropped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            if (thumbnail != null && !thumbnail.isRecycled()) {
                thumbnail.recycle();
            }
        }
        bitmap = null;
        thumbnail = null;
        path = null;
        label = null;
        dirty = false;
        offsetX = offsetY = 0;
        // A value of -1 means the layer has no assigned index.
        index = -1;
        shape.clear();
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

    void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    void setLabel(String label) {
        this.label = label;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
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

    EditHistory getShape() {
        return shape;
    }

    Bitmap getThumbnail() {
        return thumbnail;
    }

    boolean isSelected() {
        return selected;
    }

    String getLabel() {
        return label;
    }
}
