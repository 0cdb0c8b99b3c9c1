/*
 * Turns a horizontal pinch, reported through the base controller, into subdivision changes for one
 * beat of notes. Spreading an edge past the threshold widens one note; once it reaches the 1.4
 * cap, a note is added beside it. Pinching an edge shrinks the edge note; once it reaches the 0.66
 * floor, a note is hidden and dropped. For each step the base class calls onScaleChanged to set
 * side flags, then onDetachRequested or onAttachRequested to scale and mark notes, then
 * onGestureEnd, which acts on the needsAttach or needsRemoval flag set earlier. After each change,
 * every visible note gets a notation derived from the base note value and the visible count, and
 * the new count is broadcast locally.
 */
package ch.belleren.sevenmetronome.controller.detach

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.utils.SubdivisionHelper
import ch.belleren.sevenmetronome.view.NotationSymbolView

class MergeDetachController(
    viewGroup: ViewGroup
) : NotationLayoutController(viewGroup, "SMergeDetachCtr") {

    /**
     * Set by attachViews when a note reaches the 0.66 floor; onGestureEnd then hides a note, and
     * removeMarked clears the flag.
     */
    private var needsRemoval = false

    /**
     * Set by prepareDetach when the widened note reaches exactly 1.4; onGestureEnd then adds a
     * neighbour, and attachNeighbour clears the flag.
     */
    private var needsAttach = false

    /**
     * Counts only VISIBLE views, so notes hidden by hideChild (INVISIBLE until onScaleEnded
     * removes them) are left out of the subdivision count.
     */
    private fun countVisibleChildren(group: ViewGroup): Int {
        var count = 0
        for (i in group.childCount - 1 downTo 0) {
            if (group.getChildAt(i).visibility == View.VISIBLE)
                count++
        }
        return count
    }

    /**
     * Used by attachNeighbour. The notation is computed before the new view is added to the group,
     * which is why callers refresh all notations after inserting it.
     */
    private fun createNotationView(
        context: Context,
        l: NotationSymbolView.OnNotationChangeListener?,
        listener: View.OnClickListener?
    ): NotationSymbolView {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater
            .inflate(R.layout.view_notes, null) as NotationSymbolView
        view.setOnNotationChangeListener(l)
        val subdivision =
            SubdivisionHelper.instance.applySubdivision(getBaseNoteValue(), countVisibleChildren(getViewGroup()))
        view.setNotation(subdivision)
        if (listener != null) view.setOnClickListener(listener)
        view.applySecondaryColor()
        return view
    }

    /**
     * Brings back a hidden neighbour instead of inflating a new view: it clears the rest state,
     * sets the notation for the current count and makes the view visible.
     */
    private fun resetChild(view: NotationSymbolView) {
        view.setIsRest(false)
        view.setNotation(
            SubdivisionHelper.instance.applySubdivision(
                getBaseNoteValue(),
                countVisibleChildren(getViewGroup())
            )
        )
        view.applySecondaryColor()
        view.visibility = View.VISIBLE
    }

    /**
     * Hides the view rather than removing it, so group indices stay stable during the gesture. It
     * also records the processed-list position for removeMarked.
     */
    private fun hideChild(child: NotationSymbolView, position: Int) {
        child.visibility = View.INVISIBLE
        child.setText("")
        child.resetOffset()
        child.setScaleX(1f)
        child.resetTieDot()
        getIndexesToRemove().add(position)
    }

    /**
     * Direction 0 gives the first processed note, 1 the last, and 2 the middle one (size / 2, so
     * index 1 of 3 and index 2 of 4). With no processed notes and exactly one view in the group,
     * the group is rebuilt as one base note and null is returned.
     */
    private fun findChild(direction: Int): NotationSymbolView? {
        val children = getChildren()
        val size = children.size
        var child: NotationSymbolView? = null
        if (size > 0) {
            when (direction) {
                0 -> child = children[0]
                1 -> child = children[size - 1]

                2 -> return children[size / 2]
            }
        } else if (getViewGroup().childCount == 1) {
            resetToSingle()
        }
        return child
    }

    /**
     * Sent through LocalBroadcastManager on the app context, so only receivers in this process get
     * the new count.
     */
    private fun broadcastSubdivision(size: Int) {
        val intent = Intent("com.example.sevenmetronome.action.SUBDIVISION_NUMBER_CHANGED")
        intent.putExtra("com.example.sevenmetronome.SUBDIVISION_SIZE_EXTRA_INT", size)
        LocalBroadcastManager
            .getInstance(App.appContext)
            .sendBroadcast(intent)
    }

    /**
     * Counterpart of lockLastVisibleChild: once more than one visible non-rest note exists, the
     * last note found marked unclickable is made clickable again.
     */
    private fun updateClickable() {
        val group = getViewGroup()
        val childCount = group.childCount
        var unclickableChild: NotationSymbolView? = null
        var c: NotationSymbolView? = null
        var visibleCount = 0
        for (i in 0 until childCount) {
            if (group.getChildAt(i) is TextView) {
                c = group.getChildAt(i) as NotationSymbolView
            }
            if (c != null && c.visibility == View.VISIBLE && !c.isRestValue) {
                visibleCount++
            }
            if (c != null && c.isUnclickable) {
                unclickableChild = group.getChildAt(i) as NotationSymbolView
            }
        }
        if (visibleCount > 1 && unclickableChild != null) {
            unclickableChild.setUnClickable(false)
        }
    }

    /**
     * X right of its anchor or Y left of its anchor means that edge moved inward, which sets the
     * flag to 0 (only if notes were collected). X left or Y right means it moved outward, which
     * sets 1, but only while the visible count is below the maximum subdivision.
     */
    override fun onScaleChanged(startSpanX: Float, startSpanY: Float) {
        if (isRightOfStart(startSpanX)) {
            if (hasProcessedChildren(0)) {
                setLeftFlag(0)
            }
        }
        if (isBelowEnd(startSpanY)) {
            if (hasProcessedChildren(2)) {
                setRightFlag(0)
            }
        }

        if (isLeftOfStart(startSpanX)) {
            if (needsMoreChildren()) {
                setLeftFlag(1)
            }
        }
        if (isAboveEnd(startSpanY)) {
            if (needsMoreChildren()) {
                setRightFlag(1)
            }
        }
    }

    /**
     * Reached from dispatchDetach when a side flag is 1 and neither flag is 0.
     */
    override fun onDetachRequested(leftPast: Boolean, rightPast: Boolean) {
        prepareDetach(leftPast, rightPast)
    }

    /**
     * Reached from dispatchDetach when either side flag is 0.
     */
    override fun onAttachRequested(leftPast: Boolean, rightPast: Boolean) {
        attachViews(leftPast, rightPast)
    }

    /**
     * Runs from onScaleEnded before the base state is cleared, so a single remaining note stays
     * unclickable after the gesture.
     */
    override fun onReset() {
        lockLastVisibleChild()
    }

    fun prepareDetach(
        leftPast: Boolean,
        rightPast: Boolean
    ) {
        // Returns early while removeMarked is editing the lists.
        if (isLocked()) return

        var view: NotationSymbolView? = null
        // Both edges past their thresholds widen the middle note. Only the right edge widens the
        // first note, marked DETACH_RIGHT; only the left edge widens the last note, marked
        // DETACH_LEFT.
        if (leftPast && rightPast) {
            view = findChild(2)
            if (view != null) {
                // applyCurrentScale takes the larger side scale with a floor of 1, so this step
                // can only widen the note.
                applyCurrentScale(view)
                view.detachTo = NotationSymbolView.DETACH_BOTH
            }
        } else if (rightPast && !leftPast) {
            view = findChild(0)
            if (view != null) {
                applyCurrentScale(view)
                view.detachTo = NotationSymbolView.DETACH_RIGHT
            }
        } else if (leftPast && !rightPast) {
            view = findChild(1)
            if (view != null) {
                applyCurrentScale(view)
                view.detachTo = NotationSymbolView.DETACH_LEFT
            }

        }
        if (view != null) {
            // The exact comparison matches because clampScale caps at exactly 1.4f. For example, a
            // stored 1.38 plus a step at gesture scale 1.05 (1.05 × 1.02 − 1 = 0.071) gives 1.451,
            // which is clamped to 1.4 and marks the note.
            if (view.scaleFactorX == 1.4f) {
                view.setDotted(true)
                needsAttach = true
            }
        }
    }

    /**
     * The argument only triggers a log entry; the result is whether any notes were collected. When
     * none were, the pending flag makes the next onScale re-anchor both spans.
     */
    fun hasProcessedChildren(leftOrRight: Int): Boolean {
        if (leftOrRight != 0 && leftOrRight != 2) {
            Log.e(
                "SMergeDetachCtr", "leftOrRight parameter: $leftOrRight is not valid"
            )
        }
        val validated = getChildren().isNotEmpty()
        if (!validated) {
            setPending(true)
        }
        return validated
    }

    fun attachViews(
        leftPast: Boolean,
        rightPast: Boolean
    ) {
        if (isLocked()) return

        // Only the first note gets the left scale and only the last note the right scale.
        // applyEdgeScale caps each at 1, so here notes can only shrink.
        val children = getChildren()
        val last = children.size - 1

        for (i in children.indices) {
            val child = children[i]
            if (leftPast && getLeftFlag() == 0 && hasProcessedChildren(0)) {
                if (i == 0) {
                    applyEdgeScale(child, 0)
                }
            }
            if (rightPast && getRightFlag() == 0 && hasProcessedChildren(2)) {
                if (i == last) {
                    applyEdgeScale(child, 2)
                }
            }
            // 0.66f is exactly the clampScale floor, so a fully shrunk note is tied, the last
            // visible note is locked, and onGestureEnd will hide a note.
            if (child.scaleFactorX == 0.66f) {
                child.setTied(true)
                lockLastVisibleChild()
                needsRemoval = true
            }
        }
    }

    /**
     * The base class calls this after every onScale step, so notes are added or hidden while the
     * pinch is still going on.
     */
    override fun onGestureEnd() {
        if (needsRemoval) {
            hideTiedChild()
        }
        if (needsAttach) {
            attachNeighbour()
        }
    }

    /**
     * Remembers the last visible non-rest note. If at most one such note exists, it is made
     * unclickable.
     */
    fun lockLastVisibleChild() {
        val group = getViewGroup()
        var visibleChildCount = 0
        var lastVisible: NotationSymbolView? = null
        var child: NotationSymbolView? = null
        for (i in 0 until group.childCount) {
            if (group.getChildAt(i) is TextView) {
                child = group.getChildAt(i) as NotationSymbolView
            }
            if (child != null && child.visibility == View.VISIBLE && !child.isRestValue) {
                lastVisible = group.getChildAt(i) as NotationSymbolView
                visibleChildCount++
            }
        }
        if (visibleChildCount <= 1 && lastVisible != null) {
            lastVisible.setUnClickable(true)
        }
    }

    /**
     * Acts on the first dotted note only, then stops. A DETACH_RIGHT note gets a neighbour at the
     * next group index, and a DETACH_LEFT note gets one at its own index, in front of it. Any
     * other detachTo value only has its state cleared and notations refreshed.
     */
    private fun attachNeighbour() {
        val children = getChildren()
        if (isLocked()) return

        for (i in children.indices) {
            val child = children[i]
            if (!child.isDotted) {
                continue
            }
            val group = getViewGroup()
            if (child.detachTo == NotationSymbolView.DETACH_RIGHT) {
                val index = child.getIndexInParent() + 1
                // An invisible view right after the note was hidden earlier in this gesture, so it
                // is reused; otherwise a new view is inserted.
                if (index < group.childCount && group.getChildAt(index).visibility != View.VISIBLE) {
                    val rightChild = group.getChildAt(index) as NotationSymbolView
                    resetChild(rightChild)
                    children.add(i + 1, rightChild)
                } else {
                    val newSub =
                        createNotationView(
                            child.context,
                            child.getOnNotationChangeListener(), child.getOnClickListener()
                        )
                    group.addView(newSub, child.getIndexInParent() + 1)
                    children.add(i + 1, newSub)
                }
                // Resetting this side makes the next widening start again from scale 1 and from
                // the full slop threshold.
                resetRightFlag()
                resetRightScale()
            } else if (child.detachTo == NotationSymbolView.DETACH_LEFT) {
                val index = child.getIndexInParent() - 1
                // Mirror of the right case: a new view is inserted when there is no left neighbour
                // or that neighbour is visible; otherwise the hidden one is reused.
                if (index < 0 || group.getChildAt(index).visibility == View.VISIBLE) {
                    val newSub =
                        createNotationView(
                            child.context,
                            child.getOnNotationChangeListener(), child.getOnClickListener()
                        )

                    children.add(i, newSub)
                    group.addView(newSub, child.getIndexInParent())
                } else {
                    val leftChild = group.getChildAt(index) as NotationSymbolView
                    resetChild(leftChild)
                    children.add(i, leftChild)
                }
                resetLeftFlag()
                resetLeftScale()
            }
            child.detachTo = NotationSymbolView.NONE
            child.resetTieDot()
            child.setScaleX(1f)
            refreshNotations()
            updateClickable()
            // At the maximum subdivision, all flags and scales are reset so no further widening
            // follows.
            if (!needsMoreChildren()) {
                resetAll()
            }
            break
        }
        needsAttach = false
    }

    /**
     * Acts on the first tied note only. If that note is locked and at an edge, it is restored to
     * full width and its inner neighbour is hidden instead. A locked note that is the only
     * processed one while other notes are visible is left alone. removeMarked runs after the loop
     * in every case that passes the lock check.
     */
    private fun hideTiedChild() {
        val children = getChildren()
        val count = children.size
        if (isLocked()) return

        for (i in children.indices) {
            val child = children[i]
            if (!child.isTied) continue
            if (child.isUnclickable && count == 1 && countVisibleChildren(getViewGroup()) > 1) break

            if (i == 0) {
                resetLeftScale()
                resetLeftFlag()
                if (child.isUnclickable && count > 1) {
                    child.resetTieDot()
                    child.resetOffset()
                    child.setScaleX(1f)
                    val nextIndex = i + 1
                    val nextChild: NotationSymbolView = children[nextIndex]
                    hideChild(nextChild, nextIndex)
                    break
                }
            } else if (i == count - 1 && count > 1) {
                resetRightScale()
                resetRightFlag()
                if (child.isUnclickable) {
                    child.resetTieDot()
                    child.resetOffset()
                    child.setScaleX(1f)
                    val prevChild: NotationSymbolView = children[count - 2]
                    hideChild(prevChild, i - 1)
                    break
                }
            }
            // A tied middle note, or a tied edge note that is not locked, is hidden itself.
            hideChild(child, i)
            break
        }
        removeMarked()
    }

    private fun removeMarked() {
        // Locking makes onScale and the attach/detach paths return early while the lists change.
        setLocked(true)
        val indexes = getIndexesToRemove()
        val children = getChildren()
        // Walks the recorded positions backwards, so with ascending positions an earlier removal
        // cannot shift a later one.
        for (i in indexes.size - 1 downTo 0) {
            children.removeAt(indexes[i])
        }
        refreshNotations()
        indexes.clear()
        needsRemoval = false
        setLocked(false)
    }

    /**
     * Rebuilds the group as a single base note. It then broadcasts a count of 1, followed by the
     * reinitialize action.
     */
    private fun resetToSingle() {
        val inflater = getViewGroup().context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val single = inflater.inflate(R.layout.view_notes, null) as NotationSymbolView
        single.setNotation(getBaseNoteValue())
        single.applySecondaryColor()
        getViewGroup().removeAllViews()
        getViewGroup().addView(single)
        getChildren().add(single)
        broadcastSubdivision(1)
        val reinit = Intent("com.example.sevenmetronome.action.SUBDIVISION_REINITIALIZE")
        LocalBroadcastManager
            .getInstance(App.appContext)
            .sendBroadcast(reinit)
    }

    /**
     * Every visible note gets the same notation, derived once from the base value and the visible
     * count. That count is broadcast afterwards.
     */
    private fun refreshNotations() {
        val group = getViewGroup()
        val childCount = group.childCount
        val count = countVisibleChildren(group)
        val baseNoteValue = getBaseNoteValue()
        for (i in childCount - 1 downTo 0) {
            val child = group.getChildAt(i) as NotationSymbolView
            if (child.visibility == View.VISIBLE) {
                val notationValue =
                    SubdivisionHelper.instance.applySubdivision(baseNoteValue, count)
                child.setNotation(notationValue)
            }
        }
        broadcastSubdivision(count)
    }

    /**
     * Limits adding notes: true only while the visible count is below SubdivisionHelper's maximum
     * for the current base note value.
     */
    fun needsMoreChildren(): Boolean {
        val maxSubdivision = SubdivisionHelper.instance.getMaxSubdivision(getBaseNoteValue())
        return countVisibleChildren(getViewGroup()) < maxSubdivision
    }
}
