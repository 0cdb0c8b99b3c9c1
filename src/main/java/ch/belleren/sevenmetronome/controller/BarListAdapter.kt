/*
 * Shows saved bars in a RecyclerView, one card per bar, and turns each card's menu choices and
 * taps into calls on an optional BarActionListener. submitList fills or replaces the adapter's own
 * copy of the list: the first time it reports a full insert, and on later calls it dispatches a
 * DiffUtil result. getItemCount and onBindViewHolder read that same copy. Binding writes a bar's
 * time signature, tempo marking, reference note, BPM, and main-beat and subdivision rows as
 * notation-font text built by beatsToText and trimAndPad.
 */
package ch.belleren.sevenmetronome.controller

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.notation.BachNotation
import app.notation.AccentedBachNotation
import app.notation.RestSymbols
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.model.rhythm.Beat
import ch.belleren.sevenmetronome.utils.BeatIconRenderer
import ch.belleren.sevenmetronome.utils.SubdivisionHelper
import ch.belleren.sevenmetronome.view.NotationSymbolView
import ch.belleren.sevenmetronome.view.TimeSignatureView
import java.util.Locale

class BarListAdapter(
    private val listener: BarActionListener?
) : RecyclerView.Adapter<BarListAdapter.BarViewHolder>() {

    /**
     * Callbacks for the four toolbar menu actions; onLoad is also fired by a tap on the whole
     * card, and onRename receives only the current name and id rather than the bar.
     */
    interface BarActionListener {
        fun onLoad(bar: Bar)
        fun onRename(currentName: String, barId: Int)
        fun onDuplicate(bar: Bar)
        fun onDelete(bar: Bar)
    }

    /**
     * Null until the first submitList call, which lets submitList tell the first load from later
     * updates; getItemCount reports 0 while it is null.
     */
    private var bars: ArrayList<Bar>? = null

    /**
     * Looks up each card's child views once per inflated layout, so binding a recycled holder
     * needs no further lookups.
     */
    class BarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById<View>(R.id.bar_item_icon) as ImageView
        val timeSignature: TimeSignatureView = view.findViewById<View>(R.id.bar_item_time_signature_view) as TimeSignatureView
        val toolbar: Toolbar = view.findViewById<View>(R.id.bar_item_toolbar) as Toolbar
        val tempoMarking: TextView = view.findViewById<View>(R.id.bar_item_tempo_marking) as TextView
        val referenceNote: NotationSymbolView = view.findViewById<View>(R.id.bar_item_reference_note) as NotationSymbolView
        val bpm: TextView = view.findViewById<View>(R.id.bar_item_bpm) as TextView
        val mainBeatNotes: NotationSymbolView = view.findViewById<View>(R.id.bar_item_main_beat_notes) as NotationSymbolView
        val subdivNotes: NotationSymbolView = view.findViewById<View>(R.id.bar_item_subdiv_notes) as NotationSymbolView
        val subdivisionWrapper: View = view.findViewById<View>(R.id.bar_item_subdivision_wrapper)!!
        val root: View = view.findViewById<View>(R.id.bar_item_root)!!
    }

    /**
     * Drops leading and trailing characters at or below a space, then appends exactly one space,
     * so symbols joined by beatsToText get a single gap whatever padding the converter returns.
     */
    private fun trimAndPad(sequence: CharSequence): String {
        val sb = StringBuilder()
        val text: String = sequence.toString()
        val trimmed = text.trim { it <= ' ' }
        sb.append(trimmed)
        sb.append(" ")
        return sb.toString()
    }

    /**
     * Each beat's length is scaled by baseNoteLength, so a beat of length 2 with base 0.25 is
     * looked up as 0.5, and is written as an accented note, a plain note or a rest depending on
     * isBeat and hasAccent.
     */
    private fun beatsToText(beats: ArrayList<Beat>, baseNoteLength: Float): String {
        var text = ""
        beats.forEach {
            val note = it.length * baseNoteLength
            text += if (it.isBeat) {
                if (it.hasAccent()) {
                    trimAndPad(AccentedBachNotation.converter.notationOf(note)!!)
                } else {
                    trimAndPad(BachNotation.converter.notationOf(note))
                }

            } else {
                trimAndPad(RestSymbols.converter.notationOf(note)!!)
            }
        }
        return text
    }

    /**
     * The click listener is reassigned on every bind so that it refers to the bar now shown in a
     * recycled holder.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun bindToolbar(holder: BarViewHolder, bar: Bar) {
        val toolbar = holder.toolbar
        toolbar.title = bar.name

        // Recycled holders keep their inflated menu, so inflating again would add a second set of
        // items.
        if (toolbar.menu.size() == 0) {
            toolbar.inflateMenu(R.menu.bar_item_menu)
        }

        toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.bar_action_load -> {
                    listener?.onLoad(bar)
                    return@OnMenuItemClickListener true
                }
                R.id.bar_action_rename -> {
                    listener?.onRename(bar.name!!, bar.id)
                    return@OnMenuItemClickListener true
                }
                R.id.bar_action_duplicate -> {
                    listener?.onDuplicate(bar)
                    return@OnMenuItemClickListener true
                }
                R.id.bar_action_delete -> {
                    listener?.onDelete(bar)
                    return@OnMenuItemClickListener true
                }
            }
            // Menu ids not matched above are reported as unhandled.
            false
        })

        // Pass touches on the toolbar on to the parent view as well
        toolbar.setOnTouchListener { v, event ->
            (v.parent as View).onTouchEvent(event)
            // Returning false leaves the event unconsumed, so the toolbar still handles it itself.
            false
        }
    }

    /**
     * Requires submitList to have run first, since bars is read with !!.
     */
    override fun onBindViewHolder(holder: BarViewHolder, position: Int) {
        val bar = this.bars!![position]

        bindToolbar(holder, bar)

        // A tap anywhere on the card loads the bar, the same as the Load menu item.
        holder.root.setOnClickListener { listener?.onLoad(bar) }

        holder.icon.setImageBitmap(BeatIconRenderer.getInstance().render(bar.mainBeats, bar.timeSignature.numerator.toFloat()))

        val timeSignatureString = bar.timeSignature.bachFontsString
        holder.timeSignature.text = timeSignatureString


        val tempoMarking = bar.tempo.getTempoMarking(bar.timeSignature)
        // Uppercases only the first character with the default locale, so "allegro" becomes
        // "Allegro".
        val tempoMarkingString = tempoMarking.substring(0,1).uppercase(Locale.getDefault()) + tempoMarking.substring(1)
        holder.tempoMarking.text = tempoMarkingString

        val referenceNote = bar.tempo.referenceNote
        val refNoteSymbol = BachNotation.converter.notationOf(referenceNote)
        holder.referenceNote.text = refNoteSymbol.trim { it <= ' ' }.toString()

        val bpm = bar.tempo.bpm
        // The row reads as the reference note symbol followed by " = 120" for 120 BPM.
        val bpmString = " = " + bpm
        holder.bpm.text = bpmString

        val mainBeats = bar.mainBeats!!
        val mainBeatNotesString = beatsToText(mainBeats, bar.timeSignature.baseNoteValue)
        holder.mainBeatNotes.text = mainBeatNotesString

        val subdivisions = bar.subdivisions!!

        // An empty subdivision list hides the whole subdivision row; the else branch makes it
        // visible again, since a recycled holder may have been hidden for an earlier bar.
        if (subdivisions.isEmpty()) {
            holder.subdivisionWrapper.visibility = View.GONE
        } else {
            holder.subdivisionWrapper.visibility = View.VISIBLE
            val subdivisionSize = bar.subdivisions!!.size
            // Subdivision symbols are scaled by a length derived from the base note value and the
            // subdivision count, not by the base note value itself as the main beats are.
            val subdivisionLength = SubdivisionHelper.instance.applySubdivision(bar.timeSignature.baseNoteValue, subdivisionSize)
            val subdivisionString = beatsToText(bar.subdivisions!!, subdivisionLength)
            holder.subdivNotes.text = subdivisionString
        }
    }

    /**
     * Later calls match items by id and treat contents as equal when isSameAs, name and id all
     * agree.
     */
    fun submitList(barList: List<Bar>) {
        if (this.bars == null) {
            // Copying keeps later changes to the caller's list out of the adapter's data.
            this.bars = ArrayList(barList)
            notifyItemRangeInserted(0, barList.size)
        } else {
            val result = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
                override fun getOldListSize(): Int {
                    return this@BarListAdapter.bars!!.size
                }

                override fun getNewListSize(): Int {
                    return barList.size
                }

                override fun areItemsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                    return bars!![oldPosition].id == barList[newPosition].id
                }

                override fun areContentsTheSame(oldPosition: Int, newPosition: Int): Boolean {
                    return barList[newPosition].isSameAs(bars!![oldPosition]) && barList[newPosition].name === bars!![oldPosition].name && barList[newPosition].id == bars!![oldPosition].id
                }
            })
            // The new list is stored before dispatching, so the adapter already reports the new
            // size and items while the RecyclerView applies the inserts, moves and removals.
            this.bars = ArrayList(barList)
            result.dispatchUpdatesTo(this)
        }
    }

    override fun getItemCount(): Int {
        return if (this.bars == null) 0 else this.bars!!.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarViewHolder {
        // attachToRoot is false because the RecyclerView adds the item view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bar_list, parent, false)

        return BarViewHolder(view)
    }
}
