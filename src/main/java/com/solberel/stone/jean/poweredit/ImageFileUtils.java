/*
 * Static helpers for image files on external storage. They choose a file name with a writable
 * image extension, write a bitmap under that rule, delete files and empty directories, and share a
 * file through a send chooser. Others list readable storage roots and check mount state and free
 * space. withImageExtension and saveBitmap apply the same extension rules, so the name from the
 * first is the name the second writes.
 */
package com.solberel.stone.jean.poweredit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.Locale;

class ImageFileUtils {
    /**
     * Returns the name with an extension that saveBitmap can write: png, jpg, jpeg and webp stay,
     * anything else becomes png.
     */
    static String withImageExtension(final String filename) {
        String outFileName = filename;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (filename.toLowerCase(Locale.US).endsWith(".webp")) {
                outFileName = ImageFileUtils.replaceExtension(filename, ".webp");
            }
        }

        // Matching ignores case, but a kept name keeps its own case: "A.JPG" stays, "pic.gif"
        // becomes "pic.png", and below API 17 "x.webp" falls through to "x.png".
        if (filename.toLowerCase(Locale.US).endsWith(".png")) {
            outFileName = filename;
        } else if (filename.toLowerCase(Locale.US).endsWith(".jpg")) {
            outFileName = filename;
        } else if (filename.toLowerCase(Locale.US).endsWith(".jpeg")) {
            outFileName = filename;
        } else if (filename.toLowerCase(Locale.US).endsWith(".gif")) {
            outFileName = ImageFileUtils.replaceExtension(filename, ".png");
        } else if (filename.toLowerCase(Locale.US).endsWith(".bmp")) {
            outFileName = ImageFileUtils.replaceExtension(filename, ".png");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && filename.toLowerCase(Locale.US).endsWith(".webp")) {
            outFileName = filename;
        } else {
            outFileName = ImageFileUtils.replaceExtension(filename, ".png");
        }

        return outFileName;
    }
    
    /**
     * Cuts at the last dot after the last slash; a file name without a dot, such as the one in
     * "dir.v2/file", just gets the suffix appended.
     */
    static String replaceExtension(final String inFileName, final String postFix) {
        final int lastDot = inFileName.lastIndexOf(".");
        // Example: "a/b.c.gif" gives "a/b.c.png".
        final String basename = (lastDot > inFileName.lastIndexOf("/")) ? inFileName.substring(0, lastDot) : inFileName;
        return basename + postFix;
    }
    
    // Deletes the files below the given path; directories themselves are kept.
    static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteRecursively(child);
            }
        } else {
            dir.delete();
        }
    }

    static void shareImage(final String filename, Activity activity) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filename)));
        // The type is always image/jpeg whatever the extension, and the file is passed as a file
        // URI.
        share.setType("image/jpeg");
       
        activity.startActivity(
                Intent.createChooser(share, activity.getResources().getText(R.string.send_to)));
    }

    /**
     * Appends every readable directory beside the external storage directory, that is, the entries
     * of its parent, without clearing the list first. Nothing is added when storage is not mounted
     * or the parent is missing.
     */
    static void collectStorageRoots(LinkedList<File> storageLocations) {
        File[] roots;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String parentName = Environment.getExternalStorageDirectory().getParent();
            if (parentName == null) {
                return;
            }
            final File external = new File(parentName);
            roots = external.listFiles();
            // The parent is often not listable, and listFiles then gives null.
            if (roots == null) {
                return;
            }
            for (File file : roots) {
                if (!file.isDirectory()) {
                    continue;
                }
                if (!file.canRead()) {
                    continue;
                }
                storageLocations.add(file);
            }
        }
    }

    static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    static boolean saveBitmap(final String filename, final int quality, final Bitmap bitmap) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // From KitKat on, only paths beginning with the external storage directory string are
            // written; any other path returns false at once.
            if (!filename.startsWith(Environment.getExternalStorageDirectory().toString())) {
                return false;
            }
        }
        boolean success = true;

        // PNG unless the extension says otherwise; gif, bmp and unknown names are written as PNG
        // under a .png name, so the file on disk can differ from the name passed in.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.PNG;
        String outFileName = filename;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (filename.toLowerCase(Locale.US).endsWith(".webp")) {
                format = Bitmap.CompressFormat.WEBP;
            }
        }

        if (filename.toLowerCase(Locale.US).endsWith(".png")) {
            format = Bitmap.CompressFormat.PNG;
        } else if (filename.toLowerCase(Locale.US).endsWith(".jpg")
                || filename.toLowerCase(Locale.US).endsWith(".jpeg")) {
            format = Bitmap.CompressFormat.JPEG;
        } else if (filename.toLowerCase(Locale.US).endsWith(".gif")) {
            outFileName = ImageFileUtils.replaceExtension(filename, ".png");
        } else if (filename.toLowerCase(Locale.US).endsWith(".bmp")) {
            outFileName = ImageFileUtils.replaceExtension(filename, ".png");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && filename.toLowerCase(Locale.US).endsWith(".webp")) {
            format = Bitmap.CompressFormat.WEBP;
        } else {
            outFileName = ImageFileUtils.replaceExtension(filename, ".png");
            format = Bitmap.CompressFormat.PNG;
        }

        final File file = new File(outFileName);
        if (file.exists()) {
            file.delete();
        }

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
        } catch (final FileNotFoundException e) {
            success = false;
        }

        if ((bitmap != null) && (out != null)) {
            // success is the result of compress; quality affects JPEG and WEBP, while PNG ignores
            // it. A null bitmap or an unopened stream gives false.
            success = bitmap.compress(format, quality, out);
        } else {
            success = false;
        }

        // Any stream that opened is closed, whether the write worked or not.
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (final IOException e) {
                // A failed flush or close reports false even when compress succeeded.
                return false;
            }
        }
        return success;
    }

    /**
     * Deletes dir when it has no entries, and recurses into each child when it holds only
     * subdirectories. A directory with any file is left alone along with everything below it. A
     * parent emptied by the recursion is not checked again in the same call.
     */
    static void deleteEmptyDirectories(File dir) {
        if (dir.isDirectory()) {
            if (dir.listFiles().length == 0) {
                dir.delete();
                return;
            }
            
            boolean hasFile = false;
            for (final File file : dir.listFiles()) {
                if (!file.isDirectory()) {
                    hasFile = true;
                    break;
                }
            }
            
            if (!hasFile) {
                for (File child : dir.listFiles()) {
                    deleteEmptyDirectories(child);
                }
            }
        }
    }

    static boolean isLowOnStorage() {
        StatFs stats = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        // The cast makes the product long before multiplying, so large volumes do not overflow
        // int. Example: 20000 free blocks of 4096 bytes make 81,920,000 bytes, below the limit, so
        // the result is true.
        final long remaining = (long) stats.getAvailableBlocks() * stats.getBlockSize();
        // 128 MiB
        return (remaining < 134217728L);
    }
}
