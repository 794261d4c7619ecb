package com.solberel.stone.jean.poweredit;

import java.io.File;

/**
 * Callback for each font file found by PowerEditApp.loadTtfFiles.
 */
interface FontFileCallback {
    void onFontFile(File file);
}
