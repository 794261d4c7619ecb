/*
 * Lets the user draw a selection through a delegate handler tool, then move, scale, rotate and
 * mirror the selected path, its axis-aligned frame and, when one exists, the lifted selection
 * bitmap. Corners sit at handlePoints indices 0, 2, 5 and 7 (north-west, south-west, north-east
 * and south-east, per selectHandle). A drag method moves one corner with its two neighbours, and
 * drawPoint turns that move into a scale about the opposite corner. originalPath carries the first
 * bounding rectangle through later transforms, and its bounds centre the bitmap after rotation and
 * scaling. savedPath and savedRegion keep copies that restoreSnapshot brings back.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.Toast;

class SelectionTransformTool extends RectSelectTool {

    /**
     * This is the tool that actually draws the selection shape. drawOperation forwards touches to
     * it and copies its path, and its class decides currentShape and whether touches are clamped.
     */
    BaseTool handler;

    SelectionTransformTool(EditActivity activity, PaneView pane) {
        super(activity, pane);
        // It starts as the pane's free-curve handler, and setHandler can replace it.
        handler = pane.getFreeCurveHandler();
    }

    @Override
    void refreshAngles() {
        // Measures from corner 5 to the midpoint of corners 0 and 7 (the frame centre) and adds a
        // margin of 50 scaled pixels; for example, a corner at (200,0) and a centre at (100,100)
        // give about 141 plus 50*scale.
        handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
                (handlePoints[0][0] + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
        handleDistance += 50 * scale;
        angleDegrees = PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1], (handlePoints[0][0]
                + handlePoints[7][0]) / 2, (handlePoints[0][1] + handlePoints[7][1]) / 2);
        activity.positionFloatingImage(this, false);
    }

    boolean isBigEnough() {
        // A freehand selection counts as big enough at any size. Other shapes need the box to span
        // at least 1 pixel on either axis; for example, (10,10) to (10.5,12) passes on its height
        // alone.
        if (handler instanceof FreehandTool) {
            return true;
        }
        if (Math.abs(boundRight - boundLeft) >= 1 || Math.abs(boundBottom - boundTop) >= 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    float[] getCenter() {

        // The centre is the midpoint of the diagonal from corner 0 to corner 7, so it follows the
        // handles even before the bounds are recomputed.
        return new float[] { (handlePoints[0][0] + handlePoints[7][0]) / 2,
                (handlePoints[0][1] + handlePoints[7][1]) / 2 };
    }

    BaseTool getHandler() {
        return handler;
    }

    /**
     * Overridden as empty so the inherited behaviour does not run for this tool; updateHandles
     * places the corners here instead.
     */
    @Override
    void recomputeCorners() {
        // do nothing
    }

    @Override
    void translatePoints() {
        // do nothing
    }

    void setHandler(BaseTool h) {
        handler = h;
    }

    /**
     * This rectangle starts as the selection's bounds in extractSelection and receives every later
     * move, rotation, scale and mirror.
     */
    Path originalPath = new Path();
   
    Path savedPath = new Path();// deep copy, avoid be changed when path changes. 
    Path savedRegion = new Path();// deep copy
    
    /**
     * Returns a transformed copy built with addPath and leaves p unchanged, so the saved copies
     * are not moved as a side effect.
     */
    Path transformPath(Path p, Matrix m) {
    	Path newpath = new Path();

    	newpath.addPath(p, m);
        return newpath;
    }
    
    @Override
    void extractSelection(boolean showPopups) {
        // An empty path means nothing was drawn, so nothing is extracted.
        if (!path.isEmpty()) {
            super.extractSelection(showPopups);
            if (handler instanceof FreehandTool) {
                // The shape type follows the handler's class; a handler matching no case keeps the
                // currentShape it already had.
                currentShape = ShapeType.LASSO;
            } else if (handler instanceof EllipseSelectTool) {
                currentShape = ShapeType.OVAL;
            } else if (handler instanceof StarHandler) {
                currentShape = ShapeType.STAR;
            } else if (handler instanceof HeartShape) {
                currentShape = ShapeType.HEART;
            } else if (handler instanceof PieSelection) {
                currentShape = ShapeType.PIE;
            }

            // The exact bounds of the path (computeBounds with true) become the new box. The saved
            // copies and originalPath are taken from this state so that later transforms and
            // restoreSnapshot start from it.
            path.computeBounds(boundsRect, true);
            boundLeft = boundsRect.left;
            boundRight = boundsRect.right;
            boundTop = boundsRect.top;
            boundBottom = boundsRect.bottom;
            savedPath = new Path(path);
            savedRegion = new Path(framePath);
            updateHandles();
            originalPath.reset();
            originalPath.addRect(boundLeft, boundTop, boundRight, boundBottom, Path.Direction.CW);
        }
    }

    @Override
    void selectHandle(float x, float y) {
        // Resetting first means a touch outside all four rings selects no handle. Corners are
        // checked in the order 0, 2, 5, 7, so on a tiny box with overlapping rings the earlier
        // corner wins.
        handleType = BaseTool.PointHandle.NONE_POINT;
        
        if (isInside(handlePoints[0][0], handlePoints[0][1], x, y)) {
            handleType = BaseTool.PointHandle.NORTHWEST_POINT;
        } else if (isInside(handlePoints[2][0], handlePoints[2][1], x, y)) {
            handleType = BaseTool.PointHandle.SOUTHWEST_POINT;
        } else if (isInside(handlePoints[5][0], handlePoints[5][1], x, y)) {
            handleType = BaseTool.PointHandle.NORTHEAST_POINT;
        } else if (isInside(handlePoints[7][0], handlePoints[7][1], x, y)) {
            handleType = BaseTool.PointHandle.SOUTHEAST_POINT;
        }
    }

    @Override
    void setSize(int width, int height) {
        // The size is passed to the handler, which draws the shape.
        handler.setSize(width, height);
    }

    @Override
    void dragNorthWest(float touchX, float touchY) {
        // Corner 0 moves by the step touchX - offsetX, touchY - offsetY. Corner 2 below it takes
        // the same x and corner 5 beside it the same y, which keeps the box axis-aligned. startX
        // and startY keep the step for drawPoint; for example, offset (10,10) and touch (14,7)
        // shift corner 0 by (4,-3).
        handlePoints[0][0] += touchX - offsetX;
        handlePoints[0][1] += touchY - offsetY;
        handlePoints[2][0] += touchX - offsetX;
        handlePoints[5][1] += touchY - offsetY;
        dragHandle = 0;
        startX = touchX - offsetX;
        startY = touchY - offsetY;
    }

    @Override
    void dragSouthWest(float touchX, float touchY) {
        // Corner 2 moves, and corner 0 shares its x while corner 7 shares its y.
        handlePoints[2][0] += touchX - offsetX;
        handlePoints[2][1] += touchY - offsetY;
        handlePoints[0][0] += touchX - offsetX;
        handlePoints[7][1] += touchY - offsetY;
        dragHandle = 2;
        startX = touchX - offsetX;
        startY = touchY - offsetY;
    }

    @Override
    void dragNorthEast(float touchX, float touchY) {
        // Corner 5 moves, and corner 7 shares its x while corner 0 shares its y.
        handlePoints[5][0] += touchX - offsetX;
        handlePoints[5][1] += touchY - offsetY;
        handlePoints[0][1] += touchY - offsetY;
        handlePoints[7][0] += touchX - offsetX;
        dragHandle = 5;
        startX = touchX - offsetX;
        startY = touchY - offsetY;
    }

    @Override
    void dragSouthEast(float touchX, float touchY) {
        // Corner 7 moves, and corner 5 shares its x while corner 2 shares its y.
        handlePoints[7][0] += touchX - offsetX;
        handlePoints[7][1] += touchY - offsetY;
        handlePoints[2][1] += touchY - offsetY;
        handlePoints[5][0] += touchX - offsetX;
        dragHandle = 7;
        startX = touchX - offsetX;
        startY = touchY - offsetY;
    }

    @Override
    void fillWithBackground() {
        // After the parent fills the vacated area, currentShape is set from the handler's class,
        // the same way extractSelection sets it.
        super.fillWithBackground();
        // what shape of selection was this?
        if (handler instanceof FreehandTool) {
            currentShape = ShapeType.LASSO;
        } else if (handler instanceof EllipseSelectTool) {
            currentShape = ShapeType.OVAL;
        } else if (handler instanceof StarHandler) {
            currentShape = ShapeType.STAR;
        } else if (handler instanceof HeartShape) {
            currentShape = ShapeType.HEART;
        } else if (handler instanceof PieSelection) {
            currentShape = ShapeType.PIE;
        }
    }

    @Override
    void restoreSnapshot() {
        // Nothing happens without both a snapshot and an activeBitmap.
        if (hasSnapshot && activeBitmap != null) { 
            selectionBitmap = activeBitmap;
            // Later rotations and scalings resample from originalBitmap, so each one starts from
            // this bitmap rather than from the previous result.
            originalBitmap = Bitmap.createBitmap(selectionBitmap);
            rotateMatrix.reset();

            path = savedPath;
        	framePath = savedRegion;
        	path.computeBounds(boundsRect, true);
            Matrix matrix = new Matrix();
        	// The restored path and frame are shifted so the path's bounding box starts at (0,0);
        	// for example, bounds with left 40 and top 25 move every point by (-40,-25).
        	// originalPath receives the same shift.
        	matrix.setTranslate(-boundsRect.left, -boundsRect.top);
        	path = transformPath(path, matrix);
            framePath = transformPath(framePath, matrix);
        	savedPath = new Path(path);
        	savedRegion = new Path(framePath);
        	originalPath = transformPath(originalPath, matrix);
        	
            originalPath.computeBounds(boundsRect, true);
            boundLeft = boundsRect.left;
            boundRight = boundsRect.right;
            boundTop = boundsRect.top;
            boundBottom = boundsRect.bottom;
            updateHandles();
            // minX and minY put the bitmap's centre on the box centre. getWidth() / 2 is integer
            // division, so an odd width of 101 offsets the bitmap by 50.
            minX = (boundsRect.left + boundsRect.right) / 2.0f - selectionBitmap.getWidth() / 2;
            minY = (boundsRect.top + boundsRect.bottom) / 2.0f - selectionBitmap.getHeight() / 2;
            active = true;
            changed = true;
            pane.setSavedFlag(false);
            pane.invalidate();
            dashPhase = 0f;
            pane.getAppendHandler().setAppendMode(PathSelectTool.AppendMode.APPEND_NORMAL);
            // The reference handle is reset to corner 5, matching the handleDistance and
            // angleDegrees computed from corner 5 below.
            selectedIndex = 5;
            extreme = Extreme.MAXX;
            handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
                    getCenter()[0], getCenter()[1]);
            handleDistance += 50 * scale;
            angleDegrees = PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1], getCenter()[0],
                    getCenter()[1]);
            activity.positionFloatingImage(this, true);
        }
    }

    @Override
    void rotateCanvas(Canvas canvas, double angle, Paint pt, TouchAction action) {
        // An angle above 2π is not applied: the selection is only redrawn and its angles
        // refreshed.
        if (angle > 2 * Math.PI) {
            draw(canvas, pt);
            refreshAngles();
        } else {
            Matrix matrix = new Matrix();
            // Converts radians to degrees, so π/2 gives 90. The rotation turns about the frame
            // centre, the midpoint of corners 0 and 7.
            float degrees = (float) (angle / Math.PI * 180.0);
            matrix.setRotate(degrees, (handlePoints[0][0] + handlePoints[7][0]) / 2,
                    (handlePoints[0][1] + handlePoints[7][1]) / 2);
            path.transform(matrix);
            // Without a lifted bitmap, only the path and frame rotate.
            if (selectionBitmap != null) {
            	originalPath.transform(matrix);
            	originalPath.computeBounds(boundsRect, true);
            	// rotate selectionbitmap by the amount of the rotation
				rotateMatrix.postRotate(degrees);
                // The accumulated rotateMatrix is applied to originalBitmap, so each step
                // resamples from the source once rather than stacking. The result then goes
                // through cropToRect with the rotated originalPath's bounds.
                selectionBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap
                        .getWidth(), originalBitmap.getHeight(), rotateMatrix, true);
                selectionBitmap = cropToRect(selectionBitmap, boundsRect);
                activeBitmap = selectionBitmap;
                boundLeft = boundsRect.left;
                boundRight = boundsRect.right;
                boundTop = boundsRect.top;
                boundBottom = boundsRect.bottom;
                // The frame becomes the axis-aligned box around the rotated rectangle, so it grows
                // with the turn; a 100 by 100 box turned 45 degrees gets a frame about 141 wide.
                framePath.reset();
                framePath.addRect(boundsRect, Path.Direction.CW);
                savedPath = new Path(path);  
                savedRegion = new Path(framePath);  
                updateHandles();
                minX = (boundsRect.left + boundsRect.right) / 2.0f - selectionBitmap.getWidth() / 2;
                minY = (boundsRect.top + boundsRect.bottom) / 2.0f - selectionBitmap.getHeight() / 2;
            } else {
                // make a rectangular region
                path.computeBounds(boundsRect, true);
                boundLeft = boundsRect.left;
                boundRight = boundsRect.right;
                boundTop = boundsRect.top;
                boundBottom = boundsRect.bottom;
                framePath.reset();
                framePath.addRect(boundsRect, Path.Direction.CW);
                updateHandles();
            }
            draw(canvas, pt);
            if (action == TouchAction.ROTATE_ANY) {
                // A free rotation adds the step, wrapped to the range 0 to 360, to angleDegrees. A
                // step of -0.1 rad gives (-5.73 + 360) % 360 = 354.27, so the sum itself can go
                // above 360.
                angleDegrees = (float) (angleDegrees + (angle * 180.0 / Math.PI + 360.0) % 360.0);
            } else {
                // Every other action recomputes the handle geometry from corner 5.
                selectedIndex = 5;
                extreme = Extreme.MAXX;
                handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
                        getCenter()[0], getCenter()[1]);
                handleDistance += 50 * scale;
                angleDegrees = PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
                        getCenter()[0], getCenter()[1]);
            }
            activity.positionFloatingImage(this, false);
        }
    }

    @Override
    void drawHandle(Canvas canvas, BaseTool.PointHandle handle, Paint pt) {
        // The frame bounds are reread and the handles rebuilt from them. When there is a bitmap,
        // the flipMatrix set by drawPoint is appended to rotateMatrix so later resampling keeps
        // the flip.
        framePath.computeBounds(boundsRect, true);
        boundLeft = boundsRect.left;
        boundTop = boundsRect.top;
        boundRight = boundsRect.right;
        boundBottom = boundsRect.bottom;
        setBoundsFromCorners(boundLeft, boundTop, boundRight, boundBottom);
        updateHandles();
        if (selectionBitmap != null) {
            rotateMatrix.postConcat(flipMatrix);
            changed = true;
            minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth() / 2;
            minY = (boundTop + boundBottom) / 2.0f - selectionBitmap.getHeight() / 2;
        }
        draw(canvas, pt);
    }

    @Override
    void drawPoint(Canvas canvas, BaseTool.PointHandle point, Paint pt) {
        // wchange and hchange hold the vector from the dragged corner to its opposite corner after
        // the drag. They stay 0 for any other dragHandle, which makes the step get undone.
        float wchange = 0;
        float hchange = 0;

        // dragHandle is the index of the dragged corner in handlePoints
        switch (dragHandle) {
        default:
            break;
        case 0:
            wchange = handlePoints[7][0] - handlePoints[0][0];
            hchange = handlePoints[7][1] - handlePoints[0][1];
            break;
        case 2:
            wchange = handlePoints[5][0] - handlePoints[2][0];
            hchange = handlePoints[5][1] - handlePoints[2][1];
            break;
        case 5:
            wchange = handlePoints[2][0] - handlePoints[5][0];
            hchange = handlePoints[2][1] - handlePoints[5][1];
            break;
        case 7:
            wchange = handlePoints[0][0] - handlePoints[7][0];
            hchange = handlePoints[0][1] - handlePoints[7][1];
            break;
        }
        // As in RectSelectTool, a step that leaves no width or height is taken back.
        if (wchange == 0 || hchange == 0) {
            undoDrag();
            draw(canvas, pt);
            return;
        }
        float scalex = 0;
        float scaley = 0;
        // Scale is the new span divided by the old one; for example a 100 pixel span dragged 20
        // pixels inward gives 100 / 120, about 0.83.
        scalex = wchange / (startX + wchange);
        scaley = hchange / (startY + hchange);
        // set anchor point based on handle
        int anchor = 0;

        // The anchor is the corner opposite the dragged one; dragHandle 7 keeps the initial value
        // 0.
        if (dragHandle == 0) {
            anchor = 7;
        } else if (dragHandle == 2) {
            anchor = 5;
        } else if (dragHandle == 5) {
            anchor = 2;
        }
        framePath.computeBounds(boundsRect, true);
        // The +1 measures widths in whole pixels, so a zero-width box still counts as 1 and the
        // ratio below never divides by zero.
        float oldw = boundsRect.right - boundsRect.left + 1;
        float oldh = boundsRect.bottom - boundsRect.top + 1;
        Matrix matrix = new Matrix();
        // Scaling about the anchor keeps the opposite corner in place while the dragged corner
        // follows the touch.
        matrix.postScale(scalex, scaley, handlePoints[anchor][0], handlePoints[anchor][1]);
        
        path.transform(matrix);
        framePath.transform(matrix);
        
        framePath.computeBounds(boundsRect, true);
        float neww = boundsRect.right - boundsRect.left + 1;
        float newh = boundsRect.bottom - boundsRect.top + 1;
        if (selectionBitmap != null) {
        	originalPath.transform(matrix);
            // Reset to identity, so the bitmap is flipped only when the dragged corner has crossed
            // its opposite corner on an axis. Crossing on both axes gives (-1,-1); for example,
            // corner 0 pushed right past corner 7's x alone gives (-1,1).
            flipMatrix.reset();
            if (dragHandle == 0) {
                if (handlePoints[0][0] > handlePoints[7][0] && handlePoints[0][1] > handlePoints[7][1]) {
                    flipMatrix.setScale(-1, -1);
                } else if (handlePoints[0][0] > handlePoints[7][0]) {
                    flipMatrix.setScale(-1, 1);
                } else if (handlePoints[0][1] > handlePoints[7][1]) {
                    flipMatrix.setScale(1, -1);
                }
            } else if (dragHandle == 2) {
                if (handlePoints[2][0] > handlePoints[5][0] && handlePoints[2][1] < handlePoints[5][1]) {
                    flipMatrix.setScale(-1, -1);
                } else if (handlePoints[2][0] > handlePoints[5][0]) {
                    flipMatrix.setScale(-1, 1);
                } else if (handlePoints[2][1] < handlePoints[5][1]) {
                    flipMatrix.setScale(1, -1);
                }
            } else if (dragHandle == 5) {
                if (handlePoints[5][0] < handlePoints[2][0] && handlePoints[5][1] > handlePoints[2][1]) {
                    flipMatrix.setScale(-1, -1);
                } else if (handlePoints[5][0] < handlePoints[2][0]) {
                    flipMatrix.setScale(-1, 1);
                } else if (handlePoints[5][1] > handlePoints[2][1]) {
                    flipMatrix.setScale(1, -1);
                }
            }  else if (dragHandle == 7) {
                if (handlePoints[7][0] < handlePoints[0][0] && handlePoints[7][1] < handlePoints[0][1] ) {
                    flipMatrix.setScale(-1, -1);
                } else if (handlePoints[7][0] < handlePoints[0][0] )  {
                    flipMatrix.setScale(-1, 1);
                } else if (handlePoints[7][1] < handlePoints[0][1]) {
                    flipMatrix.setScale(1, -1);
                }
            }
            // The bitmap is resampled from originalBitmap with the current rotateMatrix, then
            // scaled by the frame's size ratio, then flipped. A frame growing from 100 to 120 wide
            // gives 121 / 101, about 1.2.
            selectionBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(),
                    originalBitmap.getHeight(), rotateMatrix, true);
            scaleMatrix.reset();
            scaleMatrix.setScale(neww / oldw, newh / oldh);
            // The scale is appended to rotateMatrix after it has been used, so the next resample
            // from originalBitmap already includes this step.
            rotateMatrix.postConcat(scaleMatrix);
            selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(),
            		selectionBitmap.getHeight(), scaleMatrix, true);
        	selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(),
        			selectionBitmap.getHeight(), flipMatrix, true);
            activeBitmap = selectionBitmap; 
             
            changed = true;
            originalPath.computeBounds(boundsRect, true);
            // The bitmap is centred on the bounds of the transformed originalPath.
            minX = (boundsRect.left + boundsRect.right) / 2.0f - selectionBitmap.getWidth() / 2;
            minY = (boundsRect.top + boundsRect.bottom) / 2.0f - selectionBitmap.getHeight() / 2;
            savedPath = new Path(path);
            savedRegion = new Path(framePath);
        }
        draw(canvas, pt);
        // Measures from the top-right of boundsRect, which is originalPath's box when a bitmap
        // exists and the frame's box otherwise.
        handleDistance = PointMath.distance(boundsRect.right, boundsRect.top, getCenter()[0],
                getCenter()[1]);
        handleDistance += 50 * scale;
        angleDegrees = PointMath.angleDegrees(boundsRect.right, boundsRect.top, getCenter()[0],
                getCenter()[1]);
        activity.positionFloatingImage(this, false);

    }

    @Override
    void drawHandles(Canvas canvas) {
        // a dark ring, then a white ring inside it, on each of the four corners
        paint.setColor(Color.rgb(90, 90, 90));
        // Each handle is an outline ring of radius handleWidth.
        canvas.drawArc(new RectF(handlePoints[0][0] - handleWidth, handlePoints[0][1] - handleWidth,
                handlePoints[0][0] + handleWidth, handlePoints[0][1] + handleWidth), 0, 360, false, paint);
        canvas.drawArc(new RectF(handlePoints[2][0] - handleWidth, handlePoints[2][1] - handleWidth,
                handlePoints[2][0] + handleWidth, handlePoints[2][1] + handleWidth), 0, 360, false, paint);
        canvas.drawArc(new RectF(handlePoints[5][0] - handleWidth, handlePoints[5][1] - handleWidth,
                handlePoints[5][0] + handleWidth, handlePoints[5][1] + handleWidth), 0, 360, false, paint);
        canvas.drawArc(new RectF(handlePoints[7][0] - handleWidth, handlePoints[7][1] - handleWidth,
                handlePoints[7][0] + handleWidth, handlePoints[7][1] + handleWidth), 0, 360, false, paint);
        paint.setColor(Color.WHITE);
        // The white ring is inset by scale on every side, so each handle shows a dark edge around
        // a white ring.
        canvas.drawArc(new RectF(handlePoints[0][0] - handleWidth + scale, handlePoints[0][1] - handleWidth + scale,
                handlePoints[0][0] + handleWidth - scale, handlePoints[0][1] + handleWidth - scale),
                0, 360, false, paint);
        canvas.drawArc(new RectF(handlePoints[2][0] - handleWidth + scale, handlePoints[2][1] - handleWidth + scale,
                handlePoints[2][0] + handleWidth - scale, handlePoints[2][1] + handleWidth - scale),
                0, 360, false, paint);
        canvas.drawArc(new RectF(handlePoints[5][0] - handleWidth + scale, handlePoints[5][1] - handleWidth + scale,
                handlePoints[5][0] + handleWidth - scale, handlePoints[5][1] + handleWidth - scale),
                0, 360, false, paint);
        canvas.drawArc(new RectF(handlePoints[7][0] - handleWidth + scale, handlePoints[7][1] - handleWidth + scale,
                handlePoints[7][0] + handleWidth - scale, handlePoints[7][1] + handleWidth - scale),
                0, 360, false, paint);
    }

    @Override
    void drawRect(Canvas canvas, float x0, float y0, float x1, float y1, Paint pt) {
        // The bitmap is drawn first so the outlines sit on top of it.
        if (selectionBitmap != null) {
            canvas.drawBitmap(selectionBitmap, minX, minY, null);
        }
        // Advancing dashPhase by 0.3 on each draw shifts the 7-on, 5-off dash pattern, so the
        // outline appears to crawl as the pane redraws.
        dashPhase += 0.3f;
        dashEffect = new DashPathEffect(new float[] { 7, 5 }, dashPhase);
        outlinePaint.setPathEffect(dashEffect);
        canvas.drawPath(path, outlinePaint);
        canvas.drawPath(framePath, strokePaint);
    }

    @Override
    void moveByDragStep(Canvas canvas, Paint pt) {
        // startX and startY hold the last drag step. The path, the frame, the handles and, when
        // there is a bitmap, originalPath all move by it; a step of (4,-3) moves a frame left edge
        // from 10 to 14.
        matrix.reset();
        matrix.postTranslate(startX, startY);
        path.transform(matrix);
        framePath.transform(matrix);
        framePath.computeBounds(boundsRect, true);
        boundLeft = boundsRect.left;
        boundRight = boundsRect.right;
        boundTop = boundsRect.top;
        boundBottom = boundsRect.bottom;
        updateHandles();
        if (selectionBitmap != null) {
        	originalPath.transform(matrix);
            // The bitmap keeps its size when moved, so only its top-left corner is recentred on
            // the new frame.
            minX = (boundLeft + boundRight) / 2.0f - selectionBitmap.getWidth() / 2;
            minY = (boundTop + boundBottom) / 2.0f - selectionBitmap.getHeight() / 2;
            savedPath = new Path(path);
            savedRegion = new Path(framePath);
        }
        draw(canvas, pt);
        activity.positionFloatingImage(this, false);
    }

    @Override
    void drawMirrored(Canvas canvas, boolean mirrorHoriz, Paint pt) {
        Matrix m = new Matrix();
        if (mirrorHoriz) {
            // Mirrors about the box centre, horizontally when mirrorHoriz is set and vertically
            // otherwise.
            m.preScale(-1, 1, (boundLeft + boundRight) / 2, (boundTop + boundBottom) / 2);
        } else {
            m.preScale(1, -1, (boundLeft + boundRight) / 2, (boundTop + boundBottom) / 2);
        }
        path.transform(m);
        if (selectionBitmap != null) {
        	originalPath.transform(m);
            if (mirrorHoriz) {
                // rotateMatrix gets a matching flip so later resamples from originalBitmap keep
                // the mirror. The current bitmap is flipped directly with m.
                rotateMatrix.postScale(-1, 1);
            } else {
                rotateMatrix.postScale(1, -1);
            }
            selectionBitmap = Bitmap.createBitmap(selectionBitmap, 0, 0, selectionBitmap.getWidth(),
            		selectionBitmap.getHeight(), m, true);
            activeBitmap = selectionBitmap;
            savedPath = new Path(path);
            savedRegion = new Path(framePath);
        }
        draw(canvas, pt);
    }

    @Override
    void drawOperation(Canvas canvas, TouchAction operation, float touchX, float touchY,
            Paint pt) {
        // In number mode, for handlers other than freehand and in normal append mode,
        // DRAW_REGION_BY_NUMBER builds the path from the handler's bounds and is then handled as a
        // POINTER_UP. A real POINTER_UP instead opens dialog 21 and returns.
        if (activity.isNumberMode()) {
        	if (!(handler instanceof FreehandTool)) {
                if (pane.getAppendHandler().getAppendMode() == PathSelectTool.AppendMode.APPEND_NORMAL) {
                	if (operation == TouchAction.DRAW_REGION_BY_NUMBER) {
                		handler.buildPathFromBounds();
                        path = new Path(handler.getPath());
                        dragging = true;
                        operation = TouchAction.POINTER_UP;
                    	
                	} else if (operation == TouchAction.POINTER_UP) {
                		activity.showDialog(21);
                		return;
                	}
                }
        	}
        }
        switch (operation) {
        case POINTER_DOWN: {
            // The handler starts its shape and its path is copied, so later changes inside the
            // handler do not alter path.
            handler.drawAt(canvas, pt, touchX, touchY, false);
            path = new Path(handler.getPath());
            drawAt(canvas, pt, touchX, touchY, false);
            break;
        }
        case POINTER_MOVE: {
            if (!(handler instanceof FreehandTool)) {
                // Shapes other than freehand are clamped through clampX and clampY; freehand
                // touches pass through unchanged.
                touchX = clampX(touchX);
                touchY = clampY(touchY);
            }
            boundRight = touchX;
            boundBottom = touchY;
            // Dragging begins, and the handler's shape is drawn, only once the box has some size,
            // so a tap that never moves leaves dragging false.
            if (isBigEnough()) {
                dragging = true;
                handler.drawSelection(canvas, pt, touchX, touchY, false);
                path = new Path(handler.getPath());
                canvas.drawPath(path, outlinePaint);
            }
            break;
        }
        case POINTER_UP: {
            // The handler's path is reset only after path already holds its own copy.
            handler.resetPath();
            path.computeBounds(boundsRect, true);
            boundLeft = boundsRect.left;
            boundTop = boundsRect.top;
            boundRight = boundsRect.right;
            boundBottom = boundsRect.bottom;
            // A drag that produced a box with non-zero width and height becomes the active
            // selection; zero size, or no drag, leaves the selection inactive.
            if (dragging && (Math.abs(boundLeft - boundRight) > 0)
                    && (Math.abs(boundBottom - boundTop) > 0)) {
                dragging = false;
                active = true;
                setBoundsFromCorners(boundLeft, boundTop, boundRight, boundBottom);
                // If minX, minY, maxX or maxY falls outside the pane's pixel range (0 to width-1,
                // 0 to height-1), the selection is dropped with a toast; minX of -3 is one
                // example.
                if ((minX < 0) || (minY < 0) || (maxX > pane.getWidth() - 1)
                        || (maxY > pane.getHeight() - 1)) {
                    Toast.makeText(pane.getContext(), R.string.select_out_of_range, Toast.LENGTH_SHORT)
                            .show();
                    active = false;
                    break;
                }
                if (handler instanceof FreehandTool) {
                    // A freehand path is closed so it ends at its starting point.
                    path.close();
                } 
                canvas.drawPath(path, outlinePaint);
               
      
                pane.setSavedFlag(false);
                updateHandles();
                framePath.reset();
                // The frame is the axis-aligned box around the drawn path.
                framePath.addRect(boundLeft, boundTop, boundRight, boundBottom, Path.Direction.CW);
                drawHandles(canvas);
                handleDistance = PointMath.distance(handlePoints[5][0], handlePoints[5][1],
                        getCenter()[0], getCenter()[1]);
                handleDistance += 50 * scale;
                angleDegrees = PointMath.angleDegrees(handlePoints[5][0], handlePoints[5][1],
                        getCenter()[0], getCenter()[1]);
                activity.positionFloatingImage(this, true);
            } else if (dragging && path.isEmpty()) {
                Toast.makeText(pane.getContext(), R.string.select_out_of_range, Toast.LENGTH_SHORT)
                        .show();
            }
            
            break;
        }
        
        }
    }

}
