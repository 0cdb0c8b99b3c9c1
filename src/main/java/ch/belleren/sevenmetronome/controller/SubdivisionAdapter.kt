/*
 * Supplies a spinner's rows from an array of labels. It inflates one fixed layout for the closed
 * spinner and another for the drop-down list, and reuses any recycled TextView passed in.
 */
package ch.belleren.sevenmetronome.controller

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.SpinnerAdapter
import android.widget.TextView
import ch.belleren.sevenmetronome.R

class SubdivisionAdapter<T>(private val mCtx: Context, resource: Int, options: Array<T>) : ArrayAdapter<T>(mCtx, resource, options), SpinnerAdapter {

    /**
     * Labels are read from this array by position, not through getItem.
     */
    private val items: Array<CharSequence> = options as Array<CharSequence>

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // A recycled view is reused as is, with only its text replaced; it must be a TextView or
        // the cast fails.
        var textView = convertView as TextView?
        if (textView == null) {
            textView = View.inflate(this.mCtx, R.layout.spinner_subdivision_item_dropdown, null) as TextView
        }
        textView.text = items[position]
        return textView

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var textView = convertView as TextView?
        if (textView == null) {
            textView = View.inflate(this.mCtx, R.layout.spinner_subdivision_item, null) as TextView
        }
        textView.text = items[position]
        return textView
    }
}
