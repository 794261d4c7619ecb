package com.solberel.stone.jean.poweredit;

import android.os.Environment;

/**
 * Writes a PNG at quality 100 to a fixed temporary share path, without a media scan.
 */
class ShareImageTask extends SaveImageAsTask {

    ShareImageTask(PaneView pane) {
        super(pane, Environment.getExternalStorageDirectory() + "/" + PaneView.SHARE_SAVING_PATH + "/sharetemp.png", 100, true);
    }

    @Override
    protected void dismissProgress(Void result) {
        // The file is shared only after the parent has handled the result, and only when the save
        // succeeded.
        super.dismissProgress(result);
        if (saved) {
            pane.shareFile(filePath);
        }
    }
}
