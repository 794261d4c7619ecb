/*
 * Static helpers for an image editor: choosing a power-of-two sample size, reading a JPEG's EXIF
 * rotation in degrees, masking a bitmap to a rounded outline, and checking whether a file decodes
 * as an image. Both masking methods work the same way. They draw an opaque shape on a fresh
 * ARGB_8888 canvas, then draw the source with SRC_IN so only pixels inside the shape keep the
 * source's color. No method keeps state between calls.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.IOException;
import java.util.Locale;

class BitmapUtils {
    /**
     * For a positive target this returns the smallest power of two that is at least target. The
     * loop doubles until the value passes target, and the modulo step halves it back when target
     * was itself a power of two. For 5 the loop gives 1, 2, 4, 8, and 8 % 5 = 3, so the result is
     * 8. For 4 the loop reaches 8, and 8 % 4 = 0, so the result is 4.
     */
    static int calculateInSampleSize(int target){
        int value = 1;

        while (value <= target){
            value *= 2;
        }

        return value%target > 0 ? value : value/2;
    }

    //旋转角度返回
    static int getExifRotation(String path){
        // Only names ending in .jpg or .jpeg, in any letter case, are read. Every other name, a
        // failed read, and any orientation other than the three plain rotations (mirrored ones
        // included) give 0.
        if (!path.toLowerCase(Locale.US).endsWith(".jpg") &&
                !path.toLowerCase(Locale.US).endsWith(".jpeg")){
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation){
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException ioe){
            return 0;
        }
    }

    static Bitmap createRoundedBitmap(Bitmap source, int cx, int cy, int width, int height){
        // The source uses the same rect as both source and target, so its top-left width-by-height
        // pixels are copied unscaled; cx and cy are the corner radii.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, cx, cy, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    /**
     * Each corner takes its own radii, and SRC_IN clips the source to the drawn outline.
     */
    static Bitmap createCornerBitmap(Bitmap source, int topLeftCx, int topLeftCy, int topRightCx, int topRightCy, int bottomRightCx, int bottomRightCy, int bottomLeftCx, int bottomLeftCy, int width, int height) {
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);

        // The outline runs clockwise through the four corner arcs, each a quarter turn: top-left
        // from 180 to 270 degrees, then top-right, bottom-right and bottom-left, with close()
        // joining back to the start.
        Path path = new Path();
        path.reset();
        path.moveTo(0, 0);
        path.addArc(new RectF(0, 0, topLeftCx * 2 - 1, topLeftCy * 2 - 1), 180, 90);
        path.lineTo(width - topRightCx, 0);
        path.arcTo(new RectF(width - topRightCx * 2, 0, width, topRightCy * 2 - 1), 270, 90);
        path.lineTo(width, height - bottomRightCy * 2);
        path.arcTo(new RectF(width - bottomRightCx * 2, height - bottomRightCy * 2, width, height), 0, 90);
        path.lineTo(bottomLeftCx - 1, height);
        path.arcTo(new RectF(0, height - bottomLeftCy * 2, bottomLeftCx * 2 - 1, height), 90, 90);
        path.close();
        canvas.drawPath(path, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);

        return output;
    }

    static boolean isValidImage(String path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the header is read and no pixels are allocated; a file
        // that cannot be decoded leaves outWidth and outHeight at -1.
        BitmapFactory.decodeFile(path, options);

        return options.outWidth != -1 && options.outHeight != -1 && options.outWidth > 0 && options.outHeight > 0;
    }
}
