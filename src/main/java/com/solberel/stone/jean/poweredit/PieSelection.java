/*
 * Pie-slice selection tool. In the creation phase, a press sets the pivot and a drag sets a
 * direction, producing a 90-degree wedge centered on it. Once the slice is active, touches drag
 * one of three handles or move the whole wedge. The start and end handles change the angles and
 * the middle handle sets the radius. Each edit keeps the handle coordinates, the angles in degrees
 * and the inherited path in step, and updatePath rebuilds the path from pivot, radius and angles.
 * A release with no drag in progress paints the wedge onto the image and records history.
 */
package com.solberel.stone.jean.poweredit;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;

class PieSelection extends BaseTool {

    /**
     * Which editing drag is in progress while the slice is active; every release in editing resets
     * it to PIE_NONE.
     */
    private PieMode pieState = PieMode.PIE_NONE;
    /**
     * Handle found by the last selectHandle call; POINTER_MOVE and POINTER_UP use it to choose
     * which setter to apply.
     */
    private PointHandle hitHandle = PointHandle.NONE_POINT;
    /**
     * Angles are in degrees, measured the way Canvas arcs measure them; sweepAngle may be
     * negative, which draws the arc the other way round.
     */
    private float startAngle;
    /**
     * The start and end handles sit halfway between the pivot and the arc, while the middle handle
     * lies on the arc itself.
     */
    private float startHandleX;
    private float startHandleY;
    private float middleHandleX;
    private float middleHandleY;
    private float endHandleX;
    private float endHandleY;
    private float sweepAngle;
    private float middleAngle;
    private float endAngle;
    private float pivotX;
    private float pivotY;
    private float radius;
    /**
     * Scratch matrix shared by rotation, mirroring and moving; each use resets it first.
     */
    private Matrix transform = new Matrix();

    PieSelection(EditActivity context, PaneView pane) {
        super(context, pane);
    }

    /**
     * Builds a 90-degree wedge centered on the direction from the pivot to the middle handle, with
     * the radius equal to their distance. For example, take pivot (100,100) and middle handle
     * (180,100), and suppose angleDegrees returns 0 there. This gives start 315, end 45 and radius
     * 80, and a start handle at (100 + 80*cos315 + 100) / 2, about (128.3, 71.7).
     */
    void initPie() {
        sweepAngle = 90f;
        middleAngle = PointMath.angleDegrees(middleHandleX, middleHandleY, pivotX, pivotY);
        radius = PointMath.distance(pivotX, pivotY, middleHandleX, middleHandleY);
        startAngle = middleAngle - 45f;
        // A middle angle below 45 makes the start negative, so one turn is added; with middle 10
        // the start becomes 325.
        if (startAngle < 0f) {
            startAngle += 360f;
        }
        endAngle = middleAngle + 45f;
        if (endAngle < 0f) {
            endAngle += 360f;
        }
        // Adding pivot and arc point and halving puts the handle at half the radius, midway along
        // the straight edge of the slice.
        startHandleX = (pivotX + (float) (Math.cos((startAngle * Math.PI) / 180.0f) * radius) + pivotX) / 2f;
        startHandleY = (pivotY + (float) (Math.sin((startAngle * Math.PI) / 180.0f) * radius) + pivotY) / 2f;
        endHandleX = (pivotX + (float) (Math.cos((endAngle * Math.PI) / 180.0f) * radius) + pivotX) / 2f;
        endHandleY = (pivotY + (float) (Math.sin((endAngle * Math.PI) / 180.0f) * radius) + pivotY) / 2f;
        updatePath();
    }

    /**
     * Rebuilds the wedge from scratch: an arc on the circle of the current radius around the
     * pivot, then a line back to the pivot, and close adds the other straight edge. Any earlier
     * transform of path is discarded, so the fields must already hold the wanted geometry.
     */
    void updatePath() {
        path.reset();
        path.arcTo(new RectF(pivotX - radius, pivotY - radius, pivotX + radius, pivotY + radius), startAngle, sweepAngle);
        path.lineTo(pivotX, pivotY);
        path.close();
    }

    /**
     * Turns the start edge toward the touched direction while the end angle stays fixed. The
     * intermediate value end - start - oldSweep only decides whether the new sweep is end - start
     * - 360, end - start + 360 or end - start. For example, end 135, a touch at 30 and old sweep
     * 90 give 15, so the sweep becomes 105. The middle handle is then put on the arc at start +
     * sweep / 2, and middleAngle is read back from it.
     */
    void setStartHandle(float x, float y) {
        float oldSweep = sweepAngle;
        startAngle = PointMath.angleDegrees(x, y, pivotX, pivotY);
        sweepAngle = endAngle - startAngle - oldSweep;
        if (sweepAngle > 180f) {
            sweepAngle = endAngle - startAngle - 360f;
        } else if (sweepAngle < -180f) {
            sweepAngle = endAngle - startAngle + 360f;
        } else {
            sweepAngle = endAngle - startAngle;
        }
        // A sweep beyond a full turn is reduced with %, which keeps its sign; for example -400
        // becomes -40.
        if (Math.abs(sweepAngle) > 360f) {
            sweepAngle %= 360f;
        }
        startHandleX = (pivotX + (float) (Math.cos((startAngle * Math.PI) / 180.0f) * radius) + pivotX) / 2f;
        startHandleY = (pivotY + (float) (Math.sin((startAngle * Math.PI) / 180.0f) * radius) + pivotY) / 2f;
        middleHandleX = pivotX + (float) (Math.cos(((startAngle + sweepAngle / 2f) * Math.PI) / 180.0f) * radius);
        middleHandleY = pivotY + (float) (Math.sin(((startAngle + sweepAngle / 2f) * Math.PI) / 180.0f) * radius);
        middleAngle = PointMath.angleDegrees(middleHandleX, middleHandleY, pivotX, pivotY);
        updatePath();
    }

    /**
     * Same steps as setStartHandle, but for the end edge: start stays fixed, the end angle follows
     * the touch and the same rule picks the sweep. For example, start 45, old sweep 90 and a touch
     * at 300 give 300 - 45 - 90 = 165, so the sweep becomes 255.
     */
    void setEndHandle(float x, float y) {
        float oldSweep = sweepAngle;
        endAngle = PointMath.angleDegrees(x, y, pivotX, pivotY);
        sweepAngle = endAngle - startAngle - oldSweep;
        if (sweepAngle > 180f) {
            sweepAngle = endAngle - startAngle - 360f;
        } else if (sweepAngle < -180f) {
            sweepAngle = endAngle - startAngle + 360f;
        } else {
            sweepAngle = endAngle - startAngle;
        }
        if (Math.abs(sweepAngle) > 360f) {
            sweepAngle %= 360f;
        }
        endHandleX = (pivotX + (float) (Math.cos((endAngle * Math.PI) / 180.0f) * radius) + pivotX) / 2f;
        endHandleY = (pivotY + (float) (Math.sin((endAngle * Math.PI) / 180.0f) * radius) + pivotY) / 2f;
        // The middle handle is derived from start and sweep, not from endAngle, so it stays at
        // start + sweep / 2 whichever way the sweep runs.
        middleHandleX = pivotX + (float) (Math.cos(((startAngle + sweepAngle / 2f) * Math.PI) / 180.0f) * radius);
        middleHandleY = pivotY + (float) (Math.sin(((startAngle + sweepAngle / 2f) * Math.PI) / 180.0f) * radius);
        middleAngle = PointMath.angleDegrees(middleHandleX, middleHandleY, pivotX, pivotY);
        updatePath();
    }

    /**
     * Resizes the slice so its arc lies at the touched distance from the pivot. The angles are
     * unchanged, so the middle handle is put back at start + sweep / 2 rather than under the
     * finger, and middleAngle is not recomputed.
     */
    void setRadius(float x, float y) {
        radius = PointMath.distance(pivotX, pivotY, x, y);
        startHandleX = (pivotX + (float) (Math.cos((startAngle * Math.PI) / 180.0f) * radius) + pivotX) / 2f;
        startHandleY = (pivotY + (float) (Math.sin((startAngle * Math.PI) / 180.0f) * radius) + pivotY) / 2f;
        endHandleX = (pivotX + (float) (Math.cos((endAngle * Math.PI) / 180.0f) * radius) + pivotX) / 2f;
        endHandleY = (pivotY + (float) (Math.sin((endAngle * Math.PI) / 180.0f) * radius) + pivotY) / 2f;
        middleHandleX = pivotX + (float) (Math.cos(((startAngle + sweepAngle / 2f) * Math.PI) / 180.0f) * radius);
        middleHandleY = pivotY + (float) (Math.sin(((startAngle + sweepAngle / 2f) * Math.PI) / 180.0f) * radius);
        updatePath();
    }

    void drawPath(Canvas canvas, Paint pen) {
        canvas.drawPath(path, pen);
    }

    /**
     * Each handle is two full circles drawn with a 0..360 arc: a grey one of radius handleWidth,
     * then a white one inset by scale on every side, drawn over it.
     */
    void drawHandles(Canvas canvas) {
        paint.setColor(Color.rgb(90, 90, 90));
        canvas.drawArc(new RectF(startHandleX - handleWidth, startHandleY - handleWidth, startHandleX + handleWidth, startHandleY + handleWidth), 0f, 360f, false, paint);
        canvas.drawArc(new RectF(endHandleX - handleWidth, endHandleY - handleWidth, endHandleX + handleWidth, endHandleY + handleWidth), 0f, 360f, false, paint);
        canvas.drawArc(new RectF(middleHandleX - handleWidth, middleHandleY - handleWidth, middleHandleX + handleWidth, middleHandleY + handleWidth), 0f, 360f, false, paint);
        paint.setColor(Color.WHITE);
        canvas.drawArc(new RectF(startHandleX - handleWidth + scale, startHandleY - handleWidth + scale, startHandleX + handleWidth - scale, startHandleY + handleWidth - scale), 0f, 360f, false, paint);
        canvas.drawArc(new RectF(endHandleX - handleWidth + scale, endHandleY - handleWidth + scale, endHandleX + handleWidth - scale, endHandleY + handleWidth - scale), 0f, 360f, false, paint);
        canvas.drawArc(new RectF(middleHandleX - handleWidth + scale, middleHandleY - handleWidth + scale, middleHandleX + handleWidth - scale, middleHandleY + handleWidth - scale), 0f, 360f, false, paint);
    }

    /**
     * Turns the three handles about the pivot by the given radians and adds the same amount, in
     * degrees, to start and end. sweepAngle and path are left alone, so the caller transforms the
     * path itself. Java % keeps the sign, so start 10 rotated by -30 degrees becomes -20.
     */
    void applyRotation(double radians) {
        float[] rcPoint = new float[2];
        rcPoint[0] = middleHandleX;
        rcPoint[1] = middleHandleY;
        PointRotator.rotatePoint(radians, pivotX, pivotY, rcPoint);
        middleHandleX = rcPoint[0];
        middleHandleY = rcPoint[1];
        rcPoint[0] = startHandleX;
        rcPoint[1] = startHandleY;
        PointRotator.rotatePoint(radians, pivotX, pivotY, rcPoint);
        startHandleX = rcPoint[0];
        startHandleY = rcPoint[1];
        rcPoint[0] = endHandleX;
        rcPoint[1] = endHandleY;
        PointRotator.rotatePoint(radians, pivotX, pivotY, rcPoint);
        endHandleX = rcPoint[0];
        endHandleY = rcPoint[1];
        startAngle = (startAngle + (float) (radians * 180.0D / Math.PI)) % 360;
        endAngle = (endAngle + (float) (radians * 180.0D / Math.PI)) % 360;
        middleAngle = PointMath.angleDegrees(middleHandleX, middleHandleY, pivotX, pivotY);
    }

    @Override
    void rotateCanvas(Canvas canvas, double radians, Paint pen, TouchAction action) {
        // A rotation above a full turn only redraws the slice unchanged. Otherwise the handles,
        // the angles and the path are all turned by the same angle about the pivot; the path is
        // turned through a matrix that takes degrees.
        if (radians > 2 * Math.PI) {
            draw(canvas, pen);
        } else {
            applyRotation(radians);
            transform.reset();
            transform.postRotate((float) (radians * 180.0D / Math.PI), pivotX, pivotY);
            path.transform(transform);
            draw(canvas, pen);
            middleAngle = PointMath.angleDegrees(middleHandleX, middleHandleY, pivotX, pivotY);
        }
        // Runs in both branches, so the floating image is repositioned after every rotate call.
        activity.positionFloatingImage(this, false);
    }

    @Override
    float[] getCenter() {
        return new float[]{pivotX, pivotY};
    }

    @Override
    void draw(Canvas canvas, Paint pen) {
        drawPath(canvas, pen);
        drawHandles(canvas);
    }

    @Override
    void drawSelection(Canvas canvas, Paint pen, float x, float y, boolean finished) {
        initPie();
        if (finished) {
            drawPath(canvas, pen);
        }
    }

    /**
     * Drops the slice without painting it onto the image. postInvalidate asks for the redraw
     * through the view's message queue, so this can run off the UI thread.
     */
    void cancelEdit() {
        active = false;
        pieState = PieMode.PIE_NONE;
        pane.postInvalidate();
    }

    /**
     * Tests start, then end, then middle, so where handles overlap the first one in that order
     * wins; a miss leaves NONE_POINT.
     */
    void selectHandle(float x, float y) {
        hitHandle = PointHandle.NONE_POINT;
        if (isInside(startHandleX, startHandleY, x, y)) {
            hitHandle = PointHandle.POINT0;
        } else if (isInside(endHandleX, endHandleY, x, y)) {
            hitHandle = PointHandle.POINT1;
        } else if (isInside(middleHandleX, middleHandleY, x, y)) {
            hitHandle = PointHandle.MIDDLE_POINT;
        }
    }

    @Override
    void drawMirrored(Canvas canvas, boolean horizontal, Paint pen) {
        transform.reset();
        if (horizontal) {
            startAngle = (540f - startAngle) % 360;
        } else {
            startAngle = (-startAngle + 360f) % 360;
        }
        sweepAngle = -sweepAngle;
        endAngle = (startAngle + sweepAngle + 360f) % 360;
        if (horizontal) {
            transform.preScale(-1, 1, pivotX, pivotY);
        } else {
            transform.preScale(1, -1, pivotX, pivotY);
        }
        // The path is scaled by -1 on one axis around the pivot, while the handles are mirrored
        // point by point, so both match the new angles.
        path.transform(transform);
        transformPoints(horizontal, pivotX, pivotY);
        middleAngle = PointMath.angleDegrees(middleHandleX, middleHandleY, pivotX, pivotY);
        draw(canvas, pen);
        activity.positionFloatingImage(this, false);
    }

    /**
     * Mirrors the three handle positions about (x, y), using PointMath.mirrorX for horizontal
     * flips and mirrorY otherwise; the pivot itself is not moved.
     */
    void transformPoints(boolean horizontal, float x, float y) {
        if (horizontal) {
            float[] transf = PointMath.mirrorX(startHandleX, startHandleY, x, y);
            startHandleX = transf[0];
            startHandleY = transf[1];
            transf = PointMath.mirrorX(endHandleX, endHandleY, x, y);
            endHandleX = transf[0];
            endHandleY = transf[1];
            transf = PointMath.mirrorX(middleHandleX, middleHandleY, x, y);
            middleHandleX = transf[0];
            middleHandleY = transf[1];
        } else {
            float[] transf = PointMath.mirrorY(startHandleX, startHandleY, x, y);
            startHandleX = transf[0];
            startHandleY = transf[1];
            transf = PointMath.mirrorY(endHandleX, endHandleY, x, y);
            endHandleX = transf[0];
            endHandleY = transf[1];
            transf = PointMath.mirrorY(middleHandleX, middleHandleY, x, y);
            middleHandleX = transf[0];
            middleHandleY = transf[1];
        }
    }

    @Override
    void finish() {
        active = false;
        pieState = PieMode.PIE_NONE;
        pane.invalidate();
    }

    @Override
    void moveByDragStep(Canvas canvas, Paint pen) { // offset and draw
        transform.reset();
        transform.postTranslate(startX, startY);
        path.transform(transform);
        draw(canvas, pen);
        activity.positionFloatingImage(this, false);
    }

    @Override
    void drawPoint(Canvas canvas, PointHandle pointHandle, Paint pen) {
        draw(canvas, pen);
        activity.positionFloatingImage(this, false);
    }

    @Override
    void drawHandle(Canvas canvas, PointHandle pointHandle, Paint pen) {
        draw(canvas, pen);
    }

    @Override
    void drawAt(Canvas canvas, Paint pen, float x, float y, boolean finished) {
    }

    @Override
    void applyAction(Canvas canvas, TouchAction event, float x, float y, Paint pen) {
        super.applyAction(canvas, event, x, y, pen);
        if (active) {
            boolean saving = false;
            if (event == TouchAction.ONLY_REFRESH) {
                draw(canvas, pen);
                return;
            }
            // Both handle-finished events are handled as a pointer release with no drag in
            // progress, so the slice is committed; only the save variant sets saving.
            if (event == TouchAction.HANDLE_FINISHED || event == TouchAction.HANDLE_FINISHED_SAVE) {
                saving = (event == TouchAction.HANDLE_FINISHED_SAVE);
                event = TouchAction.POINTER_UP;
                pieState = PieMode.PIE_NONE;
            }
            switch (event) {
                case POINTER_DOWN:
                    // Only a press with no drag in progress is examined.
                    if (pieState == PieMode.PIE_NONE) {
                        drawExtra(canvas, pen);
                        selectHandle(x, y);
                        if (hitHandle != PointHandle.NONE_POINT) {
                            pieState = PieMode.PIE_STRETCHED;
                        } else if (containsPoint(x, y)) {
                            pieState = PieMode.PIE_MOVED;
                        } else {
                            // A press away from the handles and the wedge records no offsets, and
                            // pieState stays PIE_NONE.
                            break;
                        }
                        offsetX = x;
                        offsetY = y;
                    }
                    break;
                case POINTER_MOVE:
                    if (pieState == PieMode.PIE_STRETCHED) {
                        switch (hitHandle) {
                            case POINT0:
                                setStartHandle(x, y);
                                break;
                            case POINT1:
                                setEndHandle(x, y);
                                break;
                            case MIDDLE_POINT:
                                setRadius(x, y);
                                break;
                        }
                        drawPoint(canvas, hitHandle, pen);
                        offsetX = x;
                        offsetY = y;
                    } else if (pieState == PieMode.PIE_MOVED) {
                        // A move shifts the pivot and all three handles by the same amount, so the
                        // angles and radius are unchanged. moveByDragStep moves the path rather
                        // than rebuilding it.
                        pivotX += x - offsetX;
                        pivotY += y - offsetY;
                        middleHandleX += x - offsetX;
                        middleHandleY += y - offsetY;
                        startHandleX += x - offsetX;
                        startHandleY += y - offsetY;
                        endHandleX += x - offsetX;
                        endHandleY += y - offsetY;
                        startX = x - offsetX;
                        startY = y - offsetY;
                        moveByDragStep(canvas, pen);
                        offsetX = x;
                        offsetY = y;
                    }
                    // Redraws on every move event, also when no drag is in progress.
                    draw(canvas, pen);
                    break;
                case POINTER_UP:
                    if (active) {
                        if (pieState == PieMode.PIE_STRETCHED) {
                            switch (hitHandle) {
                                case POINT0:
                                    setStartHandle(x, y);
                                    break;
                                case POINT1:
                                    setEndHandle(x, y);
                                    break;
                                case MIDDLE_POINT:
                                    setRadius(x, y);
                                    break;
                            }
                            drawHandle(canvas, hitHandle, pen);
                        } else if (pieState == PieMode.PIE_MOVED) {
                            pivotX += x - offsetX;
                            pivotY += y - offsetY;
                            middleHandleX += x - offsetX;
                            middleHandleY += y - offsetY;
                            startHandleX += x - offsetX;
                            startHandleY += y - offsetY;
                            endHandleX += x - offsetX;
                            endHandleY += y - offsetY;
                            // On release after a move, the path is rebuilt from the shifted pivot,
                            // so it no longer depends on the step translations applied during the
                            // drag.
                            updatePath();

                            drawPreview(canvas, pen);
                        } else {
                            // No drag was in progress, as after a tap away from the slice or a
                            // handle-finished event. The slice is painted onto the image and the
                            // tool returns to the creation phase.
                            drawOutline(canvas, pen, saving);
                            active = false;
                            activity.hideFloatingImage();
                        }
                        pieState = PieMode.PIE_NONE;
                    }
                    break;
                case UNDO_EDIT:
                    // Undo discards the slice without painting it.
                    cancelEdit();
            }
        }
    }

    /**
     * Hit-tests the wedge by turning the path into a Region clipped to its bounds. Both the bounds
     * and the touch point are truncated to int, so the test is only as fine as whole pixels.
     */
    boolean containsPoint(float x, float y) {
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        Region region = new Region();
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        return region.contains((int) x, (int) y);
    }

    @Override
    void drawOperation(Canvas canvas, TouchAction event, float x, float y, Paint pen) {
        switch (event) {
            case POINTER_DOWN:
                pivotX = x;
                pivotY = y;
                drawAt(canvas, pen, x, y, true);
                break;
            case POINTER_MOVE:
                // Drags within one pixel of the pivot on both axes are ignored, which keeps the
                // slice from having a near-zero radius.
                if (Math.abs(x - pivotX) < 1f && Math.abs(y - pivotY) < 1f)
                    return;
                middleHandleX = x;
                middleHandleY = y;
                drawSelection(canvas, pen, x, y, true);
                dragging = true;
                break;
            case POINTER_UP:
                if (dragging) {
                    dragging = false;
                    // The final middle handle is stored, but initPie is not run again, so the
                    // angles and path keep the values from the last accepted move.
                    middleHandleX = x;
                    middleHandleY = y;
                    active = true;
                    drawOverlay(canvas, pen, x, y, true);
                }
                break;
        }
    }

    @Override
    void drawAction(Canvas canvas, TouchAction event, float x, float y, Paint pen) {
        if (!active) {
            drawOperation(canvas, event, x, y, pen);
        } else {
            applyAction(canvas, event, x, y, pen);
        }
    }

    @Override
    void drawExtra(Canvas canvas, Paint pen) {
        draw(canvas, pen);
    }

    /**
     * Returns an offset from the pivot, not an absolute position: the point 50 * scale beyond the
     * arc along middleAngle, truncated to int. For example, radius 100, scale 1 and middleAngle 90
     * give (0, 150).
     */
    int[] getLabelPosition() {
        int middleLabelX = (int) ((radius + scale * 50) * Math.cos((middleAngle * Math.PI) / 180.0f));
        int middleLabelY = (int) ((radius + scale * 50) * Math.sin((middleAngle * Math.PI) / 180.0f));
        return new int[]{middleLabelX, middleLabelY};
    }

    @Override
    void drawPreview(Canvas canvas, Paint pen) {
        draw(canvas, pen);
    }

    @Override
    void drawOutline(Canvas canvas, Paint pen, boolean saving) {
        pane.getImageCanvas().save();
        pane.getImageCanvas().translate(-pane.getCurrentX(), -pane.getCurrentY());
        drawPath(pane.getImageCanvas(), pen);
        pane.getImageCanvas().restore();
        // When a save follows, the caller records the image, so the history record is skipped.
        if (!saving) {
            new RecordHistoryTask(pane, pane.findInfoByBitmap(pane.getActiveImage()), false).execute("");
        }
    }

    @Override
    void drawOverlay(Canvas canvas, Paint pen, float x, float y, boolean finished) {
        pane.setSavedFlag(false);
        activity.positionFloatingImage(this, true);
    }

    /**
     * Editing drag kinds: a handle stretch, a whole-wedge move, or none.
     */
    enum PieMode {PIE_STRETCHED, PIE_MOVED, PIE_NONE}

}
