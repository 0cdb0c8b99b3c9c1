/*
 * Lets the user drag a view onto a drop target. beginDrag draws the view into a bitmap, shows it
 * as a DragView in the DragLayer and notes where the finger sits inside the view. The layer then
 * feeds every touch to onTouchEvent, which moves the copy, tells targets when the finger passes
 * over or leaves them, and on lift runs drop and then endDrag. endDrag clears the state so a new
 * drag can start.
 */
package ch.belleren.sevenmetronome.controller.drag;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

/**
 * Runs the drag of one view. A floating copy of it (DragView) follows the finger inside the
 * DragLayer; the drop targets under the finger are told when it passes over them and leaves them,
 * and the one under the finger when it is lifted decides whether it takes the drop.
 */
public final class DragController {

    /**
     * Gives haptic feedback when the drag starts.
     */
    public static final int DRAG_FLAG_HAPTIC = 1;

    private final Activity activity;
    private DragLayer dragLayer;

    /**
     * Set from beginDrag to endDrag. While it is unset, onTouchEvent only records the finger and
     * returns false.
     */
    private boolean dragging;
    private DragSource dragSource;
    private View draggedView;
    private DragView dragView;
    private DropTarget lastTarget;

    // Finger position inside the dragged view, so the copy keeps its place under the finger
    private int touchOffsetX;
    private int touchOffsetY;
    // Last finger position in screen coordinates
    private int lastX = -1;
    private int lastY = -1;

    /**
     * Scratch space shared by all methods here, so each method reads it right after filling it.
     */
    private final int[] location = new int[2];
    private final Rect hitRect = new Rect();

    public DragController(Activity activity) {
        this.activity = activity;
    }

    public static int defaultDragFlags() {
        return DRAG_FLAG_HAPTIC;
    }

    /**
     * The layer shows the floating copy, passes its touches here and names the drop targets.
     */
    public void setDragLayer(DragLayer dragLayer) {
        this.dragLayer = dragLayer;
    }

    public boolean isDragging() {
        return dragging;
    }

    /**
     * Does nothing during a drag or before setDragLayer. Example: a view at screen (100, 200), 80
     * by 40, with no touch seen, puts the finger at (140, 220) and the offsets at (40, 20).
     */
    public void beginDrag(View v, DragSource source, int flags) {
        if (dragging || dragLayer == null) {
            return;
        }
        if ((flags & DRAG_FLAG_HAPTIC) != 0) {
            v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
        v.getLocationOnScreen(location);
        // Without a touch seen yet, the finger is taken to be at the centre of the view.
        if (lastX < 0) {
            lastX = location[0] + v.getWidth() / 2;
            lastY = location[1] + v.getHeight() / 2;
        }
        touchOffsetX = lastX - location[0];
        touchOffsetY = lastY - location[1];

        // createBitmap rejects a zero size, so a view not yet laid out still gets a 1 by 1
        // picture.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()),
                Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        dragView = new DragView(activity, bitmap);

        dragging = true;
        dragSource = source;
        draggedView = v;
        lastTarget = null;
        dragLayer.onDragStart(dragView);
        // Puts the copy over the original before any move. In the example, with the layer at
        // screen (0, 50), it goes to (140 - 0 - 40, 220 - 50 - 20) = (100, 150).
        moveDragView();
    }

    /**
     * Called by the layer for every touch event it sees, in its own coordinates. Returns true
     * while a drag runs, so the layer takes the gesture from its children.
     */
    public boolean onTouchEvent(MotionEvent ev) {
        // The finger is tracked even without a drag, so beginDrag can use where it last was.
        dragLayer.getLocationOnScreen(location);
        lastX = location[0] + (int) ev.getX();
        lastY = location[1] + (int) ev.getY();
        if (!dragging) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                moveDragView();
                DropTarget target = findDropTarget(lastX, lastY);
                // The old target hears onDragExit before the new one hears onDragOver, which comes
                // on every move and not only on entering.
                if (target != lastTarget && lastTarget != null) {
                    lastTarget.onDragExit(dragSource, lastX, lastY, touchOffsetX, touchOffsetY, dragView);
                }
                if (target != null) {
                    target.onDragOver(dragSource, lastX, lastY, touchOffsetX, touchOffsetY, dragView);
                }
                lastTarget = target;
                break;
            // drop comes first because endDrag clears the source, copy and last target that drop
            // needs.
            case MotionEvent.ACTION_UP:
                drop(lastX, lastY);
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (lastTarget != null) {
                    lastTarget.onDragExit(dragSource, lastX, lastY, touchOffsetX, touchOffsetY, dragView);
                }
                endDrag();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A target that accepts takes the dragged value (onDragEnter), and only then is the source
     * told that it was dragged away.
     */
    private void drop(int x, int y) {
        // The target is found again at the lift point. A target that refuses also hears
        // onDragExit.
        DropTarget target = findDropTarget(x, y);
        if (lastTarget != null && lastTarget != target) {
            lastTarget.onDragExit(dragSource, x, y, touchOffsetX, touchOffsetY, dragView);
        }
        if (target == null) {
            return;
        }
        if (target.acceptDrop(dragSource, x, y, touchOffsetX, touchOffsetY, dragView)) {
            target.onDragEnter(dragSource, x, y, touchOffsetX, touchOffsetY, dragView);
            target.onDrop(dragSource, x, y, touchOffsetX, touchOffsetY, dragView);
            dragSource.setDragging((View) target, true);
        } else {
            target.onDragExit(dragSource, x, y, touchOffsetX, touchOffsetY, dragView);
        }
    }

    private void endDrag() {
        dragLayer.onDragEnd(dragView);
        dragging = false;
        dragSource = null;
        draggedView = null;
        dragView = null;
        lastTarget = null;
    }

    private void moveDragView() {
        dragLayer.getLocationOnScreen(location);
        dragView.move(lastX - location[0] - touchOffsetX, lastY - location[1] - touchOffsetY);
    }

    /**
     * The hit rect is in the target's parent coordinates; moving it by the difference between the
     * screen position and the left/top gives it in screen coordinates.
     */
    private DropTarget findDropTarget(int x, int y) {
        // The first hit wins, and the list puts a parent before the views inside it. Example: a
        // target at left 10, top 20, shown on screen at (10, 120), shifts the hit rect by (0,
        // 100).
        for (DropTarget target : dragLayer.getDropTargets()) {
            if (target == draggedView) {
                continue;
            }
            target.getHitRect(hitRect);
            target.getLocationOnScreen(location);
            hitRect.offset(location[0] - target.getLeft(), location[1] - target.getTop());
            if (hitRect.contains(x, y)) {
                return target;
            }
        }
        return null;
    }
}
