/*
 * Contract for an object that reports and changes whether a view is being dragged.
 */
package ch.belleren.sevenmetronome.controller.drag;

import android.view.View;

public interface DragSource {
    boolean isDragging();
    void setDragging(View dragObject, boolean dragging);
}
