/*
 * Collects a tempo typed on a ten-key keypad inside an AlertDialog and passes it to a
 * BpmDialogListener when OK is pressed. onCreateDialog inflates the layout, binds the display and
 * delete key, and wires the digit keys; it fetches the OK button only once the dialog is shown.
 * After each key press, onClick edits the input string and then decides again which digits and
 * whether OK may be pressed, which caps entries at three digits and 240. setListener must be
 * called before OK is pressed, because the positive click dereferences the listener with !!.
 */
package ch.belleren.sevenmetronome.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.model.rhythm.Tempo

class BpmDialogFragment : DialogFragment(), View.OnClickListener, DialogInterface.OnClickListener {

    private var bpmDisplay: TextView? = null
    private var numButtons: ArrayList<TextView>? = null
    private var deleteButton: IconView? = null
    private var okButton: Button? = null
    /**
     * Digits typed so far, never more than three, since every digit key is disabled at that
     * length; the display mirrors it, or shows the initial placeholder string when it is empty.
     */
    private var input = ""
    private var listener: BpmDialogListener? = null

    interface BpmDialogListener {
        fun onBpmConfirmed(bpm: String)
    }

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val inflater = activity?.layoutInflater
        // A null parent is passed because AlertDialog supplies the container; the !! throws when
        // the fragment has no activity.
        val v = inflater?.inflate(R.layout.dialog_bpm, null)!!

        bindViews(v)

        setupViews(v)

        val builder = AlertDialog.Builder(context!!)
            .setView(v)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)

        val dialog = builder.create()

        dialog.setOnShowListener {
            // The button exists only once the dialog is shown, and it stays disabled until a
            // tempo in range is typed.
            okButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            okButton!!.isEnabled = false
        }

        return dialog
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            // Sends the displayed text, which equals input whenever input is not empty.
            DialogInterface.BUTTON_POSITIVE -> listener!!.onBpmConfirmed(bpmDisplay!!.text.toString())
            else -> {}
        }
    }

    override fun onClick(v: View) {

        if (v == deleteButton) {

            input = input.substring(0, input.length - 1)

            if (input.isEmpty()) {
                deleteButton!!.isEnabled = false
                // Zero is disabled on empty input so that a tempo cannot start with a leading
                // zero.
                numButtons!![0].isEnabled = false
                bpmDisplay!!.text = resources.getString(R.string.bpm_dialog_initial)
            } else
                bpmDisplay!!.text = input

        } else {

            input = "$input${(v as TextView).text}"

            bpmDisplay!!.text = input

            if (!deleteButton!!.isEnabled)
                deleteButton!!.isEnabled = true
            if (!numButtons!![0].isEnabled)
                numButtons!![0].isEnabled = true
        }

        // An empty input skips both updates, so the digit keys and OK keep the state left by the
        // previous key press.
        if (input.isNotEmpty()) {
            updateOkEnabled(input.toInt())
            updateNumButtons(input.toInt())
        }

    }

    private fun initNumButtons(v: View) {

        if (numButtons == null)
            numButtons = ArrayList()

        with(numButtons!!) {
            add(v.findViewById<View>(R.id.bpm_num_0) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_1) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_2) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_3) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_4) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_5) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_6) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_7) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_8) as TextView)
            add(v.findViewById<View>(R.id.bpm_num_9) as TextView)
        }
    }

    private fun bindViews(v: View) {
        bpmDisplay = v.findViewById(R.id.bpm_dialog_view)
        deleteButton = v.findViewById(R.id.delete)
        deleteButton!!.isEnabled = false
        deleteButton!!.setOnClickListener(this)
    }

    private fun setupViews(v: View) {

        initNumButtons(v)

        for (index in numButtons!!.indices) {
            numButtons!![index].setOnClickListener(this)
        }

        numButtons!![0].isEnabled = false
    }

    private fun updateOkEnabled(input: Int) {
        if (this.input.isNotEmpty() && this.input.length <= 3) {
            // OK is enabled only while the value lies within the inclusive Tempo bounds, and it is
            // re-evaluated after every digit or deletion that leaves input non-empty.
            okButton!!.isEnabled = !(input < Tempo.TEMPO_MIN || input > Tempo.TEMPO_MAX)
        }
    }

    private fun updateNumButtons(input: Int) {
        // Gates the next digit so the value cannot pass 240: after one digit, or two digits below
        // 24, all keys are enabled; after "24" only 0 stays enabled, allowing 240; after "25" or
        // above, and at three digits, every key is disabled.
        if (this.input.length < 3) {

            if (!(this.input.isEmpty())) {

                if (this.input.length == 2 && input > maxTwoDigitPrefix) {
                    setNumButtonsEnabled(false)
                } else if (this.input.length == 2 && input == maxTwoDigitPrefix) {
                    setNumButtonsEnabled(false)
                    numButtons!![0].isEnabled = true
                } else
                    setNumButtonsEnabled(true)
            }
        } else
            setNumButtonsEnabled(false)
    }

    private fun setNumButtonsEnabled(enabled: Boolean) {
        for (button in numButtons!!)
            button.isEnabled = enabled
    }

    /**
     * Largest two-digit prefix that may still take a third digit, used by updateNumButtons.
     */
    private val maxTwoDigitPrefix: Int
        get() = 24

    fun setListener(listener: BpmDialogListener) {
        this.listener = listener
    }
}
