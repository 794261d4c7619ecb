/*
 * Fills the area around a touched pixel with a chosen colour. onColorSelected stores the colour in
 * fillColor. A pointer-up inside the image reads the pixel colour there, in image coordinates, and
 * starts a FillTask. That task creates a new pointStack on the UI thread, then runs floodFill on
 * the full-size image in the background and copies the result onto the active overlay. When its
 * progress is dismissed, it records a history entry for the active layer.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.Toast;

import java.util.Stack;

class FillTool extends BaseTool implements ColorCallback {
    /**
     * Seed points for floodFill; a new stack is set in each FillTask's onPreExecute, so it is null
     * until the first fill starts.
     */
    Stack<Point> pointStack;
    /**
     * Replacement colour; 0 until onColorSelected runs.
     */
    int fillColor;

    FillTool(final EditActivity activity, final PaneView pane) {
        super(activity, pane);
    }

    class FillTask extends ProgressTask {
        float startX;
        float startY;
        int color;
        Bitmap bitmap;
        
        FillTask(float aStartX, float aStartY, int aColor, Bitmap aBitmap) {
            super(pane.getContext());
            startX = aStartX;
            startY = aStartY;
            color = aColor;
            bitmap = aBitmap;
        }

        @Override
        protected Void loadInBackground(String... params) {
            floodFill((int)startX, (int)startY, color, fillColor, bitmap);
            pane.postInvalidate();
            return null;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pointStack = new Stack<Point>();
        }

        @Override
        protected void dismissProgress(Void value) {
            // Progress is dismissed only after the fill, so the history entry holds the filled
            // image.
            final EditLayer curOver = pane.findInfoByBitmap(pane.getActiveImage());
            new RecordHistoryTask(pane, curOver, false).execute("");
            super.dismissProgress(value);
        }
    }

    @Override
    void draw(final Canvas canvas, final Paint paint) {
    }

    /**
     * Column-based scanline fill. Each popped seed walks up its column to the top of its run of
     * oldColor, then paints downward, pushing one seed into the left and right columns at the
     * start of each matching run there. Example: oldColor fills y 2 to 6 in column 5 and the seed
     * is (5,4). The walk stops at y 1 and pixels 2 to 6 are painted; column 4 gets seed (4,2) if
     * its pixel at y 2 matches. refBitmap must be mutable for setPixel.
     */
    void floodFill(final int x, final int y, final int oldColor, final int newColor, Bitmap refBitmap) {
        // With equal colours, painted pixels would still match, so seeds would be pushed again
        // without end.
        if (oldColor == newColor) {
            return;
        }
        pointStack.push(new Point(x, y));
        while (!pointStack.isEmpty()) {
            Point p = pointStack.pop();
            int localY = p.y;

            while (localY >= 0 && refBitmap.getPixel(p.x, localY) == oldColor) {
                --localY;
            }
            ++localY;

            boolean spanLeftBorder = false;
            boolean spanRightBorder = false;
            while (localY < refBitmap.getHeight() && refBitmap.getPixel(p.x, localY) == oldColor) {
                refBitmap.setPixel(p.x, localY, newColor);
                if (spanLeftBorder == false && p.x > 0 && refBitmap.getPixel(p.x - 1, localY) == oldColor) {
                    pointStack.push(new Point(p.x - 1, localY));
                    spanLeftBorder = true;
                } else if (spanLeftBorder == true && p.x > 0 && refBitmap.getPixel(p.x - 1, localY) != oldColor) {
                    spanLeftBorder = false;
                }
                
                if (spanRightBorder == false && p.x < refBitmap.getWidth() - 1
                        && refBitmap.getPixel(p.x + 1, localY) == oldColor) {
                    pointStack.push(new Point(p.x + 1, localY));
                    spanRightBorder = true;
                } else if (spanRightBorder == true && p.x < refBitmap.getWidth() - 1
                        && refBitmap.getPixel(p.x + 1, localY) != oldColor) {
                    spanRightBorder = false;
                }
                ++localY;
            }
        }
        // The filled bitmap is then drawn onto the pane's active overlay so the change
        // shows on screen.
        final Canvas c = new Canvas();
        c.setBitmap(pane.getActiveOverlay());
        c.drawBitmap(refBitmap, 0, 0, null);
    }

    @Override
    public void onColorSelected(int color) {
        fillColor = color;
        Toast.makeText(pane.getContext(), R.string.fill_color_prompt, Toast.LENGTH_SHORT).show();
    }

    @Override
    void drawAction(Canvas canvas, TouchAction input, float x, float y, Paint paint) {
        switch (input) {
        case POINTER_UP:
            // Touches outside the view, and then outside the image at its offset, are rejected.
            if ((x < 0.0f) || (x >= pane.getWidth()) || (y < 0.0f) || (y >= pane.getHeight()) || !pane.isOnImage(x, y)) {
                Toast.makeText(pane.getContext(), R.string.fill_position_error_string, Toast.LENGTH_SHORT).show();
                return;
            }
            final Bitmap activeFullSizeImage = pane.getRealImage();
            // The pane coordinates minus the image offset give the pixel in the full-size image;
            // that pixel's colour becomes oldColor for the fill.
            final int color = activeFullSizeImage.getPixel((int)(x - pane.getCurrentX()), (int)(y - pane.getCurrentY()));
            new FillTask((int)(x - pane.getCurrentX()), (int)(y - pane.getCurrentY()), color, activeFullSizeImage).execute("");
            pane.setSavedFlag(false);
            break;
        default:
        }
    }

    @Override
    void finish() {}

    @Override
    void drawOperation(Canvas tempCanvas, TouchAction input, float x, float y, Paint paint) {
    }

    @Override
    void drawMirrored(Canvas canvas, boolean mirrorHoriz, Paint paint) {
    }

    @Override
    void rotateCanvas(Canvas canvas, double degrees, Paint paint, TouchAction rotateOperation) {
    }
}
