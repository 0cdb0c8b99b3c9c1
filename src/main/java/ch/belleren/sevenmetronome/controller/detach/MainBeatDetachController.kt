/*
 * Turns pinch gestures on a row of notation views into splitting and merging notes. While the
 * gesture runs, onScaleChanged sets the edge flags. Detach and attach requests only mark views: a
 * neighbour reaching NEW_VIEW_SCALE is marked dotted for a split, and a view at NOTE_SCALE is
 * marked tied for a merge. The actual changes happen at onGestureEnd. Tied edge views are hidden
 * and their value moves to a sibling, then the first dotted view gets a base-value view beside it.
 * The children list from the base class can differ from the ViewGroup: hidden views leave the list
 * but stay in the group, and setLocked blocks edits while removals commit.
 */
package ch.belleren.sevenmetronome.controller.detach

import android.content.Context
import android.graphics.Point
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.view.NotationSymbolView

class MainBeatDetachController(container: ViewGroup) : NotationLayoutController(container, "MainBeatDetachController") {

    // Pending deferred operations (run at gesture end)
    private var needsRemoval = false
    /**
     * Set by detachViews and cleared only at the end of addDetachedViews.
     */
    private var needsInsertion = false

    /**
     * getDimension returns pixels for the current density.
     */
    private val groupNotesMinWidth: Float = App.appContext.resources.getDimension(R.dimen.group_notes_min_width)
    /**
     * Read once at construction from the default display, in pixels.
     */
    private val screenWidth: Int = getScreenWidth()

    // ─── Abstract implementations ──────────────────────────────────────────

    override fun onScaleChanged(startSpanX: Float, startSpanY: Float) {
        // Flag value 0 on an edge allows merging there, and attachViews checks for it. Value 1 is
        // set only when some note is longer than the base value, which splitting needs.
        if (isRightOfStart(startSpanX) && canMergeEdge(0)) setLeftFlag(0)
        if (isBelowEnd(startSpanY) && canMergeEdge(2)) setRightFlag(0)
        if (isLeftOfStart(startSpanX) && hasNoteLongerThanBase()) setLeftFlag(1)
        if (isAboveEnd(startSpanY) && hasNoteLongerThanBase()) setRightFlag(1)
    }

    override fun onDetachRequested(left: Boolean, right: Boolean) {
        detachViews(left, right)
    }

    override fun onAttachRequested(left: Boolean, right: Boolean) {
        attachViews(left, right)
    }

    /**
     * Recomputes which views may switch between note and rest after a change to the row.
     */
    override fun onReset() {
        val vg = getViewGroup()
        val count = vg.childCount
        var candidate: NotationSymbolView? = null
        var nonRestCount = 0

        for (i in 0 until count) {
            // Every TextView child is assumed to be a NotationSymbolView. Any other TextView makes
            // the cast below throw.
            if (vg.getChildAt(i) !is TextView) continue
            val v = vg.getChildAt(i) as NotationSymbolView
            if (v.isRestValue) continue
            // Only the first non-rest view is kept as the candidate.
            if (nonRestCount < 1) candidate = v
            nonRestCount++
        }

        // A single remaining non-rest note may not become a rest, so the bar keeps at least one
        // note. With zero or several non-rest notes, every view can toggle.
        val onlyCandidate = nonRestCount <= 1 && candidate != null && !candidate.isRestValue
        if (onlyCandidate) {
            candidate!!.setCanToggleRest(false)
        } else {
            for (i in 0 until count) {
                if (vg.getChildAt(i) is TextView)
                    (vg.getChildAt(i) as NotationSymbolView).setCanToggleRest(true)
            }
        }
    }

    // ─── Detach ───────────────────────────────────────────────────────────

    fun detachViews(left: Boolean, right: Boolean) {
        // The lock is held only during commitRemovals.
        if (isLocked()) return

        var neighbor: NotationSymbolView? = null

        // With both edges pinched, the middle child is used. With only the right edge, the first
        // child longer than the base value is used; with only the left, the last one.
        if (left && right) {
            neighbor = findNeighborView(MODE_DETACH_TO_MIDDLE)
            if (neighbor != null) {
                applyCurrentScale(neighbor)
                neighbor.detachTo = NotationSymbolView.DETACH_BOTH
            }
        } else if (right && !left) {
            neighbor = findNeighborView(MODE_DETACH_TO_END)
            if (neighbor != null) {
                applyCurrentScale(neighbor)
                neighbor.detachTo = NotationSymbolView.DETACH_RIGHT
            }
        } else if (left && !right) {
            neighbor = findNeighborView(MODE_DETACH_TO_START)
            if (neighbor != null) {
                applyCurrentScale(neighbor)
                neighbor.detachTo = NotationSymbolView.DETACH_LEFT
            }
        }

        // If the neighbor is 1.4× scaled, mark it for deferred insertion
        if (neighbor != null && neighbor.scaleFactorX == NEW_VIEW_SCALE) {
            // Insertion is deferred to onGestureEnd, which looks for dotted views.
            neighbor.setDotted(true)
            needsInsertion = true
        }
    }

    // ─── Attach ───────────────────────────────────────────────────────────

    fun attachViews(left: Boolean, right: Boolean) {
        if (isLocked()) return

        val children = getChildren()
        val size = children.size

        for (i in 0 until size) {
            val v = children[i]

            // Left gesture
            if (left && getLeftFlag() == 0 && canMergeEdge(0) && size >= 2) {
                if (i == 0) applyEdgeScale(v, 0)
                if (i == 1) applyEdgeScale(v, 1)
            }

            // Right gesture
            if (right && getRightFlag() == 0 && canMergeEdge(2)) {
                if (size >= 2 && i == size - 1) applyEdgeScale(v, 2)
                // For a single child, size - 2 is -1, so no index matches.
                if (i == size - 2) applyEdgeScale(v, 3)
            }

            // Exact float equality, so a view is tied only when its scale was set to exactly
            // NOTE_SCALE.
            if (v.scaleFactorX == NOTE_SCALE) {
                v.setTied(true)
                needsRemoval = true
            }
        }
    }

    // ─── Gesture end — commit deferred ops ────────────────────────────────

    override fun onGestureEnd() {
        // Hiding runs before insertion. Hidden views stay in the ViewGroup as INVISIBLE, so
        // addDetachedViews can reuse such a slot next to a dotted view instead of inflating a new
        // one.
        if (needsRemoval) hideTiedViews()
        if (needsInsertion) addDetachedViews()
    }

    // ─── Add a view next to a 1.4× (dotted) view ──────────────────────────

    private fun addDetachedViews() {
        val children = getChildren()
        val size = children.size
        // On an early return needsInsertion stays true, so the next gesture end tries again.
        if (size < 1 || isLocked()) return

        for (i in 0 until size) {
            val view = children[i]
            val isRest = view.isRestValue
            if (!view.isDotted) continue

            val baseValue = getBaseNoteValue()
            val group = getViewGroup()

            // The dotted view is shifted down by the base value before the split. The added view
            // always starts at the base value, through configureView or createNotationView.
            if (isRest) view.shiftDownRest(baseValue) else view.shiftDown(baseValue)

            if (view.detachTo == NotationSymbolView.DETACH_RIGHT || view.detachTo == NotationSymbolView.DETACH_BOTH) {
                // A dotted last view has no right neighbour, so a new view is inflated instead.
                val existing: View? = if (view.getIndexInParent() + 1 < group.childCount)
                    group.getChildAt(view.getIndexInParent() + 1) else null

                var newView: NotationSymbolView
                // A hidden neighbour is reused as is. Group width does not grow, so the
                // translation offset is left unchanged.
                if (existing != null && existing.getVisibility() != View.VISIBLE) {
                    newView = existing as NotationSymbolView
                    configureView(isRest, newView)
                } else {
                    newView = createNotationView(
                        view.context, isRest,
                        view.getOnNotationChangeListener(),
                        view.getOnClickListener(),
                        view.getOnLongClickListener()
                    )
                    group.addView(newView, view.getIndexInParent() + 1)

                    // measuredWidth still reflects the last measure pass, before the new child.
                    // With groupNotesMinWidth of 40px, the group shifts right by 20px.
                    if (group.measuredWidth <= screenWidth) {
                        addOffset(groupNotesMinWidth * HALF_NOTE_SPACING)
                        group.setTranslationX(getOffset())
                    }
                }

                // A reused hidden view had already left the children list in commitRemovals, so it
                // is added back here as well.
                children.add(i + 1, newView)
                resetRightFlag()
                resetRightScale()

            } else if (view.detachTo == NotationSymbolView.DETACH_LEFT) {
                val existing: View? = if (view.getIndexInParent() - 1 >= 0)
                    group.getChildAt(view.getIndexInParent() - 1) else null

                var newView: NotationSymbolView
                if (existing != null && existing.getVisibility() != View.VISIBLE) {
                    newView = existing as NotationSymbolView
                    configureView(isRest, newView)
                    // Adding at i puts the new view in front of the dotted one, which moves to i +
                    // 1.
                    children.add(i, newView)
                } else {
                    newView = createNotationView(
                        view.context, isRest,
                        view.getOnNotationChangeListener(),
                        view.getOnClickListener(),
                        view.getOnLongClickListener()
                    )
                    children.add(i, newView)
                    // The children list changes first, so this index is the dotted view's position
                    // before the group changes. Inserting there places the new view in front of
                    // it.
                    group.addView(newView, view.getIndexInParent())

                    if (group.measuredWidth <= screenWidth) {
                        addOffset(groupNotesMinWidth * -HALF_NOTE_SPACING)
                    } else {
                        // A group already wider than the screen shifts left by a full minimum
                        // width, for example -40px instead of -20px.
                        addOffset(groupNotesMinWidth * -1f)
                    }
                    group.setTranslationX(getOffset())
                }

                resetLeftFlag()
                resetLeftScale()
            }

            // Clears the split markers so the same view is not split again at the next gesture
            // end.
            view.detachTo = NotationSymbolView.NONE
            view.resetTieDot()
            // Undoes the 1.4× stretch.
            view.setScaleX(1f)

            // The value after shiftDown: once the view is down to the base value, all is reset.
            if (view.getNoteOrRestValue() <= baseValue) resetAll()
            // Only the first dotted view is split per gesture end. needsInsertion is cleared
            // anyway.
            break
        }

        needsInsertion = false
    }

    /**
     * Only the rest/note kind, value, colour and visibility are reset. A reused view keeps the
     * listeners it already had.
     */
    private fun configureView(isRest: Boolean, view: NotationSymbolView) {
        view.setIsRest(isRest)
        view.setNotation(getBaseNoteValue())
        view.applySecondaryColor()
        view.setVisibility(View.VISIBLE)
    }

    // ─── Remove 0.66× views ───────────────────────────────────────────────

    private fun hideTiedViews() {
        val children = getChildren()
        val size = children.size
        // With one child or while locked, nothing is hidden and needsRemoval stays true, so the
        // next gesture end tries again.
        if (size <= 1 || isLocked()) return

        for (i in 0 until size) {
            val view = children[i]
            // Read before the tie check and passed to the sibling that takes over the value.
            val rv = view.getNoteOrRestValue()
            if (!view.isTied) continue

            var shouldHide = false

            // Only a tied view at either end is merged. Its value moves to the nearest visible
            // sibling of the same rest/note kind. Tied views in the middle are left untouched.
            if (i == 0) {
                // Find first compatible sibling to the right
                for (j in 1 until size) {
                    val sibling = children[j]
                    if (sibling.getVisibility() == View.VISIBLE &&
                        view.isRestValue == sibling.isRestValue) {

                        // For example, a tied rest at index 0 in [rest, note, rest] skips the note
                        // at index 1 and gives its value to the rest at index 2.
                        applyScale(sibling, rv)
                        resetLeftScale()
                        resetLeftFlag()
                        shouldHide = true
                        break
                    }
                }
            } else if (i == size - 1) {
                // Find first compatible sibling to the left
                for (j in size - 2 downTo 0) {
                    val sibling = children[j]
                    if (sibling.getVisibility() == View.VISIBLE &&
                        view.isRestValue == sibling.isRestValue) {

                        applyScale(sibling, rv)
                        resetRightScale()
                        resetRightFlag()
                        shouldHide = true
                        break
                    }
                }
            }

            // With no visible sibling of the same kind, the view stays tied and visible.
            if (shouldHide) hideView(view, i)
        }

        // Runs even when no index was collected, and it still clears needsRemoval.
        commitRemovals()
    }

    private fun hideView(view: NotationSymbolView, index: Int) {
        view.setVisibility(View.INVISIBLE)
        // Clearing the text keeps the slot blank until configureView sets a new value.
        view.text = ""
        view.resetOffset()
        view.setScaleX(1f)
        view.resetTieDot()
        // Only the index is recorded here. The view leaves the children list in commitRemovals but
        // stays in the ViewGroup.
        getIndexesToRemove().add(index)
    }

    /**
     * shiftUp receives the hidden view's value, so this view takes over that duration.
     */
    private fun applyScale(view: NotationSymbolView, earlierValue: Float) {
        if (view.isRestValue) view.shiftUpRest(earlierValue)
        else view.shiftUp(earlierValue)
        view.resetOffset()
        view.setScaleX(1f)
    }

    private fun commitRemovals() {
        // While locked, detachViews, attachViews and addDetachedViews all return early, so the
        // children list cannot change during the removal loop.
        setLocked(true)
        val indexes = getIndexesToRemove()
        val children = getChildren()
        // Indexes are removed from the highest down because each removal shifts the later entries
        // left. The indexes were collected in ascending order, so walking forward would remove the
        // wrong children.
        for (i in indexes.size - 1 downTo 0) {
            children.removeAt(indexes[i])
        }

        // Once two or fewer children remain and the left edge has no matching sibling, all flags
        // and per-view offsets are reset.
        if (!hasMoreThanTwo() && !canMergeEdge(0)) {
            resetAll()
            val cs = children.size
            for (i in 0 until cs) children[i].resetOffset()
        }

        // Cleared so the next commit starts from an empty index list.
        indexes.clear()
        needsRemoval = false
        setLocked(false)
    }

    /**
     * Returns null when no child is longer than the base value. MIDDLE checks only index size / 2,
     * so with four children only index 2 counts.
     */
    private fun findNeighborView(direction: Int): NotationSymbolView? {
        val children = getChildren()
        val size = children.size
        val baseValue = getBaseNoteValue()

        when (direction) {
            MODE_DETACH_TO_START -> {
                var i = size - 1
                while (i >= 0) {
                    // Searching from the end returns the last view longer than the base value.
                    // MODE_DETACH_TO_END below returns the first one.
                    if (children[i].getNoteOrRestValue() > baseValue) return children[i]
                    i--
                }
            }
            MODE_DETACH_TO_END -> {
                for (i in 0 until size) {
                    if (children[i].getNoteOrRestValue() > baseValue) return children[i]
                }
            }
            MODE_DETACH_TO_MIDDLE -> {
                if (size > 0 && children[size / 2].getNoteOrRestValue() > baseValue) return children[size / 2]
            }
        }
        return null
    }

    /**
     * Keeps looping after a match, but the result is the same: true if any child exceeds the base
     * value.
     */
    fun hasNoteLongerThanBase(): Boolean {
        val children = getChildren()
        val size = children.size
        var result = false
        for (i in 0 until size) {
            if (children[i].getNoteOrRestValue() > getBaseNoteValue()) result = true
        }
        return result
    }

    // ─── Validation ───────────────────────────────────────────────────────

    fun canMergeEdge(leftOrRight: Int): Boolean {
        // Any value other than 0 falls through to the right-edge check below.
        if (leftOrRight != 0 && leftOrRight != 2) {
            Log.e(LOG_TAG, "leftOrRight parameter: $leftOrRight is not valid")
        }

        val children = getChildren()
        val size = children.size
        val canCompareToLeft = size >= 2
        var result = false

        // Example: in [note, rest, note] the left edge matches the note at index 2 if it is
        // visible, so the result is true.
        if (leftOrRight == 0 && canCompareToLeft) {
            val leftEdge = children[0]
            for (i in 1 until size) {
                val sibling = children[i]
                if (leftEdge.isRestValue == sibling.isRestValue &&
                    sibling.getVisibility() == View.VISIBLE) {
                    result = true; break
                }
            }
        } else {
            if (canCompareToLeft) {
                val rightEdge = children[size - 1]
                for (i in size - 2 downTo 0) {
                    val sibling = children[i]
                    if (rightEdge.isRestValue == sibling.isRestValue &&
                        sibling.getVisibility() == View.VISIBLE) {
                        result = true; break
                    }
                }
            }
        }

        // Fewer than two children cannot be compared, so the controller is marked pending instead.
        if (!result && !canCompareToLeft) setPending(true)
        return result
    }

    // ─── Helpers ──────────────────────────────────────────────────────────

    private fun getScreenWidth(): Int {
        val display = (App.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay()
        val point = Point()
        display.getSize(point)
        // Only the width is used, compared with group.measuredWidth in addDetachedViews.
        return point.x
    }

    private fun createNotationView(
        context: Context,
        isRest: Boolean,
        changeListener: NotationSymbolView.OnNotationChangeListener?,
        clickListener: View.OnClickListener?,
        longClickListener: View.OnLongClickListener?
    ): NotationSymbolView {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With a null root, layout params come from addView rather than from the inflated layout's
        // root.
        val view = inflater.inflate(R.layout.view_notes, null) as NotationSymbolView
        view.setIsRest(isRest)
        view.setOnNotationChangeListener(changeListener)
        view.setNotation(getBaseNoteValue())
        // Null listeners are skipped, so the inflated view keeps its own defaults.
        if (clickListener != null) view.setOnClickListener(clickListener)
        if (longClickListener != null) view.setOnLongClickListener(longClickListener)
        view.applySecondaryColor()
        return view
    }

    companion object {
        private const val LOG_TAG = "MainBeatDetachController"

        /**
         * Direction ids for findNeighborView.
         */
        private const val MODE_DETACH_TO_END = 0
        private const val MODE_DETACH_TO_START = 1
        private const val MODE_DETACH_TO_MIDDLE = 2

        /**
         * Both are compared with == against scaleFactorX, so a view counts only if its scale was
         * set to exactly these values.
         */
        private const val NEW_VIEW_SCALE = 1.4f
        private const val NOTE_SCALE = 0.66f
        /**
         * Multiplied by groupNotesMinWidth to get the translation step when a view is added.
         */
        private const val HALF_NOTE_SPACING = 0.5f
    }
}
