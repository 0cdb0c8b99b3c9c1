/*
 * Shows the current bar's subdivisions as a row of notation symbols in a scrollable container, or
 * a spinner for choosing a count when the bar has none. onCreateView inflates the container once,
 * reads the bar from App.currentBar along with its base note value and beat count, wraps the bar's
 * subdivision list in a SubPatternChanger and calls buildNotationViews, which every later change
 * goes through. Spinner selections, local broadcasts received while resumed, onBaseNoteChanged and
 * resetSubdivisions all rebuild the row; a reset replaces the bar's beats, while a plain rebuild
 * mirrors them. Taps toggle symbols between note and rest, and updateClickability then recomputes
 * which symbol is locked.
 */
package ch.belleren.sevenmetronome.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.controller.detach.MergeDetachController
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.model.rhythm.Beat
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.utils.SharedLayoutTransition
import ch.belleren.sevenmetronome.utils.SubdivisionHelper
import ch.belleren.sevenmetronome.view.NotationDragView
import ch.belleren.sevenmetronome.view.NotationSymbolView
import ch.belleren.sevenmetronome.view.ScaleGestureHorizontalScrollView

class SubdivisionFragment : Fragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Only a count of 0, which is also the default when the extra is missing, resets the bar and
     * rebuilds; any other count only updates the hint.
     */
    private val subdivisionReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val selectedItem = intent.getIntExtra(EXTRA_SUBDIVISION_SIZE, 0)
            setNotesPerBeatHint(selectedItem)
            if (selectedItem == 0) {
                subdivisionCount = 0
                buildNotationViews(true)
            }
        }
    }

    /**
     * Re-reads the count from the bar and rebuilds without resetting, so the views follow whatever
     * beats the bar now holds.
     */
    private val reinitReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            loadBeatCount()
            buildNotationViews(false)
        }
    }

    // Locks the last non-rest note so that at least one note stays playable
    private fun updateClickability() {

            // The first non-rest symbol in container order; it is the one that gets locked when it
            // is the only note.
            var firstClickableView: NotationSymbolView? = null
            var activeCount = 0

            for (i in 0 until notationContainer!!.childCount) {
                // Only TextView children are treated as notation symbols; anything else in the
                // container is skipped.
                if (notationContainer!!.getChildAt(i) !is TextView) {
                    continue
                }
                val textView = notationContainer!!.getChildAt(i) as NotationSymbolView
                if (!textView.isRestValue) {
                    if (activeCount < 1) {
                        firstClickableView = notationContainer!!.getChildAt(i) as NotationSymbolView
                    }
                    activeCount++
                }
            }

            // With at most one note, for example one note among three rests, only that note gets
            // setUnClickable(true) and the other views are not touched.
            if (activeCount <= 1) {
                if (firstClickableView != null) {
                    if (firstClickableView.isRestValue) {
                        for (i in 0 until notationContainer!!.childCount) {
                            if (notationContainer!!.getChildAt(i) !is TextView) {
                                continue
                            }
                            (notationContainer!!.getChildAt(i) as NotationSymbolView).setUnClickable(false)
                        }
                    } else {
                        firstClickableView.setUnClickable(true)
                    }
                } else {
                    // No note at all, because every symbol is a rest or the container holds no
                    // symbols: every symbol is unlocked.
                    for (i in 0 until notationContainer!!.childCount) {
                        if (notationContainer!!.getChildAt(i) !is TextView) {
                            continue
                        }
                        (notationContainer!!.getChildAt(i) as NotationSymbolView).setUnClickable(false)
                    }
                }
            } else {
                // Two or more notes: every symbol is unlocked, which also releases a note locked
                // earlier.
                for (i in 0 until notationContainer!!.childCount) {
                    if (notationContainer!!.getChildAt(i) !is TextView) {
                        continue
                    }
                    (notationContainer!!.getChildAt(i) as NotationSymbolView).setUnClickable(false)
                }
            }
    }

    private var notesPerBeatHint: TextView? = null

    /**
     * Comes from the bar's time signature; it bounds the largest subdivision and sets the notation
     * shown.
     */
    private var baseNoteValue = 0f

    /**
     * Number of notation symbols, and of beats after a reset; 0 means the spinner is shown
     * instead.
     */
    private var subdivisionCount: Int = 0

    /**
     * Inflated once in onCreateView and kept, so later rebuilds change its children in place.
     */
    private var notationContainer: ViewGroup? = null

    private var notationScrollView: ScaleGestureHorizontalScrollView? = null

    /**
     * Wraps the bar's subdivision list and is replaced whenever that list is. It serves as each
     * symbol's notation-change listener and as the container's hierarchy listener.
     */
    private var beatChangeListener: SubPatternChanger? = null

    private var viewCache: HashMap<*, *>? = null

    /**
     * Read from App.currentBar only when the container is first created.
     */
    private var bar : Bar? = null

    /**
     * Inflated without a parent; buildNotationViews adds it to the container.
     */
    private fun createNotationView(): NotationDragView {
        val layoutInflater = activity!!.layoutInflater
        val inflatedView = layoutInflater.inflate(R.layout.view_notes, null, false)
        return inflatedView as NotationDragView
    }

    /**
     * Label i stands for i subdivisions, so the spinner's position equals the chosen count; this
     * fragment handles its selections.
     */
    private fun createNoSubdivisionView(): View {
        val context : Context = this.context!!
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val inflatedView = inflater.inflate(R.layout.view_no_subdivision, null)
        val spinner = inflatedView.findViewById<View>(R.id.no_subdivision) as SubdivisionSpinner
        val items = createSubdivisionLabels(baseNoteValue)
        val adapter = SubdivisionAdapter<CharSequence?>(context, R.layout.spinner_subdivision_item, items)
        adapter.setDropDownViewResource(R.layout.spinner_subdivision_item_dropdown)
        spinner.adapter = adapter
        spinner.onItemSelectedListener = this@SubdivisionFragment
        return inflatedView
    }

    /**
     * Registered in onResume and removed in onPause, so broadcasts are only handled while the
     * fragment is resumed.
     */
    private fun registerReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.registerReceiver(subdivisionReceiver, IntentFilter(ACTION_SUBDIVISION_NUMBER_CHANGED))
        localBroadcastManager.registerReceiver(reinitReceiver, IntentFilter(ACTION_SUBDIVISION_REINITIALIZE))
    }

    /**
     * The count is the size of the bar's subdivision list; this fails if the bar or its list is
     * null.
     */
    private fun loadBeatCount() {
        this.subdivisionCount = bar!!.subdivisions!!.size
    }

    private fun loadBaseNoteValue() {
        this.baseNoteValue = bar!!.timeSignature.baseNoteValue
    }

    private fun unregisterReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.unregisterReceiver(subdivisionReceiver)
        localBroadcastManager.unregisterReceiver(reinitReceiver)
    }

    /**
     * Builds maxSubdivision + 1 labels: index 0 holds the no-subdivision text and index i the
     * plural label for i. With a maximum of 4 this gives five entries, so spinner position 3 means
     * three subdivisions.
     */
    private fun createSubdivisionLabels(baseNoteValue: Float): Array<CharSequence?> {
        val maxDivisions = SubdivisionHelper.instance.getMaxSubdivision(baseNoteValue)
        val labels = arrayOfNulls<CharSequence>(maxDivisions + 1)

        for (i in labels.indices) {
            labels[i] = if (i == 0) {
                getString(R.string.no_subdivision)
            } else {
                getSubdivisionLabel(i)
            }
        }

        return labels
    }

    private fun getSubdivisionLabel(count: Int): String {
        // The count is passed twice: once to choose the plural form and once as the format
        // argument.
        return this.resources.getQuantityString(R.plurals.subdivision_spinner_text, count, count)
    }

    private fun setNotesPerBeatHint(whichSubdivision: Int) {
        // INVISIBLE rather than GONE keeps the hint's space in the layout when there is no
        // subdivision.
        if (whichSubdivision == 0) {
            this.notesPerBeatHint!!.visibility = View.INVISIBLE
        } else {
            val subdivisionString = this.resources.getQuantityString(R.plurals.subdivision_quantity_per_beat, whichSubdivision, whichSubdivision)
            this.notesPerBeatHint!!.text = subdivisionString
            this.notesPerBeatHint!!.visibility = View.VISIBLE
        }
    }

    /**
     * Rebuilds the container for subdivisionCount. With resetBeats the bar gets a new empty list
     * and new default beats. Without it, the bar must already hold at least subdivisionCount
     * beats, since each is read by index.
     */
    private fun buildNotationViews(resetBeats: Boolean) {

        if (resetBeats) {
            // The changer is built after this assignment so that it wraps the new list, not the
            // old one.
            bar!!.subdivisions = ArrayList();

            this.beatChangeListener = SubPatternChanger(bar!!.subdivisions!!)
            // The layout transition is dropped before clearing so the old views are removed at
            // once instead of animating out. SharedLayoutTransition.setupAnimations below installs
            // them again.
            notationContainer!!.layoutTransition = null
            notationContainer!!.removeAllViews()
        }

        // Zero count: any symbols are removed and the spinner view takes their place.
        if (this.subdivisionCount == 0) {
            if (notationContainer!!.childCount > 0) {
                notationContainer!!.removeAllViews()
            }

            val noSubdivisionView = this.createNoSubdivisionView()
            notationContainer!!.addView(noSubdivisionView)
        } else {
            // Without a reset, views are reused by index only when they are this many notation
            // views. Otherwise they are built anew for the beats the bar holds, without the changer,
            // which would count them again.
            if (!resetBeats && (notationContainer!!.childCount != subdivisionCount || notationContainer!!.getChildAt(0) !is NotationSymbolView)) {
                // Detaching the hierarchy listener keeps these removals, and the additions in the
                // loop below, from reaching the changer until it is attached again at the end.
                notationContainer!!.setOnHierarchyChangeListener(null)
                notationContainer!!.layoutTransition = null
                notationContainer!!.removeAllViews()
            }

            for (i in 0 until this.subdivisionCount) {

                val beatView : NotationSymbolView
                val viewExisted : Boolean

                // Fresh views are made while the container holds fewer children than the count;
                // otherwise child i is reused. After a reset the container is empty, so for a
                // count of 3 the loop inflates and adds three views, with the child count growing
                // by one each time.
                if (notationContainer!!.childCount < this.subdivisionCount) {
                    viewExisted = false;
                    beatView = this.createNotationView()
                } else {
                    viewExisted = true
                    beatView = (notationContainer!!.getChildAt(i) as NotationSymbolView)
                }

                if (resetBeats) {

                    // A new beat is a plain, unaccented beat of length 1, handed to the changer
                    // instead of being added to the list here.
                    val newBeat = Beat()
                    newBeat.setFlag(Beat.BeatFlag.Beat)
                    newBeat.length = 1
                    newBeat.setAccent(false)

                    beatChangeListener!!.addBeat(newBeat);

                } else {

                    // Only rests are carried over to the view here.
                    val existingBeat = bar!!.subdivisions!![i]
                    if (existingBeat.isRest) {
                        beatView.setIsRest(true)
                    }
                }

                beatView.setOnClickListener(this)
                // Every symbol gets the same notation, derived from the base note value and the
                // count.
                beatView.setNotation(SubdivisionHelper.instance.applySubdivision(baseNoteValue, subdivisionCount))
                beatView.setOnNotationChangeListener(beatChangeListener)

                if (!viewExisted) {
                    notationContainer!!.addView(beatView)
                }
            }
        }

        // Listener and animations are installed only after the children are settled; the hint and
        // the lock are then brought up to date.
        notationContainer!!.setOnHierarchyChangeListener(beatChangeListener)
        SharedLayoutTransition.setupAnimations(notationContainer!!)
        setNotesPerBeatHint(this.subdivisionCount)
        updateClickability()
    }

    /**
     * Called when the base note changes. A count above the new maximum is clamped and the bar's
     * beats are reset: with a count of 6 and a new maximum of 4, the bar gets four new default
     * beats. Otherwise the views are rebuilt from the existing beats.
     */
    fun onBaseNoteChanged() {
        this.loadBaseNoteValue()
        this.loadBeatCount()
        val maxSubdivision = SubdivisionHelper.instance.getMaxSubdivision(this.baseNoteValue)
        if (this.subdivisionCount > maxSubdivision) {
            this.subdivisionCount = maxSubdivision
            this.buildNotationViews(true)
        } else {
            this.buildNotationViews(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The scroll view is looked up in the container and the hint in the container's parent, so
        // container must not be null.
        if (this.notationScrollView == null) {
            this.notationScrollView = container!!.findViewById<View>(R.id.subdivision_notes_container) as ScaleGestureHorizontalScrollView
        }

        if (this.notesPerBeatHint == null) {
            val fragmentRoot : View = container!!.parent as View
            this.notesPerBeatHint = fragmentRoot.findViewById<View>(R.id.subdivision_notes_per_beat_hint) as TextView
        }

        // Only the first call builds the container and reads the bar; later calls return the same
        // container.
        if (notationContainer == null) {
            notationContainer = inflater.inflate(R.layout.fragment_notes_subdivision, container, false) as ViewGroup
            val mergeDetachListener = MergeDetachController(notationContainer!!)
            notationScrollView!!.setMergeDetachListener(mergeDetachListener)

            bar = App.currentBar

            loadBaseNoteValue()
            loadBeatCount()

            // Created before the first build, which attaches it to every symbol and to the
            // container.
            beatChangeListener = SubPatternChanger(bar!!.subdivisions!!)

            buildNotationViews(false)
        }

        return notationContainer
    }

    /**
     * Only the view cache is cleared; the container and bar stay in their fields for the next
     * onCreateView.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.clearViewCache()
    }

    override fun onResume() {
        super.onResume()
        registerReceivers()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceivers()
    }

    /**
     * Taps on anything but a notation symbol are ignored. After a toggle the locks are recomputed,
     * so a sole remaining note stays locked.
     */
    override fun onClick(v: View) {
        if (v !is NotationSymbolView) {
            return
        }

        val notationSymbolView = v
        if (!notationSymbolView.isRestValue) {
            notationSymbolView.makeRest()
        } else {
            notationSymbolView.revertToNote()
        }

        updateClickability()
    }

    /**
     * Position 0 is the no-subdivision entry, so selecting it changes nothing. Any other position
     * becomes the count and resets the bar's beats.
     */
    override fun onItemSelected(adapterView: AdapterView<*>, view: View?, position: Int, id: Long) {
        if (position > 0) {
            this.subdivisionCount = position
            this.buildNotationViews(true)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Empties the bar's subdivisions, shows the spinner and hides the hint.
     */
    fun resetSubdivisions() {
        this.subdivisionCount = 0
        this.buildNotationViews(true)
    }

    companion object {
        /**
         * Senders must use these exact strings for the receivers' filters and the extra to match.
         */
        private const val EXTRA_SUBDIVISION_SIZE = "com.example.sevenmetronome.SUBDIVISION_SIZE_EXTRA_INT"
        private const val ACTION_SUBDIVISION_NUMBER_CHANGED = "com.example.sevenmetronome.action.SUBDIVISION_NUMBER_CHANGED"
        private const val ACTION_SUBDIVISION_REINITIALIZE = "com.example.sevenmetronome.action.SUBDIVISION_REINITIALIZE"
    }
}
