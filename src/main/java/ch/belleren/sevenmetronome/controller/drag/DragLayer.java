/*
 * Shows the dragged copy above its other children and hands every touch to the DragController, so
 * a running drag takes over the gesture. It finds drop targets by walking the view given to
 * setView.
 */
package ch.belleren.sevenmetronome.controller.drag;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the floating copy of a dragged view above the screen's content and passes its touches to
 * the DragController while a drag runs. The drop targets are the visible DropTargets inside the
 * view given by setView.
 */
public final class DragLayer extends FrameLayout {

    private DragController dragController;
    private View view;

    public DragLayer(Context context) {
        super(context);
    }

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragController getDragController() {
        return dragController;
    }

    public void setDragController(DragController dragController) {
        this.dragController = dragController;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * Returning true while a drag runs takes the gesture from the children, and later events then
     * come through onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (dragController != null && dragController.onTouchEvent(ev)) || super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        return (dragController != null && dragController.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

    void onDragStart(DragView dragView) {
        // Added as the last child, the copy draws above the others.
        addView(dragView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void onDragEnd(DragView dragView) {
        removeView(dragView);
    }

    /**
     * Rebuilt on every call, and the controller calls it on every move, so targets shown or hidden
     * mid-drag count. With no view set, nothing can take a drop.
     */
    List<DropTarget> getDropTargets() {
        List<DropTarget> targets = new ArrayList<>();
        if (view != null) {
            collectDropTargets(view, targets);
        }
        return targets;
    }

    private void collectDropTargets(View v, List<DropTarget> targets) {
        // An invisible or gone view is skipped with everything inside it. A target is added before
        // the views it holds.
        if (v.getVisibility() != VISIBLE) {
            return;
        }
        if (v instanceof DropTarget) {
            targets.add((DropTarget) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectDropTargets(group.getChildAt(i), targets);
            }
        }
    }
}
