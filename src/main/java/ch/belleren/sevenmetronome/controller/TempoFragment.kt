/*
 * Drives the tempo panel: it shows the current bar's bpm and tempo marking, sets the reference
 * note from a spinner, opens a bpm dialog when the number is tapped, and repeats bpm changes while
 * the up or down button is held. Every bpm change goes through onTick, whether it comes from
 * MetronomeTimer, the dialog or a local broadcast; onTick updates the bar, clamps the value via
 * setBpm, refreshes the text and marking, and rebroadcasts TEMPO_CHANGED. Both receivers listen
 * only between onResume and onPause. onActivityCreated must run before any touch, tick or
 * broadcast, because it sets tempo, timeSignature and the button views those paths use.
 */
package ch.belleren.sevenmetronome.controller

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as UserSettings
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.model.rhythm.Tempo
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.utils.MetronomeTimer
import ch.belleren.sevenmetronome.utils.TickListener
import ch.belleren.sevenmetronome.view.BpmDialogFragment
import ch.belleren.sevenmetronome.view.IconView
import app.notation.BachNotation

/**
 * Implements five listener interfaces itself, so this one instance is passed directly as the
 * click, touch, spinner, timer and dialog callback.
 */
class TempoFragment : Fragment(), View.OnClickListener, TickListener,
    AdapterView.OnItemSelectedListener, View.OnTouchListener, BpmDialogFragment.BpmDialogListener {

    /**
     * Inflated once and kept, so onCreateView returns the same hierarchy each time the view is
     * recreated.
     */
    private var rootView: View? = null
    private lateinit var bpmText: TextView
    private lateinit var tempoMarkingView: TextView

    private lateinit var upButton: IconView
    private lateinit var downButton: IconView
    /**
     * Button rectangles in parent coordinates, captured on ACTION_DOWN and read on ACTION_MOVE;
     * each stays null until its button is first pressed.
     */
    private var upButtonBounds: Rect? = null
    private var downButtonBounds: Rect? = null
    /**
     * Spinner row of the reference note, taken from the bar's tempo on first setup and replaced on
     * each selection.
     */
    private var selectedNoteIndex: Int = 0

    private lateinit var tempo: Tempo
    private lateinit var timeSignature: TimeSignature
    private var bar: Bar? = null
    private lateinit var noteAdapter: TempoNoteAdapter

    /**
     * Applies bpm values broadcast from elsewhere exactly like timer ticks; a missing extra yields
     * 120, which is then clamped and rebroadcast like any other value.
     */
    private val bpmChangeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val tempo: Int = intent.getIntExtra("ch.exampledev.sevenmetronome.BPM_CHANGE_EXTRA_INT", 120)
            this@TempoFragment.onTick(tempo)
        }
    }

    /**
     * Keeps the tempo marking in step with the TIME_SIGNATURE_CHANGED broadcast that
     * TimeSignatureFragment sends; intents without the string extra are ignored.
     */
    private val timeSignatureReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val timeSignature: String? = intent.getStringExtra("TIME_SIGNATURE_KEY_FOR_INTENTS")
            if (timeSignature != null) {
                updateTimeSignature(timeSignature)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_tempo, container, false)
        }
        // Looked up only once because the same rootView is reused.
        if (!(::tempoMarkingView.isInitialized)) {
            tempoMarkingView = rootView!!.findViewById<View>(R.id.tempo_text) as TextView
        }
        return rootView
    }


    /**
     * Central bpm sink for timer ticks, the dialog and bpmChangeReceiver. The bar's tempo first
     * receives the raw value, then setBpm clamps it and writes it to the tempo field, and the raw
     * bpm is broadcast under TempoExtraIdentifier. Needs bar from onAttach and tempo and bpmText
     * from onActivityCreated.
     */
    override fun onTick(bpm: Int) {
        bar!!.tempo.setBpm(bpm.toFloat())
        setBpm(bpm)
        val intent = Intent("ch.belleren.sevenmetronome.action.TEMPO_CHANGED")
        intent.putExtra("TempoExtraIdentifier", bpm)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onTick dereferences this with !!, so a current bar must exist once ticks or broadcasts
        // arrive.
        bar = App.currentBar
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Throws if there is no current bar. This local shadows the bar field.
        val bar = App.currentBar!!
        // These hold references to the bar's own objects, so setBpm, updateTempoMarking and the
        // touch handler change the bar directly.
        timeSignature = bar.timeSignature
        tempo = bar.tempo


        // The spinner is found in rootView, while the bpm text and buttons are looked up in the
        // activity, so they must already be in the activity's hierarchy at this point.
        setupNoteSpinner()
        bpmText = activity!!.findViewById<View>(R.id.tempo_bpm) as TextView
        bpmText.setOnClickListener(this)
        bpmText.text = tempo.bpmText

        upButton = activity!!.findViewById<View>(R.id.tempo_up_button) as IconView
        upButton.setOnTouchListener(this)
        downButton = activity!!.findViewById<View>(R.id.tempo_down_button) as IconView
        downButton.setOnTouchListener(this)
        // Haptics are only switched on here, never off; onTouch checks the setting again before
        // each vibration.
        if (UserSettings.isHapticFeedbackEnabled()) {
            upButton.isHapticFeedbackEnabled = true
            downButton.isHapticFeedbackEnabled = true
        }

        updateTempoMarking()
    }

    private fun setupNoteSpinner() {
        val spinner = rootView!!.findViewById<View>(R.id.tempo_note_spinner) as Spinner
        // The body runs only on the first call for this fragment instance, so recreating the
        // activity does not reset the adapter, listener or chosen row.
        if (!::noteAdapter.isInitialized) {
            noteAdapter = TempoNoteAdapter(activity!!)
            spinner.adapter = noteAdapter
            spinner.onItemSelectedListener = this
            // Maps the bar's reference-note fraction to its spinner row, so the spinner opens on
            // the stored note.
            selectedNoteIndex = noteAdapter.fractionToPosition(App.currentBar!!.tempo.referenceNote)
            spinner.setSelection(selectedNoteIndex)
        }
    }


    /**
     * The dialog returns text; toInt throws on non-numeric input, and numeric values go through
     * the same clamp as ticks.
     */
    override fun onBpmConfirmed(bpm: String) {
        onTick(bpm.toInt())
    }


    fun updateTimeSignature(timeSig: String) {
        // Changes the shared TimeSignature in place, so the marking computed next uses the new
        // string.
        timeSignature.bachFontsString = timeSig
        updateTempoMarking()
    }


    override fun onClick(target: View) {
        if (target == bpmText) {
            showBpmPicker()
        }
    }

    private fun showBpmPicker() {
        val dialog = BpmDialogFragment()
        dialog.setListener(this)
        dialog.show(activity!!.supportFragmentManager, "DialogBpmPicker")
    }


    private fun registerReceivers() {
        // Paired with unregisterReceivers in onPause, so broadcasts are handled only while the
        // fragment is resumed.
        LocalBroadcastManager.getInstance(activity!!).apply {
            registerReceiver(timeSignatureReceiver, IntentFilter("ch.exampledev.sevenmetronome.action.TIME_SIGNATURE_CHANGED"))
            registerReceiver(bpmChangeReceiver, IntentFilter("ch.exampledev.sevenmetronome.action.TEMPO_WITH_SLIDE_OR_KEY_CHANGED"))
        }

    }

    private fun unregisterReceivers() {
        LocalBroadcastManager.getInstance(activity!!).apply {
            unregisterReceiver(timeSignatureReceiver)
            unregisterReceiver(bpmChangeReceiver)
        }
    }

    override fun onPause() {
        super.onPause()
        unregisterReceivers()
    }

    override fun onResume() {
        super.onResume()
        registerReceivers()
    }

    private fun updateTempoMarking() {
        // The marking depends on both the tempo and the time signature, so every change to either
        // one calls this.
        val tempoMarking: String = tempo.getTempoMarking(timeSignature)
        tempoMarkingView.text = tempoMarking
    }

    /**
     * Rebroadcasts on every selection, even when the resulting note equals the current one.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        selectedNoteIndex = position
        val selected = parent.getItemAtPosition(position) as CharSequence
        parseReferenceNote(selected)
        updateTempoMarking()
        broadcastTempoChanged()
    }

    private fun parseReferenceNote(text: CharSequence) {
        // Converts the spinner row's text into the duration fraction stored as
        // tempo.referenceNote.
        val fraction = BachNotation.converter.durationOf(text.toString())
        if (fraction != tempo.referenceNote) {
            tempo.referenceNote = fraction
        }
    }

    private fun setBpm(bpm: Int) {
        // Clamp to the supported tempo range
        var actualBpm = bpm
        // Values below TEMPO_MIN are raised to it and values above TEMPO_MAX are lowered to it;
        // values in between pass through unchanged.
        if (actualBpm < Tempo.TEMPO_MIN) {
            actualBpm = Tempo.TEMPO_MIN
        } else if (actualBpm > Tempo.TEMPO_MAX) {
            actualBpm = Tempo.TEMPO_MAX
        }

        tempo.setBpm(actualBpm.toFloat())
        bpmText.text = tempo.bpmText
        updateTempoMarking()
    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }

    /**
     * Unlike the broadcast in onTick, this one carries no bpm extra, so receivers learn only that
     * the tempo changed.
     */
    private fun broadcastTempoChanged() {
        val intent = Intent("ch.belleren.sevenmetronome.action.TEMPO_CHANGED")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(touched: View, event: MotionEvent): Boolean {
        // Uses event.action unmasked, so secondary-pointer events with an encoded index fall to
        // the else branch and return false.
        val action: Int = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {

                if (UserSettings.isHapticFeedbackEnabled()) {
                    touched.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                }

                // Both buttons start the timer from the current bpm and differ only in the sign
                // they pass; each stores its own rectangle for the move checks.
                if (touched === downButton || touched === upButton) {
                    val bpm = tempo.bpm
                    when (touched) {
                        downButton -> {
                            downButton.isPressed = true
                            MetronomeTimer.instance.start(this, bpm, -1)
                            downButtonBounds = Rect(touched.left, touched.top, touched.right, touched.bottom);
                        }
                        upButton -> {
                            upButton.isPressed = true
                            MetronomeTimer.instance.start(this, bpm, +1)
                            upButtonBounds = Rect(touched.left, touched.top, touched.right, touched.bottom);
                        }
                    }
                    return true
                } else  {
                    return true
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // Stop repeating once the finger leaves the pressed button
                if (downButton.isPressed) {
                    // event.x and event.y are relative to the button, while the stored rect uses
                    // parent coordinates, so adding left and top converts them. For example, with
                    // a button spanning left 100 to right 200 and a touch at x 120, the point is
                    // 220, which lies outside the rect, so the timer stops.
                    if (!downButtonBounds!!.contains(
                            touched.left + event.x.toInt(),
                            touched.top + event.y.toInt()
                        )
                    ) {
                        MetronomeTimer.instance.stop()
                        downButton.isPressed = false
                        return false
                    }
                }
                if (upButton.isPressed) {
                    if (!upButtonBounds!!.contains(
                            touched.left + event.x.toInt(),
                            touched.top + event.y.toInt()
                        )
                    ) {
                        MetronomeTimer.instance.stop()
                        upButton.isPressed = false
                        return false
                    }
                    return true
                }
                return true

            }
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                // Stops the timer on lift or cancel wherever the finger is; touched is downButton
                // or upButton, and only that button loses its pressed state.
                MetronomeTimer.instance.stop()

                if (touched === downButton) {
                    downButton.isPressed = false
                } else {
                    upButton.isPressed = false
                }
                return true
            }

            else -> {
                return false
            }
        }
    }
}
