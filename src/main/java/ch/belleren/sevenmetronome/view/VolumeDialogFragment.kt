/*
 * Shows a dialog with three seek bars for the accent, main beat and subdivision volumes, each with
 * a text label that reads muted at zero. onCreateDialog reads the stored volumes into both a saved
 * copy and a working copy per part, binds the views and makes this fragment the listener for the
 * bars and both buttons. Dragging changes the working copy and label, and releasing the thumb
 * writes that volume to Preferences at once. OK writes all three working values, while Cancel or
 * onCancel writes back the saved copies; the listeners rely on onCreateDialog having set the
 * lateinit views first.
 */
package ch.belleren.sevenmetronome.view

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences

/**
 * One instance listens to all three bars and both buttons, so each callback tells the bars apart
 * by reference identity.
 */
class VolumeDialogFragment : DialogFragment(),
    SeekBar.OnSeekBarChangeListener,
    DialogInterface.OnClickListener {

    // Accent volume
    private var savedAccentVolume = 0
    /**
     * Working value kept in step with the bar; the saved copy above is only written back on
     * cancel.
     */
    private var accentVolume = 0
    private lateinit var accentVolumeText: TextView
    private lateinit var accentVolumeSeekBar: SeekBar

    // Main beat volume
    private var savedMainBeatVolume = 0
    private var mainBeatVolume = 0
    private lateinit var mainBeatVolumeText: TextView
    private lateinit var mainBeatVolumeSeekBar: SeekBar

    // Subdivision volume
    private var savedSubdivisionVolume = 0
    private var subdivisionVolume = 0
    private lateinit var subdivisionVolumeText: TextView
    private lateinit var subdivisionVolumeSeekBar: SeekBar

    // Writes back the volumes that were stored when the dialog was opened
    private fun restoreSavedVolumes() {
        // The thumb releases may already have stored new levels, so cancelling has to overwrite
        // them with the values read when the dialog opened.
        Preferences.setVolume("pref_key_accent_volume", savedAccentVolume)
        Preferences.setVolume("pref_key_main_beat_volume", savedMainBeatVolume)
        Preferences.setVolume("pref_key_subdivision_volume", savedSubdivisionVolume)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder
        // The double-bang throws if the fragment has no activity at this point.
        val inflater = activity!!.layoutInflater
        // With a null root no parent layout params apply; the view is handed to the builder below.
        val dialogView = inflater.inflate(R.layout.dialog_volume, null)

        // Accent seek bar
        savedAccentVolume = Preferences.getAccentVolume()
        accentVolume = savedAccentVolume
        // Any value of zero or less gets the muted title; otherwise the number fills the format
        // string, so 70 is shown through the accent title format.
        val volumeTitle =
            if (accentVolume <= 0) getString(R.string.accent_volume_title_muted) else String.format(
                getString(R.string.accent_volume_title),
                accentVolume
            )
        accentVolumeText = dialogView.findViewById<TextView>(R.id.accent_volume_text_id)!!
        accentVolumeText.text = volumeTitle
        accentVolumeSeekBar = dialogView.findViewById<SeekBar>(R.id.accent_volume_seekBar)!!
        // Progress is set before the listener is registered, so this first assignment does not run
        // onProgressChanged.
        accentVolumeSeekBar.progress = accentVolume
        accentVolumeSeekBar.setOnSeekBarChangeListener(this)

        // Main beat seek bar
        savedMainBeatVolume = Preferences.getMainBeatVolume()
        mainBeatVolume = savedMainBeatVolume
        mainBeatVolumeText = dialogView.findViewById<TextView>(R.id.main_beat_volume_text_id)!!
        val mainBeatVolumeTitle =
            if (mainBeatVolume <= 0) getString(R.string.main_beat_volume_title_muted) else String.format(
                getString(R.string.main_beat_volume_title),
                mainBeatVolume
            )
        mainBeatVolumeText.text = mainBeatVolumeTitle
        mainBeatVolumeSeekBar = dialogView.findViewById<SeekBar>(R.id.main_beat_volume_seekBar)!!
        mainBeatVolumeSeekBar.progress = mainBeatVolume
        mainBeatVolumeSeekBar.setOnSeekBarChangeListener(this)

        // Subdivision seek bar
        savedSubdivisionVolume = Preferences.getSubdivisionVolume()
        subdivisionVolume = savedSubdivisionVolume
        subdivisionVolumeText = dialogView.findViewById<TextView>(R.id.subdivision_volume_text_id)!!
        val subdivisionVolumeTitle =
            if (subdivisionVolume <= 0) getString(R.string.subdivision_volume_title_muted) else String.format(
                getString(R.string.subdivision_volume_title),
                subdivisionVolume
            )
        subdivisionVolumeText.text = subdivisionVolumeTitle
        subdivisionVolumeSeekBar = dialogView.findViewById<SeekBar>(R.id.subdivision_volume_seekBar)!!
        subdivisionVolumeSeekBar.progress = subdivisionVolume
        subdivisionVolumeSeekBar.setOnSeekBarChangeListener(this)

        // Build dialog
        builder = AlertDialog.Builder(activity!!)
        builder.setTitle(R.string.volume)
        builder.setView(dialogView)
        builder.setPositiveButton(R.string.ok, this)
        builder.setNegativeButton(R.string.cancel, this)
        // Both buttons go to onClick on this fragment, which tells them apart by which button was
        // pressed.
        return builder.create()
    }

    /**
     * Cancelling outside the buttons still undoes levels stored by thumb releases.
     */
    override fun onCancel(dialog: DialogInterface) {
        restoreSavedVolumes()
    }

    override fun onClick(dialog: DialogInterface, whichButton: Int) {
        when (whichButton) {
            // Stores the volumes shown, including changes made without a touch, which no thumb
            // release stored.
            DialogInterface.BUTTON_POSITIVE -> {
                Preferences.setVolume("pref_key_accent_volume", accentVolume)
                Preferences.setVolume("pref_key_main_beat_volume", mainBeatVolume)
                Preferences.setVolume("pref_key_subdivision_volume", subdivisionVolume)
            }
            // Needed as well as onCancel because the negative button is handled through onClick.
            DialogInterface.BUTTON_NEGATIVE -> restoreSavedVolumes()
            else -> {
            }
        }
    }

    /**
     * The level is read from the bar itself rather than the callback arguments. Dragging the main
     * beat bar to 40 sets mainBeatVolume to 40 and relabels it, but nothing is stored until the
     * thumb is released or OK is pressed.
     */
    override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
        val progress = seekBar.progress
        if (seekBar === accentVolumeSeekBar) {
            accentVolume = progress
            val accentVolumeTitle: String =
                if (accentVolume == 0) getString(R.string.accent_volume_title_muted) else String.format(
                    getString(R.string.accent_volume_title),
                    accentVolume
                )
            accentVolumeText.text = accentVolumeTitle
        } else if (seekBar === mainBeatVolumeSeekBar) {
            mainBeatVolume = progress
            val mainBeatVolumeTitle: String =
                if (mainBeatVolume == 0) getString(R.string.main_beat_volume_title_muted) else String.format(
                    getString(R.string.main_beat_volume_title),
                    mainBeatVolume
                )
            mainBeatVolumeText.text = mainBeatVolumeTitle
        } else if (seekBar === subdivisionVolumeSeekBar) {
            subdivisionVolume = progress
            val subdivisionVolumeTitle: String =
                if (subdivisionVolume == 0) getString(R.string.subdivision_volume_title_muted) else String.format(
                    getString(R.string.subdivision_volume_title),
                    subdivisionVolume
                )
            subdivisionVolumeText.text = subdivisionVolumeTitle
        }
    }

    /**
     * Nothing is stored when a drag starts; only its release matters.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar) {
    }

    /**
     * Each volume is stored as soon as the thumb is released, so the new level applies while the
     * dialog is still open; OK stores the edited values again on close.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        // Each branch pairs a bar with its preference key, so a new bar needs its own branch here
        // and in onProgressChanged.
        if (seekBar === accentVolumeSeekBar) {
            accentVolume = seekBar.progress
            Preferences.setVolume("pref_key_accent_volume", accentVolume)
        } else if (seekBar === mainBeatVolumeSeekBar) {
            mainBeatVolume = seekBar.progress
            Preferences.setVolume("pref_key_main_beat_volume", mainBeatVolume)
        } else if (seekBar === subdivisionVolumeSeekBar) {
            subdivisionVolume = seekBar.progress
            Preferences.setVolume("pref_key_subdivision_volume", subdivisionVolume)
        }
    }
}
