package com.solberel.stone.jean.poweredit;

/**
 * Records the layer's current state as one undo step in its history: the overlay is written each
 * time, the base image only when it was replaced or the history is still empty, otherwise the
 * current entry's base file is shared. The saved flag is left alone.
 */
class RecordHistoryTask extends ProgressTask {
    private PaneView pane;
    private EditLayer layer;
    private boolean baseChanged;

    RecordHistoryTask(PaneView pane, EditLayer layer, boolean baseChanged) {
        super(pane.getContext());
        this.pane = pane;
        this.layer = layer;
        this.baseChanged = baseChanged;
    }

    @Override
    protected Void loadInBackground(String... params) {
        EditHistory history = layer.getHistory();
        // The overlay is written on every call, so each entry gets its own overlay file.
        String overlayPath = history.saveBitmap(pane.getCurrentHandler(), layer.getOverlay());
        String imagePath;
        // An empty history has no entry to borrow from, so its first entry always writes the base
        // image.
        if (baseChanged || history.isEmpty()) {
            imagePath = history.saveBitmap(pane.getCurrentHandler(), layer.getBitmap());
        } else {
            // Only the path is reused, so consecutive entries refer to the same base file until
            // the base changes.
            imagePath = history.getCurrentEntry().imagePath;
        }
        history.recordEdit(pane.getCurrentHandler(), layer.getOffsetX(), layer.getOffsetY(), overlayPath, imagePath, layer.getOverlay());
        return null;
    }
}
