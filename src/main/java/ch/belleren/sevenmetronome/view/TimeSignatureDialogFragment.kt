/*
 * Shows a dialog with two NumberPickers that edit a time signature shown as two characters in a
 * TimeSignatureView. onAttach copies the "time_sig_value" argument into a companion field shared
 * by every instance. setupPickers seeds both pickers from its first and second characters. Each
 * picker change rewrites one character of the view through onValueChange. Pressing OK passes the
 * view's text to the listener given to setListener, which must be called before then.
 */
package ch.belleren.sevenmetronome.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Resources
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.widget.NumberPicker
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature.companion as TimeSignature

/**
 * The fragment is its own picker listener and button listener, so onValueChange and onClick must
 * tell the pickers and buttons apart.
 */
class TimeSignatureDialogFragment : DialogFragment(),
    NumberPicker.OnValueChangeListener,
    DialogInterface.OnClickListener {

    companion object {
        // TODO: find better way to pass the time signature value to the dialog
        private var timeSigValue: CharSequence? = null
    }

    private var timeSigView: TimeSignatureView? = null
    private var numeratorPicker: NumberPicker? = null
    private var denominatorPicker: NumberPicker? = null

    private var listener: OnTimeSignatureSetListener? = null

    /**
     * Picker index to denominator: index 0 is "1" and index 4 is "16"; the picker shows these
     * strings instead of raw indices.
     */
    private val denominators: Array<String> = arrayOf("1", "2", "4", "8", "16")

    /**
     * Collaborators must implement this interface to be notified when the
     * user sets the time signature.
     */
    interface OnTimeSignatureSetListener {
        /**
         * Called when the user confirms the new time signature.
         * @param timeSignature the formatted time signature
         */
        fun onTimeSignatureSelected(timeSignature: String)
    }

    /**
     * Recolours the picker dividers only on API 22 and below.
     */
    private fun applyDividerTint(picker: NumberPicker) {
        if (Build.VERSION.SDK_INT <= 22) {
            val color = resolveNormalColor(context!!)
            setDividerColor(picker, color)
        }
    }

    /**
     * Uses reflection on NumberPicker's declared field mSelectionDivider to replace it with a
     * ColorDrawable. Errors are printed and swallowed, and the loop stops after the first matching
     * field.
     */
    private fun setDividerColor(picker: NumberPicker, newColor: Int) {
        val pickerFields = NumberPicker::class.java.declaredFields
        for (field in pickerFields) {
            if (field.name == "mSelectionDivider") {
                field.isAccessible = true
                try {
                    val colorDrawable = ColorDrawable(newColor)
                    field.set(picker, colorDrawable)
                } catch (e: IllegalArgumentException) {
                    e.printStackTrace()
                } catch (e: Resources.NotFoundException) {
                    e.printStackTrace()
                } catch (e: IllegalAccessException) {
                    e.printStackTrace()
                }

                break
            }
        }
    }

    /**
     * Resolves colorControlNormal as MetronomeTheme defines it, layered over the context's theme.
     */
    private fun resolveNormalColor(context: Context): Int {
        val typedValue = TypedValue()

        // A copy of the context's theme, so forcing the style here leaves the activity's own theme
        // as it is.
        val theme = context.resources.newTheme()
        theme.setTo(context.theme)
        theme.applyStyle(R.style.MetronomeTheme, true)
        theme.resolveAttribute(
            R.attr.colorControlNormal, typedValue,
            true
        )
        return typedValue.data
    }

    /**
     * Needs timeSigValue to hold at least two characters, numerator then denominator, or the !!
     * and indexing throw.
     */
    private fun setupPickers(view: View) {
        // Select widgets from view
        timeSigView = view.findViewById<View>(R.id.dialog_time_sig_view) as TimeSignatureView
        timeSigView!!.text = timeSigValue
        numeratorPicker = view.findViewById(R.id.time_sig_numberpicker_numerator)
        denominatorPicker = view.findViewById(R.id.time_sig_numberpicker_denominator)

        // Set numerator values and initial value
        numeratorPicker!!.minValue = 1
        // TODO: extract this to a constant
        numeratorPicker!!.maxValue = 24
        // The numerator character is converted to a number in the 1–24 range set above.
        numeratorPicker!!.value =
            TimeSignature.getNumeratorValue(timeSigValue!![0])
        numeratorPicker!!.setOnValueChangedListener(this)
        applyDividerTint(numeratorPicker!!)

        // Set denominator values and initial value
        denominatorPicker!!.minValue = 0
        denominatorPicker!!.maxValue = denominators.size - 1
        denominatorPicker!!.displayedValues = denominators
        // The denominator character becomes a number, then a picker index: for 8, indexOf("8")
        // gives index 3.
        val denomValue = TimeSignature.getDenominatorValue(timeSigValue!![1])
        // Convert to string because NumberPicker can only display String arrays
        val denomString = denomValue.toString()
        denominatorPicker!!.value = denominators.indexOf(denomString)
        denominatorPicker!!.setOnValueChangedListener(this)
        applyDividerTint(denominatorPicker!!)
    }

    /**
     * Keeps character 0 and replaces character 1: for newValue 2, denominators[2] is "4", so
     * getDenominator(4) becomes the second character.
     */
    private fun updateDenominator(newValue: Int) {
        timeSigView!!.text = timeSigView!!.text[0].toString() + TimeSignature.getDenominator(
            denominators[newValue].toInt()
        )
    }

    /**
     * Mirror of updateDenominator: replaces character 0 and keeps character 1.
     */
    private fun updateNumerator(newValue: Int) {
        timeSigView!!.text = TimeSignature.getNumerator(newValue)
                .toString() + timeSigView!!.text[1].toString()
    }

    /**
     * Arguments are read here, before onCreateDialog, because setupPickers reads timeSigValue.
     * Missing arguments are only logged, which leaves any earlier value in place.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        val args = arguments
        if (args == null) {
            Log.e("DialogTimeSigPicker", "Arguments is NULL")
        } else {
            timeSigValue = args.getCharSequence("time_sig_value")
        }
    }

    /**
     * Must be called before OK is pressed, since onClick dereferences listener with !!.
     */
    fun setListener(listener: OnTimeSignatureSetListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the Builder class for convenient dialog construction
        val inflater = activity!!.layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_time_sig, null)
        setupPickers(dialogView)
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(dialogView)
            .setPositiveButton(R.string.ok, this)
            .setNegativeButton(R.string.cancel, this)
        // Create the AlertDialog object and return it
        return builder.create()
    }

    /**
     * Only the positive button notifies the listener; cancel just lets the dialog close.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (which == AlertDialog.BUTTON_POSITIVE) {
            listener!!.onTimeSignatureSelected(timeSigView!!.text.toString())
        }
    }

    /**
     * Routes the change by comparing the picker with the two stored ones; any other picker is
     * ignored.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int) {
        when (picker) {
            numeratorPicker -> {
                updateNumerator(newVal)
            }
            denominatorPicker -> {
                updateDenominator(newVal)
            }
        }
    }
}
