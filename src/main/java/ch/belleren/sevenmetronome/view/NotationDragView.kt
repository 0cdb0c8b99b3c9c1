package ch.belleren.sevenmetronome.view

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import ch.belleren.sevenmetronome.controller.drag.DragSource
import ch.belleren.sevenmetronome.controller.drag.DragView
import ch.belleren.sevenmetronome.controller.drag.DropTarget

/**
 * A notation symbol that is both drag source and drop target for notes and rests. Starting a drag
 * from it hides it and removes it from its parent. While another symbol is dragged over it, it
 * highlights itself and accepts the drop only when the source's isDragging equals its isRestValue
 * and it is not marked empty. Its hit rectangle is extended downward so drops below the glyph
 * still register. The dragging flag blocks long clicks.
 */
class NotationDragView : NotationSymbolView, DragSource, DropTarget {
    private var dragging = false

    private var empty = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    private fun inflateHitRect(hitRect: Rect) {
        // Doubles the height downward. Example: top 10, bottom 50 becomes bottom 90.
        hitRect.set(hitRect.left, hitRect.top, hitRect.right, hitRect.bottom + hitRect.height())
    }

    override fun isDragging(): Boolean {
        return dragging
    }

    /**
     * Only the true case acts: the view detaches itself, so it must still be attached to a
     * ViewGroup. The dragging field is not set here.
     */
    override fun setDragging(target: View, dragging: Boolean) {
        if (dragging) {
            val parent = parent as ViewGroup
            visibility = INVISIBLE
            text = ""
            parent.removeViewAt(getIndexInParent())
        }
    }

    override fun onDragEnter(source: DragSource, x: Int, y: Int, xOffset: Int, yOffset: Int, dragView: DragView) {
        (parent as ViewGroup).layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING)
        visibility = INVISIBLE
        (parent as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.DISAPPEARING)
        dragging = true
        val isRest = isRestValue
        // The source must be a NotationSymbolView. Its value decides how far this symbol is
        // shifted up.
        val restOrNoteValue = (source as NotationSymbolView).getNoteOrRestValue()
        if (isRest) {
            shiftUpRest(restOrNoteValue)
        } else {
            shiftUp(restOrNoteValue)
        }
    }

    override fun onDragOver(source: DragSource, x: Int, y: Int, xOffset: Int, yOffset: Int, dragView: DragView) {
        if (source.isDragging == isRestValue) {
            // highlight the symbol that is about to be replaced to indicate this can be interacted with
            if (!empty) {
                applySecondaryColor()
            }
        }
    }

    override fun onDragExit(source: DragSource, x: Int, y: Int, xOffset: Int, yOffset: Int, dragView: DragView) {
        if (source.isDragging == isRestValue) {
            if (!empty) {
                restoreTextColor()
            }
        }
    }

    override fun acceptDrop(source: DragSource, x: Int, y: Int, xOffset: Int, yOffset: Int, dragView: DragView): Boolean {
        // only accept drop if the dragging type is the same as the dragTarget type (to avoid replacing rests with notes and the other way around)
        return source.isDragging == isRestValue && !empty
    }

    override fun onDrop(source: DragSource, x: Int, y: Int, xOffset: Int, yOffset: Int, dragView: DragView) {
        restoreTextColor()
    }

    /**
     * The enlarged rect is what drag hit-testing sees through getHitRect.
     */
    override fun getHitRect(outRect: Rect) {
        super.getHitRect(outRect)
        inflateHitRect(outRect)
    }

    /**
     * Blocks starting a new drag from a symbol already hidden by onDragEnter.
     */
    override fun performLongClick(): Boolean {
        return if (dragging) {
            false
        } else super.performLongClick()
    }

    override fun setEmpty(empty: Boolean) {
        this.empty = empty
    }

    /**
     * Writes the same flag as onDragEnter, so false re-enables long clicks.
     */
    fun setTransitionShouldSetVisible(visible: Boolean) {
        dragging = visible
    }
}
