/*
 * Drives a two-finger horizontal scale gesture over a row of note views and hands the decisions to
 * a subclass. The first onScale call with unequal spans captures the base note value, the anchor
 * positions and the notes the spans cover. Later calls compare each span with its anchor, using a
 * slop that narrows once a side flag is set, and accumulate a per-side scale clamped to 0.66–1.4.
 * Each call then runs onScaleChanged, then onDetachRequested or onAttachRequested, then
 * onGestureEnd, in that order. onScaleEnded removes hidden views, restores the remaining notes and
 * clears the gesture state.
 */
package ch.belleren.sevenmetronome.controller.detach

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.utils.SharedLayoutTransition
import ch.belleren.sevenmetronome.view.NotationSymbolView
import ch.belleren.sevenmetronome.view.ScaleGestureHorizontalScrollView
import kotlin.math.roundToInt

abstract class NotationLayoutController(
    private val container: ViewGroup,
    private val tag: String
) : ScaleGestureHorizontalScrollView.MergeDetachListener {

    /**
     * Positions each span is measured against. They are re-anchored after a scale update on that
     * side, whenever the spans are equal, and after a pending refresh.
     */
    private var anchorX = 0f
    private var anchorY = 0f

    /**
     * Read from the current bar's time signature at gesture start, so App.currentBar must be
     * non-null then.
     */
    private var baseNoteValue = 0f

    /**
     * Per-side accumulated width factor: 1 after resetAll, then kept within 0.66 to 1.4 by
     * clampScale.
     */
    private var leftScale = 0f
    private var rightScale = 0f

    private var gestureStarted = false

    /**
     * -1 means the side is idle; 0 and 1 are set by the subclass. validateFlag only logs other
     * values and still stores them.
     */
    private var leftFlag = -1
    private var rightFlag = -1

    /**
     * While true, onScale returns right after the gesture-start checks.
     */
    private var locked = false

    /**
     * Notes covered by the spans at gesture start, in group order. Subclasses edit this list
     * through getChildren, and resetState clears it.
     */
    private val processedChildren = ArrayList<NotationSymbolView>()

    private val indexesToRemove = ArrayList<Int>()

    /**
     * True after a call with equal spans has reset everything; the next unequal call clears it
     * again.
     */
    private var settled = false

    private val hitRect = Rect()

    /**
     * Set when a subclass finds no processed notes; the next onScale then re-anchors both spans.
     */
    private var pendingRefresh = false

    private var offset = 0f

    companion object {
        /**
         * Half the platform's scaled touch slop, read from App.appContext when the companion is
         * first used.
         */
        private val touchSlop: Int

        init {
            val configuration = ViewConfiguration.get(App.appContext)
            touchSlop = configuration.scaledTouchSlop / 2
        }

        fun getSlop(): Int {
            return touchSlop
        }
    }

    /**
     * Equal spans never start a gesture. After the start, the first equal call resets flags and
     * scales and re-anchors; later equal calls only re-anchor. Either way the call returns before
     * any side acts.
     */
    override fun onScale(startSpanX: Float, startSpanY: Float, scale: Float) {
        if (!gestureStarted && startSpanX != startSpanY) {
            startGesture(startSpanX, startSpanY)
            gestureStarted = true
        } else if (!gestureStarted) {
            return
        }

        if (locked) return

        if (startSpanX == startSpanY && !settled) {
            resetAll()
            storeStart(startSpanX, startSpanY)
            settled = true
            return
        } else if (startSpanX == startSpanY) {
            storeStart(startSpanX, startSpanY)
            return
        } else if (settled && startSpanX != startSpanY) {
            settled = false
        }

        if (pendingRefresh) {
            storeStart(startSpanX, startSpanY)
            pendingRefresh = false
        }

        // Both checks use the anchors as they were before the re-anchoring below.
        val leftPast = exceedsThreshold(startSpanX, anchorX, leftFlag)
        val rightPast = exceedsThreshold(startSpanY, anchorY, rightFlag)

        // Flags set here decide the scale updates and the dispatch that follow, but leftPast and
        // rightPast are already fixed.
        onScaleChanged(startSpanX, startSpanY)

        // Re-anchoring after each update makes the next step measure movement from this position.
        if (rightFlag != -1 && rightPast) {
            updateRightScale(scale)
            setStartY(startSpanY)
        }

        if (leftFlag != -1 && leftPast) {
            updateLeftScale(scale)
            setStartX(startSpanX)
        }

        dispatchDetach(leftPast, rightPast)
        onGestureEnd()
    }

    private fun startGesture(startSpanX: Float, startSpanY: Float) {
        offset = 0f
        baseNoteValue = App.currentBar!!.timeSignature.baseNoteValue
        storeStart(startSpanX, startSpanY)
        resetAll()
        collectChildrenInRange(startSpanX, startSpanY)
    }

    private fun storeStart(startSpanX: Float, startSpanY: Float) {
        setStartX(startSpanX)
        setStartY(startSpanY)
    }

    abstract fun onScaleChanged(startSpanX: Float, startSpanY: Float)

    abstract fun onDetachRequested(leftPast: Boolean, rightPast: Boolean)

    abstract fun onAttachRequested(leftPast: Boolean, rightPast: Boolean)

    abstract fun onReset()

    abstract fun onGestureEnd()

    protected fun getOffset(): Float {
        return this.offset
    }

    protected fun addOffset(offset: Float) {
        this.offset = this.offset + offset
    }

    /**
     * Applies only for scales strictly between 0.66 and 1.4. The base offset is half the view's
     * width change: width 100 at 0.8 gives (80 − 100) / 2 = −10. With more than two processed
     * notes, the width change of the second-to-last note (side 2) or the second note (side 0) is
     * added. Side 0 negates the sum.
     */
    private fun computeOffset(view: NotationSymbolView, scale: Float, side: Int): Int {
        var offset = 0
        if (scale > 0.66f && scale < 1.4f) {
            val width = view.getWidth()
            offset = (((width * scale).roundToInt() - width) / 2)

            if (side == 2 && hasMoreThanTwo()) {
                val prevIndex = processedChildren.size - 2
                if (prevIndex >= 0) {
                    val prevWidth = processedChildren.get(prevIndex).getWidth()
                    offset += (prevWidth * scale).roundToInt() - prevWidth
                }
            } else if (side == 0 && hasMoreThanTwo() && 1 < processedChildren.size) {
                val nextWidth = processedChildren.get(1).getWidth()
                offset += (nextWidth * scale).roundToInt() - nextWidth
            }

            if (side == 0) {
                offset = -offset
            }
        }
        return offset
    }

    /**
     * The offset is applied only when more than one note is processed, so a lone note scales in
     * place.
     */
    private fun applyScale(view: NotationSymbolView, side: Int, scale: Float) {
        if (processedChildren.size > 1) {
            val offset = computeOffset(view, scale, side)
            if (offset != 0) {
                view.offsetLeftAndRight(offset)
            }
        }
        view.setScaleX(scale)
    }

    /**
     * The band narrows once a flag is set. With touchSlop 8 it is ±8 when idle, ±4 for flag 1 and
     * ±1 for flag 0, because of integer division.
     */
    private fun exceedsThreshold(current: Float, anchor: Float, flag: Int): Boolean {
        val slop = when (flag) {
            0 -> getSlop() / 6
            1 -> getSlop() / 2
            else -> getSlop()
        }
        return current < anchor - slop || current > anchor + slop
    }

    /**
     * current is the gesture scale and scale is the stored side scale. Stored 1 with gesture 0.9
     * gives 0.9, and another 0.9 gives 0.8, so shrinking accumulates down to 0.66; growth adds
     * current × 1.02 − 1 per call, up to 1.4.
     */
    private fun clampScale(current: Float, scale: Float): Float {
        var s = scale
        if (current < 1f) {
            s -= (1f - current)
            if (s < 0.66f) s = 0.66f
        } else if (current > 1f) {
            s += (current * 1.02f - 1f)
            if (s > 1.4f) s = 1.4f
        }
        return s
    }

    /**
     * Layout transitions are switched off so views scale and move without animation; onScaleEnded
     * sets them up again. A child is taken if its hit rectangle contains either span or lies
     * strictly between the two. A sole child is taken without this test.
     */
    private fun collectChildrenInRange(startSpanX: Float, startSpanY: Float) {
        container.setLayoutTransition(null)

        val childCount = container.getChildCount()
        if (childCount > 1) {
            for (i in 0 until childCount) {
                val child = container.getChildAt(i) as NotationSymbolView
                child.getHitRect(hitRect)
                if ((hitRect.left < startSpanX && hitRect.right > startSpanX) || (hitRect.left > startSpanX && hitRect.right < startSpanY) || (hitRect.left < startSpanY && hitRect.right > startSpanY)) {
                    child.applySecondaryColor()
                    processedChildren.add(child)
                }
            }
        } else if (childCount != 0 && container.getChildAt(0) is NotationSymbolView) {
            val child = container.getChildAt(0) as NotationSymbolView
            child.applySecondaryColor()
            processedChildren.add(child)
        }
    }

    protected fun setLeftFlag(flag: Int) {
        validateFlag(flag)
        leftFlag = flag
    }

    private fun updateLeftScale(scale: Float) {
        if (leftFlag == -1) return
        leftScale = clampScale(scale, leftScale)
    }

    private fun updateRightScale(scale: Float) {
        if (rightFlag == -1) return
        rightScale = clampScale(scale, rightScale)
    }

    /**
     * Uses the larger side scale, never less than 1.
     */
    protected fun applyCurrentScale(view: NotationSymbolView) {
        val scale = Math.max(leftScale, rightScale)
        val min = if (scale < 1) 1f else scale
        view.setScaleX(min)
    }

    /**
     * Caps the side scale at 1, so this can only shrink a note. Sides other than 0 and 2 do
     * nothing.
     */
    protected fun applyEdgeScale(child: NotationSymbolView, side: Int) {
        val scale = when (side) {
            0 -> leftScale
            2 -> rightScale
            else -> 1f
        }
        val adjusted = if (scale > 1) 1f else scale
        if (side == 0 || side == 2) {
            applyScale(child, side, adjusted)
        }
    }

    protected fun setPending(value: Boolean) {
        pendingRefresh = value
    }

    protected fun setRightFlag(flag: Int) {
        validateFlag(flag)
        rightFlag = flag
    }

    protected fun setLocked(value: Boolean) {
        locked = value
    }

    private fun setStartX(startX: Float) {
        anchorX = startX
    }

    private fun setStartY(startY: Float) {
        anchorY = startY
    }

    /**
     * These four tests use the full slop whatever the flags are. X moving left or Y moving right
     * means the spans widened.
     */
    protected fun isLeftOfStart(x: Float): Boolean {
        return x < anchorX - getSlop()
    }

    protected fun isRightOfStart(x: Float): Boolean {
        return x > anchorX + getSlop()
    }

    protected fun getBaseNoteValue(): Float {
        return baseNoteValue
    }

    protected fun isAboveEnd(y: Float): Boolean {
        return y > anchorY + getSlop()
    }

    protected fun isBelowEnd(y: Float): Boolean {
        return y < anchorY - getSlop()
    }

    protected fun getIndexesToRemove(): ArrayList<Int> {
        return indexesToRemove
    }

    protected fun getChildren(): ArrayList<NotationSymbolView> {
        return processedChildren
    }

    private fun validateFlag(flag: Int) {
        if (flag == 0 || flag == 1 || flag == -1) return
        Log.e(tag, "invalid flag")
    }

    protected fun getLeftFlag(): Int {
        return leftFlag
    }

    protected fun getRightFlag(): Int {
        return rightFlag
    }

    protected fun getViewGroup(): ViewGroup {
        return container
    }

    /**
     * Sets both flags to -1 and both scales to 1.
     */
    protected fun resetAll() {
        resetLeftFlag()
        resetRightFlag()
        resetLeftScale()
        resetRightScale()
    }

    protected fun resetLeftScale() {
        leftScale = 1f
    }

    protected fun resetLeftFlag() {
        leftFlag = -1
    }

    protected fun hasMoreThanTwo(): Boolean {
        return processedChildren.size > 2
    }

    protected fun resetRightScale() {
        rightScale = 1f
    }

    protected fun resetRightFlag() {
        rightFlag = -1
    }

    protected fun isLocked(): Boolean {
        return locked
    }

    /**
     * A 1 on either side dispatches onDetachRequested only when neither side is 0. Otherwise any 0
     * dispatches onAttachRequested, and with both flags at -1 nothing is dispatched.
     */
    private fun dispatchDetach(leftPast: Boolean, rightPast: Boolean) {
        if ((leftFlag != 0 && rightFlag != 0) && (leftFlag == 1 || rightFlag == 1)) {
            onDetachRequested(leftPast, rightPast)
        } else if (leftFlag == 0 || rightFlag == 0) {
            onAttachRequested(leftPast, rightPast)
        }
    }

    /**
     * Non-VISIBLE views are removed starting from the end, so the remaining indices stay valid.
     * The other notes get their colour, offset and width back before onReset and the state reset
     * run.
     */
    override fun onScaleEnded() {
        offset = 0f

        SharedLayoutTransition.setupAnimations(container)
        container.translationX = 0f

        val childCount = container.childCount
        for (i in childCount - 1 downTo 0) {
            if (container.getChildAt(i).visibility != View.VISIBLE) {
                container.removeViewAt(i)
            }
        }

        for (i in container.childCount - 1 downTo 0) {
            try {
                val child = container.getChildAt(i) as NotationSymbolView
                child.restoreTextColor()
                child.resetOffset()
                child.setScaleX(1f)
                child.requestLayout()
            } catch (e: ClassCastException) {
                // children that are not notation symbols are left as they are
            }
        }

        onReset()

        resetState()
    }

    /**
     * The anchors and baseNoteValue are kept; startGesture sets them again at the next gesture.
     */
    private fun resetState() {
        processedChildren.clear()
        indexesToRemove.clear()
        hitRect.setEmpty()
        resetAll()
        gestureStarted = false
        settled = false
    }

}
