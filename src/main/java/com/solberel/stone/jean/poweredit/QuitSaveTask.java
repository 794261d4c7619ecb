package com.solberel.stone.jean.poweredit;

/**
 * The quit prompt's save: saves the image in the given slot as SaveImageTask does, then goes on
 * with the quit sequence as QuitDialog's discard button does.
 */
class QuitSaveTask extends SaveImageTask {
    private EditActivity activity;
    private int slot;

    QuitSaveTask(EditActivity activity, PaneView pane, int slot) {
        super(pane);
        this.activity = activity;
        this.slot = slot;
    }

    @Override
    protected void onPreExecute() {
        // SaveImageTask saves the active image, so the slot's image is made active first.
        pane.showImage(pane.infoAt(slot).getIndex());
        super.onPreExecute();
    }

    @Override
    protected void dismissProgress(Void result) {
        // The save's progress dialog is dismissed before the next dialog is shown or resources are
        // released.
        super.dismissProgress(result);
        if (QuitDialog.unsavedQueue.size() > 0) {
            // While images are still queued, the one just saved is closed and dialog 14 is shown
            // for the rest.
            pane.closeImage(currentItem);
            activity.showDialog(14);
        } else {
            activity.releaseResources();
        }
    }
}
