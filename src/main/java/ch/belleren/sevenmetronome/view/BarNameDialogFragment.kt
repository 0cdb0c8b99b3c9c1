/*
 * Shows a dialog that asks for a bar name, either to save a bar (purpose 0) or to rename one
 * (purpose 1), chosen by the "purpose" argument. onCreate reads the arguments and starts observing
 * the stored names from RhythmListViewModel. onCreateDialog then builds the AlertDialog with a
 * text watcher that checks each edit against those names. onStart disables the OK button before
 * any text is typed. On OK, the name is sent to the target fragment's onActivityResult as Intent
 * extras under the companion keys.
 */
package ch.belleren.sevenmetronome.view

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.viewmodel.RhythmListViewModel

class BarNameDialogFragment : DialogFragment() {

    /**
     * Keys shared by the arguments bundle and the result Intent; OLD_NAME and BAR_ID are read from
     * the arguments and written back unchanged in the rename result.
     */
    companion object {
        const val NEW_BAR_NAME = "DialogNewBarName NEW_BAR_NAME"
        const val OLD_NAME = "DialogNewBarName OLD_NAME"
        const val BAR_ID = "DialogNewBarName BAR_ID"
    }

    /**
     * Assigned in onCreateDialog; onStart and the text watcher both read it, so they must run
     * after it is built.
     */
    private lateinit var dialog: AlertDialog
    private var purpose: Int = 0 // 0 for save, 1 for rename

    // Fields relevant when renaming:
    private lateinit var oldBarName: String
    /**
     * Empty until the LiveData first delivers, so until then every non-blank name passes the
     * duplicate check.
     */
    private var savedNames : List<String> = listOf()
    private var barId: Int = -1

    /**
     * Bound to this fragment's lifecycle, so updates stop once the dialog is destroyed.
     */
    private fun observeSavedNames(viewModel: RhythmListViewModel) {
        viewModel.getNames().observe(this, Observer {
            savedNames = it
        })
    }

    /**
     * Requires a target fragment to be set on this dialog, or the !! throws when OK is pressed.
     */
    private fun sendResult(code: Int, name: String) {
        val intent = Intent()
        intent.putExtra(NEW_BAR_NAME, name)
        targetFragment!!.onActivityResult(targetRequestCode, code,
            intent)
    }

    /**
     * Rename variant: also returns the old name and bar id, so the receiver knows which bar to
     * update.
     */
    private fun sendRenameResult(code: Int, newName: String, oldName: String, barId: Int) {
        val intent = Intent()
        intent.putExtra(NEW_BAR_NAME, newName)
        intent.putExtra(OLD_NAME, oldName)
        intent.putExtra(BAR_ID, barId)
        targetFragment!!.onActivityResult(targetRequestCode, code,
            intent)
    }

    /**
     * Only the input is trimmed and the comparison is case-sensitive: " Intro " matches a stored
     * "Intro", but "intro" does not. When renaming, the old name is in the list too, so it is
     * rejected as taken.
     */
    private fun isNameTaken(name: String) : Boolean {
        for (storedName in savedNames) {
            if (storedName == name.trim())
                return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Observe the stored bar names
        val viewModel = ViewModelProvider(this).get(RhythmListViewModel::class.java)
        observeSavedNames(viewModel)

        // Read here, before onCreateDialog picks the title and buttons. For purpose 1, OLD_NAME
        // must be in the arguments, or the !! below throws.
        purpose = arguments!!.getInt("purpose")

        if (purpose == 1) {
            // Get ID and old name of bar
            oldBarName = arguments!!.getString(OLD_NAME)!!
            barId = arguments!!.getInt(BAR_ID)
        }
    }

    /**
     * The dialog's buttons exist only once it is shown, so the button is disabled here rather than
     * in onCreateDialog; the field starts empty.
     */
    override fun onStart() {
        super.onStart()

        val okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        okButton.isEnabled = false

    }

    /**
     * The layout is inflated without a parent because the AlertDialog supplies its own container
     * via setView.
     */
    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = activity!!.layoutInflater
        val layout = inflater.inflate(R.layout.dialog_edit_text, null)

        // Get references
        val inputLayout = layout.findViewById<View>(R.id.dialog_edit_input_layout) as TextInputLayout
        val input = layout.findViewById<View>(R.id.edit_text_dialog_id) as TextInputEditText

        // Title and positive label depend on purpose, which onCreate has already set.
        val builder = AlertDialog.Builder(context!!)
            .setTitle(if (purpose == 0) R.string.save_as else R.string.rename)
            .setView(layout)
            .setPositiveButton(if (purpose == 0) R.string.save else R.string.rename) { _, _ ->
                val newBarName = input.text.toString()

                // Result codes expected by the target fragment
                when (purpose) {
                    // Save sends only the name; rename also passes the fields read from the
                    // arguments in onCreate.
                    0 -> sendResult(233, newBarName)
                    1 -> sendRenameResult(102, newBarName,
                        oldBarName, barId)
                }

            }
            .setNegativeButton(R.string.cancel, NoOpClickListener)

        // Stored in the field so the text watcher and onStart can reach the positive button.
        dialog = builder.create()
        // Show the keyboard when the dialog opens
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                return
            }

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
                return
            }

            // Blank input is checked before duplicates, so whitespace-only text shows the
            // empty-name error. Every branch sets the OK button's state, so it always matches the
            // latest text.
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                when {
                    charSequence.toString().trim().isEmpty() -> {
                        inputLayout.isErrorEnabled = true
                        inputLayout.error = getString(R.string.bar_name_empty)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                    }
                    isNameTaken(charSequence.toString()) -> {
                        inputLayout.isErrorEnabled = true
                        inputLayout.error = getString(R.string.bar_name_already_exists)
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                    }
                    else -> {
                        // Disabling the error also hides the message left by an earlier invalid
                        // input.
                        inputLayout.isErrorEnabled = false
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
                    }
                }
            }
        })

        // When renaming, the old name appears as a hint only while the field has focus.
        if (purpose == 1) {
            // Add focus change listener to show/hide the hint.
            input.onFocusChangeListener = View.OnFocusChangeListener { _, focus ->
                input.hint = if (focus) oldBarName else ""
            }
        }

        // Focus plus the visible soft-input mode opens the keyboard on the text field.
        input.requestFocus()
        return dialog
    }
}
