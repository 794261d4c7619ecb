/*
 * Keeps app-wide state shared across screens: the image directory, the camera image path, a dialog
 * id to return to and the font list. loadFonts builds that list in two passes over the .ttf files
 * in the PowerEdit/fonts folder on external storage. The first pass counts the loadable fonts to
 * size the array, and the second fills it after the three built-in typefaces.
 */
package com.solberel.stone.jean.poweredit;

import android.app.Application;
import android.graphics.Typeface;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

public class PowerEditApp extends Application {
    private File imageDirectory;
    private Typeface[] fonts;
    private Typeface currentFont;
    private String cameraImagePath;
    private int browserReturnDialogId;
    private int fontCount;
    private int loadedFontIndex;

    int indexOfFont(Typeface font) {
        int i;

        // Matches by reference. When the font is absent the loop runs out and fonts.length is
        // returned, for example 5 for a five-entry array.
        for (i = 0; i < fonts.length; i++) {
            if (font == fonts[i])
                break;
        }
        return i;
    }

    void setBrowserReturnDialogId(int browserReturnDialogId) {
        this.browserReturnDialogId = browserReturnDialogId;
    }

    void setImageDirectory(File imageDirectory) {
        this.imageDirectory = imageDirectory;
    }

    void setCameraImagePath(String cameraImagePath) {
        this.cameraImagePath = cameraImagePath;
    }

    void setFonts(Typeface[] fonts) {
        this.fonts = fonts;
    }

    void loadTtfFiles(File[] files, FontFileCallback callback) {
        // listFiles gives null when the folder is missing or unreadable, and in that case no
        // callback runs.
        if (files == null)
            return;

        for (File file : files) {
            // The extension test ignores case under a fixed locale, so FONT.TTF matches too.
            if (file.toString().toLowerCase(Locale.US).endsWith(".ttf") && file.isFile()) {
                callback.onFontFile(file);
            }
        }
    }

    Typeface[] getFonts() {
        return fonts;
    }

    String getCameraImagePath() {
        return cameraImagePath;
    }

    int getBrowserReturnDialogId() {
        return browserReturnDialogId;
    }

    File getImageDirectory() {
        return imageDirectory;
    }

    void loadFonts() {
        File fontDirectory = new File(Environment.getExternalStorageDirectory() + "/PowerEdit/fonts");
        File[] fontList = fontDirectory.listFiles();

        // The first pass only counts files that Typeface can load. It works through fields because
        // the anonymous callbacks cannot change local variables.
        loadTtfFiles(fontList, new FontFileCallback() {
                public void onFontFile(File file) {
                try {
                currentFont = Typeface.createFromFile(file);
                } catch (Exception e) {
                currentFont = null;
                }

                if (currentFont != null) {
                fontCount++;
                }
                }
        });

        fontCount += 3;

        fonts = new Typeface[fontCount];
        fonts[0] = Typeface.MONOSPACE;
        fonts[1] = Typeface.SANS_SERIF;
        fonts[2] = Typeface.SERIF;
        // Fonts read from files fill the slots from index 3 upward, after monospace, sans serif
        // and serif.
        loadedFontIndex = 3;

        loadTtfFiles(fontList, new FontFileCallback() {
                public void onFontFile(File file) {
                try {
                currentFont = Typeface.createFromFile(file);
                } catch (Exception e) {
                currentFont = null;
                }

                if (currentFont != null) {
                fonts[loadedFontIndex++] = currentFont;
                }
                }
        });

        // Both counters are cleared so that a later call starts counting from zero again.
        fontCount = 0;
        loadedFontIndex = 0;
    }

    @Override
        public void onCreate() {
        super.onCreate();
        }
}
