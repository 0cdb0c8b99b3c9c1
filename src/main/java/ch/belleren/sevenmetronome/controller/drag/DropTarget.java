package ch.belleren.sevenmetronome.controller.drag;

import android.graphics.Rect;

/**
 * Interface defining an object that can receive a drag.
 *
 */
public interface DropTarget {

    /**
     * Enter, over and exit all take the same arguments as acceptDrop and onDrop, so one drag
     * position can be passed along unchanged.
     */
    void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView);
    void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView);
    void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView);

    /**
     * Check if a drop action can occur at the requested location.
     *
     * @return True if the drop will be accepted, false otherwise.
     */
    boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView);
    void onDrop(DragSource source, int x, int y, int xOffset, int yOffset, DragView dragView);
    /**
     * These four match methods of android.view.View, so a View subclass already satisfies them.
     */
    void getHitRect(Rect r);
    int getLeft();
    int getTop();
    void setEmpty(boolean empty);
    void getLocationOnScreen(int[] location);
}
