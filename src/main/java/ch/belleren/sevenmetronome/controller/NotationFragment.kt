/*
 * Shows the current bar's main beats as a horizontal row of note symbol views and keeps that row
 * in step with the bar's beat list. buildNotes either restores views from the existing beats or,
 * when rebuilding, replaces the beat list with one plain beat per numerator count. A
 * BeatSyncListener receives each view's notation changes and the container's child changes. Clicks
 * cycle a symbol through accent, rest and note, and long clicks start a drag through the
 * DragController wired in onActivityCreated; rebuildNotes needs the container created by
 * onCreateView.
 */
package ch.belleren.sevenmetronome.controller

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.controller.detach.MainBeatDetachController
import ch.belleren.sevenmetronome.controller.drag.DragController
import ch.belleren.sevenmetronome.controller.drag.DragLayer
import ch.belleren.sevenmetronome.controller.drag.DragSource
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.model.rhythm.Beat
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.utils.SharedLayoutTransition
import ch.belleren.sevenmetronome.view.NotationDragView
import ch.belleren.sevenmetronome.view.NotationSymbolView
import ch.belleren.sevenmetronome.view.ScaleGestureHorizontalScrollView

class NotationFragment : Fragment(), View.OnClickListener, View.OnLongClickListener {
    private var notationContainer: ViewGroup? = null
    private var scrollView: ScaleGestureHorizontalScrollView? = null
    private var beatListener: BeatSyncListener? = null
    /**
     * Read once when the fragment is constructed, so a later change to App.currentBar is not seen
     * here.
     */
    private val bar: Bar? = App.currentBar
    private var numerator = 0
    private var baseNoteValue = 0f
    private var dragController: DragController? = null

    // A single remaining note may not be turned into a rest
    private fun updateRestToggles() {
        var firstBeat: NotationSymbolView? = null
        var noteCount = 0
        // Only TextView children count as symbols. The loop counts the ones that are not rests and
        // remembers the first such note.
        for (i in 0 until notationContainer!!.childCount) {
            if (notationContainer!!.getChildAt(i) is TextView) {
                if (!(notationContainer!!.getChildAt(i) as NotationSymbolView).isRestValue) {
                    if (noteCount < 1) {
                        firstBeat = notationContainer!!.getChildAt(i) as NotationSymbolView
                    }
                    noteCount++
                }
            }
        }
        // Example: three symbols with two rests leave noteCount 1, so that note is locked. Any
        // other result unlocks every symbol again, including one locked earlier.
        if (noteCount <= 1 && firstBeat != null && !firstBeat.isRestValue) {
            firstBeat.setCanToggleRest(false)
        } else {
            for (i in 0 until notationContainer!!.childCount) {
                if (notationContainer!!.getChildAt(i) is TextView) {
                    (notationContainer!!.getChildAt(i) as NotationSymbolView).setCanToggleRest(true)
                }
            }
        }
    }

    private fun createNotationView(): NotationDragView {
        return activity!!.layoutInflater.inflate(R.layout.view_notes, null) as NotationDragView
    }

    private fun fixScrollOffset() {
        val scrollV = scrollView!!
        val contain = scrollV.getChildAt(0)
        if (contain != null) {
            val contentWidth = contain.measuredWidth
            // When the viewport is wider than its content there is nothing to scroll, so the
            // offset is left alone.
            if (scrollV.width > contentWidth) {
                return
            }
            // Nudges the scroll by one pixel and then back to zero, which leaves the row at its
            // left edge.
            scrollV.scrollBy(1, 0)
            scrollV.scrollTo(0, 0)
        }
    }

    private fun loadTimeSignature() {
        baseNoteValue = bar!!.timeSignature.baseNoteValue
        numerator = bar.timeSignature.numerator
    }

    private fun startDrag(v: View): Boolean {
        // Each view passed here must implement DragSource, or the cast throws. Returning true
        // consumes the long click.
        val dragSource = v as DragSource
        dragController!!.beginDrag(v, dragSource, DragController.defaultDragFlags())
        return true
    }

    private fun buildNotes(fromScratch: Boolean) {
        var notationCount = 0
        if (fromScratch) {
            bar!!.mainBeats = ArrayList()
            beatListener = BeatSyncListener(bar.mainBeats!!, bar.timeSignature)
            notationContainer!!.layoutTransition = null
            notationContainer!!.removeAllViews()
            // Example: a numerator of 7 gives seven beats, each of length 1.
            notationCount = numerator
        } else {
            notationCount = bar!!.mainBeats!!.size
        }
        for (i in 0 until notationCount) {
            val nView = createNotationView()
            nView.setOnClickListener(this)
            nView.setOnLongClickListener(this)
            if (i == 0) {
                if (fromScratch) {
                    // Only the first view of a fresh bar takes its accent from the preference.
                    nView.setAccent(Preferences.isFirstBeatAccent)
                }
            }
            if (fromScratch) {
                nView.setNotation(baseNoteValue)
                val b = Beat()
                b.setFlag(Beat.BeatFlag.Beat)
                b.length = 1
                // Copies the view's accent, so the first beat's accent matches the preference.
                b.setAccent(nView.isAccent)
                beatListener!!.addBeat(b)
            } else {
                val beat = bar.mainBeats!![i]
                if (beat.isRest) {
                    nView.setIsRest(true)
                }
                if (beat.hasAccent()) {
                    nView.setAccent(true)
                }
                // The displayed value is length times the base note value. Example: length 2 with
                // a base of 0.25 gives 0.5.
                nView.setNotation(beat.length * baseNoteValue)
            }
            nView.setOnNotationChangeListener(beatListener)
            notationContainer!!.addView(nView)
        }
        updateRestToggles()
        // On a first build, this listener is set only after the views are added, so they are not
        // reported to it. On a rebuild, the previous listener stays registered while views are
        // removed and added.
        notationContainer!!.setOnHierarchyChangeListener(beatListener)
        SharedLayoutTransition.setupAnimations(notationContainer!!)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container must be a ScaleGestureHorizontalScrollView. Once notationContainer exists,
        // later calls return the same view without rebuilding it.
        if (scrollView == null) {
            scrollView = container as ScaleGestureHorizontalScrollView
        }
        if (notationContainer == null) {
            notationContainer = inflater.inflate(
                R.layout.fragment_group_notes, null
            ) as ViewGroup
            val detachController =
                MainBeatDetachController(
                    notationContainer!!
                )
            scrollView!!.setMergeDetachListener(detachController)
            loadTimeSignature()
            // Wraps the bar's existing beats, which must be non-null for buildNotes(false).
            beatListener = BeatSyncListener(bar!!.mainBeats!!, bar.timeSignature)
            buildNotes(false)
        }
        return notationContainer
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dragController = DragController(activity!!)
        // The drag layer is looked up in the activity and linked both ways with the controller,
        // with the scroll view as its view.
        val drag = activity!!.findViewById<View>(R.id.drag_layer) as DragLayer
        drag.dragController = dragController!!
        drag.setView(scrollView!!)
        dragController!!.setDragLayer(drag)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        fixScrollOffset()
    }

    override fun onClick(v: View) {
        val nv = v as NotationSymbolView
        // An accented note becomes a rest if allowed, otherwise it falls back to a plain note. A
        // plain note becomes accented, and a rest becomes a note again. Example: the last
        // remaining note, once accented, returns to a plain note instead of a rest.
        if (nv.isAccent) {
            if (nv.canToggleRest) {
                nv.makeRest()
            } else {
                nv.revertToNote()
            }
        } else if (!nv.isRestValue) {
            nv.makeAccent()
        } else if (nv.isRestValue) {
            nv.revertToNote()
        }
        updateRestToggles()
    }

    override fun onLongClick(v: View): Boolean {
        // Drags start only in touch mode; otherwise the long click is not consumed.
        return if (v.isInTouchMode) {
            startDrag(v)
        } else false
    }

    fun rebuildNotes() {
        // Reloads the time signature first, since the rebuilt row takes its length and note values
        // from it.
        loadTimeSignature()
        buildNotes(true)
        fixScrollOffset()
    }
}
