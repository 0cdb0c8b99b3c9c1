/*
 * Supplies the entries of the tempo_notes string array to a spinner. Each entry is shown as a
 * NotationSymbolView in the closed spinner and as a TextView in its drop-down, and a note fraction
 * can be mapped to the index of its entry.
 */
package ch.belleren.sevenmetronome.controller

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView

import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.view.NotationSymbolView

class TempoNoteAdapter internal constructor(private val context: Context) : BaseAdapter(), SpinnerAdapter {

    private val tempoNotes: Array<CharSequence> = context.resources.getTextArray(R.array.tempo_notes)

    /**
     * Matches by exact float equality: 0.375f gives 3 and 0.1875f gives 5, while any value not
     * listed, such as 0.25f, falls to 4.
     */
    fun fractionToPosition(fraction: Float) = when (fraction) {
        1f -> 0
        .75f -> 1
        .5f -> 2
        .375f -> 3
        .1875f -> 5
        0.125f -> 6
        else -> 4
    }

    override fun getCount(): Int = tempoNotes.size

    override fun getItem(position: Int): Any = tempoNotes[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.spinner_tempo_note_item, parent, false)
        (view as TextView).text = tempoNotes[position]
        return view
    }

    /**
     * Both views inflate spinner_tempo_note_item, so its root must be castable to
     * NotationSymbolView here and to TextView in getDropDownView.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            ((convertView ?: View.inflate(context, R.layout.spinner_tempo_note_item, null)) as NotationSymbolView).apply {
                text = tempoNotes[position]
            }
}
