/*
 * Path string helpers for saving: collapsing slash runs, checking a path for forbidden characters
 * and for lying inside a storage root, and creating a file's parent directories.
 */
package com.solberel.stone.jean.poweredit;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.LinkedList;

class PathUtils {
    /**
     * Each run of slashes becomes one, a leading slash is always added and a trailing one dropped:
     * "a//b/" gives "/a/b", while "" and "///" give an empty string.
     */
    static String removeDuplicateSlashes(String path) {
        String output = "";
        boolean copyChar = true;
        for (int i = 0; i < path.length(); ++i) {
            if (path.charAt(i) == '/') {
                copyChar = true;
            } else {
                if (copyChar) {
                    output += "/";
                    copyChar = false;
                }
                output += path.charAt(i);
            }
        }
        return output;
    }

    static void validatePath(final String path, final LinkedList<File> storageLocations) throws IllegalPathCharException, PathOutsideStorageException  {
        String testPath;
        // Only the part after the external storage directory is checked for characters, so the
        // root's own name is never tested.
        if (path.startsWith(Environment.getExternalStorageDirectory().toString())) {
            testPath = path.substring(Environment.getExternalStorageDirectory().toString().length());
        } else {
            testPath = path;
        }
        
        if (testPath != null) {
            final String invalidChars = "[]=;+,'|\\?*<\":>";
            for (int i = 0; i < testPath.length(); ++i) {
                if (invalidChars.contains(testPath.subSequence(i, i+1))) {
                    throw new IllegalPathCharException();
                }
            }
        }
        
        boolean isValid = false;
        // "." and ".." segments are resolved first, so a path that climbs out of a root is not
        // inside it.
        final String normalPath = new File(path).toURI().normalize().getPath();
        
        // Below KitKat any root in the given list counts; from KitKat on only the primary external
        // storage directory does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            for (final File storageLocation : storageLocations) {
                final String loc = storageLocation.getAbsolutePath();
                // Requiring loc + "/" stops "/mnt/sdcard2" from matching a root "/mnt/sdcard".
                if (normalPath.compareTo(loc) == 0 || normalPath.startsWith(loc + "/")) {
                    isValid = true;
                    break;
                }
            }
        } else {
            final String loc = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (normalPath.compareTo(loc) == 0 || normalPath.startsWith(loc + "/")) {
                isValid = true;
            }
        }
        
        if (!isValid) {
            throw new PathOutsideStorageException();
        }
    }

    static void createParentDirs(String path) {
        // The path must contain a slash; everything before the last one is created if missing.
        final File dirPath = new File(path.substring(0, path.lastIndexOf("/")));
        if (!dirPath.exists()) {
            dirPath.mkdirs();
        }
    }
}
