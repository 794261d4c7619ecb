package com.solberel.stone.jean.poweredit;

import android.os.Environment;

/**
 * Writes a PNG at quality 100 to a fixed temporary share path, without a media scan.
 */
class ShareImageTask extends SaveImageAsTask {

    ShareImageTask(PaneView p) {
        super(p, Environment.getExternalStorageDirectory() + "/.AndroidPaintShare/sharetemp.png", 100, true);
    }

    @Override
    protected void dismissProgress(Void result) {
        // The file is shared (removeFile starts the share) only after the parent has handled the
        // result, and only when the save succeeded.
        super.dismissProgress(result);
        if (saved) {
            pane.removeFile(Environment.getExternalStorageDirectory()
                    + "/.AndroidPaintShare/sharetemp.png");
        }
    }
}
