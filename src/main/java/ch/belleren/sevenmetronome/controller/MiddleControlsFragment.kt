/*
 * Runs the middle control strip of the metronome screen: a sound-pack label, a visualisation
 * toggle, two reset buttons and three child fragments for beat notation, subdivisions and time
 * signature. It talks to the rest of the app only through LocalBroadcastManager. It sends an
 * intent after each user change and listens for time-signature and audio-mute intents, which
 * refresh the notes or enable the toggle. Views and the gesture detector are bound in
 * onCreateView; onResume then reattaches or creates the child fragments and registers receivers,
 * and onPause unregisters them, so broadcasts are handled only while resumed. The label and toggle
 * act through onTouch rather than click listeners, so a drag that starts on them does not fire
 * them on release.
 */
package ch.belleren.sevenmetronome.controller

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.init.Sound.Companion as Sound
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences
import ch.belleren.sevenmetronome.view.IconView
import ch.belleren.sevenmetronome.view.ToggleIconView

class MiddleControlsFragment : Fragment(), View.OnClickListener, View.OnTouchListener {

    /**
     * Kept across onCreateView calls so a later call returns the same inflated tree instead of
     * inflating again.
     */
    private var rootView: View? = null

    private var beatsResetButton: IconView? = null
    private var subdivisionResetButton: IconView? = null

    private var soundPackChanger: TextView? = null
    private var visualisationSwitch: ToggleIconView? = null

    private var groupNotesFragment: NotationFragment? = null
    private var subdivisionFragment: SubdivisionFragment? = null
    private var timeSignatureFragment: TimeSignatureFragment? = null

    private var gestureDetector: GestureDetector? = null

    /**
     * Set on the first ACTION_MOVE of a gesture and cleared on ACTION_DOWN; while set, a release
     * in the ACTION_UP branch does not fire the label or toggle action.
     */
    private var tempoSlidingIntercepted = false

    private val audioMuteReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as not muted, which enables the toggle.
            val isAudioMuted = intent.getBooleanExtra("audio mute", false)

            // Disabling the toggle is what makes onTouch ignore it, since every toggle branch
            // there checks isEnabled.
            visualisationSwitch?.isEnabled = !isAudioMuted
        }
    }

    private val timeSignatureReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Runs only between onResume and onPause, after the child fragment fields have been
            // set, so refreshNotes finds them.
            refreshNotes()
        }
    }

    private fun broadcastVisualisationChange() {
        val intent = Intent("ch.belleren.sevenmetronome.action.VISUALISATION_CHANGE")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
    }

    private fun changeSoundPack() {
        // The current pack is recovered from the label text, so the label must hold a name Sound
        // recognises; Sound.getSampleIndex turns that index into the id stored under
        // SOUND_PACK_ID.
        val soundName = soundPackChanger!!.text
        val soundIndex = Sound.indexOfSoundName(soundName)
        val sampleIndex = Sound.getSampleIndex(soundIndex)
        Preferences.putInt("SOUND_PACK_ID", sampleIndex)

        // The label is rewritten from the stored id, so the next call starts from the new pack;
        // pressed is cleared here because a tap handled by the gesture detector never reaches the
        // ACTION_UP branch that would clear it.
        soundPackChanger!!.text = Sound.getSoundName(context!!, sampleIndex)
        soundPackChanger!!.isPressed = false
        // Sent only after the new id is stored, so a receiver reading Preferences sees the new
        // value.
        val intentSound = Intent("com.example.sevenmetronome.action.SOUND_PACK_CHANGED")
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intentSound)
    }

    private fun toggleVisualisation() {
        // Flips the view first and then stores what it shows, keeping the stored flag and the
        // toggle in step; the broadcast carries no extra, leaving receivers to read
        // VISUALISATION_ON from Preferences.
        visualisationSwitch!!.isChecked = !visualisationSwitch!!.isChecked
        val isOn = visualisationSwitch!!.isChecked
        Preferences.putBoolean("VISUALISATION_ON", isOn)
        broadcastVisualisationChange()
    }

    /**
     * Paired with unregisterReceivers in onPause, so each resume registers the two receivers once.
     */
    private fun registerReceivers() {
        val bManager = LocalBroadcastManager.getInstance(activity!!)
        var intentFilterTimeSignature = IntentFilter("ch.exampledev.sevenmetronome.action.TIME_SIGNATURE_CHANGED")
        bManager.registerReceiver(timeSignatureReceiver, intentFilterTimeSignature)
        var intentFilterAudioMute = IntentFilter("ch.belleren.sevenmetronome.action.AUDIO_MUTE")
        bManager.registerReceiver(audioMuteReceiver, intentFilterAudioMute)
    }

    /**
     * Adds only the children that onResume did not find by tag, so children restored by the child
     * fragment manager are reused rather than added twice; these tags must match the lookups in
     * onResume.
     */
    private fun addChildFragments() {

        if (groupNotesFragment == null) {
            groupNotesFragment = NotationFragment()
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.main_beats_container, groupNotesFragment!!, "GroupNotesFragment_tag")
            transaction.commit()
        }

        if (subdivisionFragment == null) {
            subdivisionFragment = SubdivisionFragment()
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.subdivision_notes_container, subdivisionFragment!!, "SubdivisionFragment_tag")
            transaction.commit()
        }

        if (timeSignatureFragment == null) {
            timeSignatureFragment = TimeSignatureFragment()
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.time_signature_container, timeSignatureFragment!!, "time_signature_fragment_tag")
            transaction.commit()
        }
    }

    private fun unregisterReceivers() {
        val bManager = LocalBroadcastManager.getInstance(activity!!)
        bManager.unregisterReceiver(timeSignatureReceiver)
        bManager.unregisterReceiver(audioMuteReceiver)
    }

    /**
     * Plays the one-turn animation only for icons whose mRotate flag is set; the reset itself runs
     * in onClick either way.
     */
    private fun startRotateAnimation(view: IconView) {
        if (view.mRotate) {
            val rotate = AnimationUtils.loadAnimation(context, R.anim.rotate_once)
            view.startAnimation(rotate)
        }
    }

    /**
     * Fields and listeners are rebound on every call, including when rootView is reused.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_middle_controls_and_notes, container, false)
        }

        // Must exist before any touch arrives, since onTouch dereferences it unconditionally.
        gestureDetector = GestureDetector(context, SingleTapListener())

        soundPackChanger = rootView!!.findViewById<View>(R.id.sound_pack_changer) as TextView
        // The label starts from the stored pack id; changeSoundPack later relies on this text to
        // find the current pack.
        soundPackChanger!!.text = Sound.getSoundName(context!!, Preferences.getSoundPackId())
        soundPackChanger!!.setOnTouchListener(this)

        visualisationSwitch = rootView!!.findViewById<View>(R.id.visualisation_switch) as ToggleIconView
        // Only the checked state comes from Preferences here; the enabled state is applied in
        // onResume from the mute flag.
        visualisationSwitch!!.isChecked = Preferences.isVisualisationOn()
        visualisationSwitch!!.setOnTouchListener(this)

        beatsResetButton = rootView!!.findViewById<View>(R.id.main_beats_reset) as IconView
        beatsResetButton!!.setOnClickListener(this)

        subdivisionResetButton = rootView!!.findViewById<View>(R.id.subdivision_reset) as IconView
        subdivisionResetButton!!.setOnClickListener(this)

        val mainButtonsContainer = rootView!!.findViewById<View>(R.id.main_middle_buttons_container) as LinearLayout
        // The container shares the touch handling, so a drag on it also sends the tempo-sliding
        // broadcast; it matches neither the label nor the toggle, so taps on it do nothing.
        mainButtonsContainer.setOnTouchListener(this)

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        unregisterReceivers()
    }

    override fun onResume() {
        super.onResume()

        // The fields are filled from the child fragment manager first, and this must precede
        // registerReceivers because timeSignatureReceiver calls refreshNotes, which dereferences
        // them.
        groupNotesFragment = childFragmentManager.findFragmentByTag("GroupNotesFragment_tag") as NotationFragment?
        subdivisionFragment = childFragmentManager.findFragmentByTag("SubdivisionFragment_tag") as SubdivisionFragment?
        timeSignatureFragment = childFragmentManager.findFragmentByTag("time_signature_fragment_tag") as TimeSignatureFragment?

        addChildFragments()
        registerReceivers()
        // The mute state is read here because the audio-mute receiver misses broadcasts sent while
        // paused.
        visualisationSwitch!!.isEnabled = !Preferences.isAudioMuted()
    }

    /**
     * Only the two reset buttons use this click listener; when matches the clicked view against
     * the fields by equality.
     */
    override fun onClick(view: View) {
        when (view) {
            beatsResetButton -> {
                startRotateAnimation(beatsResetButton!!)
                // The notation is rebuilt locally before other components are told the main beats
                // changed.
                groupNotesFragment!!.rebuildNotes()
                val intent = Intent("com.example.sevenmetronome.action.MAIN_BEATS_CHANGED")
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
            }
            subdivisionResetButton -> {
                startRotateAnimation(subdivisionResetButton!!)
                subdivisionFragment!!.resetSubdivisions()

                val intent = Intent("com.example.sevenmetronome.action.SUBDIVISION_RESET")
                LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // A release that GestureDetector reports as a single tap returns true here through
        // onSingleTapUp, so taps fire in this branch and return early. This holds even if an
        // ACTION_MOVE within the touch slop already set tempoSlidingIntercepted. The when below
        // sees every other event.
        if (gestureDetector!!.onTouchEvent(motionEvent)) {
            if (view === visualisationSwitch && visualisationSwitch!!.isEnabled) {
                toggleVisualisation()
                // Cleared here because the early return skips the ACTION_UP branch.
                visualisationSwitch!!.isPressed = false
            }

            if (view === soundPackChanger) {
                changeSoundPack()
            }
            return true
        }

        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Each new gesture starts unintercepted.
                tempoSlidingIntercepted = false

                if (view === visualisationSwitch && visualisationSwitch!!.isEnabled) {
                    visualisationSwitch!!.isPressed = true
                }
                if (view === soundPackChanger) {
                    soundPackChanger!!.isPressed = true
                }
            }
            MotionEvent.ACTION_UP -> {
                if (view === visualisationSwitch && visualisationSwitch!!.isEnabled) {
                    // Reached only for releases not reported as taps, and fires only if no
                    // ACTION_MOVE came since ACTION_DOWN.
                    if (!tempoSlidingIntercepted) {
                        toggleVisualisation()
                    }
                    visualisationSwitch!!.isPressed = false
                }

                if (view === soundPackChanger) {
                    if (!tempoSlidingIntercepted) {
                        changeSoundPack()
                    }
                    soundPackChanger!!.isPressed = false
                }
            }
            // A second finger drops the pressed look without firing anything.
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (view === visualisationSwitch && visualisationSwitch!!.isEnabled) {
                    visualisationSwitch!!.isPressed = false
                }

                if (view === soundPackChanger) {
                    soundPackChanger!!.isPressed = false
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (!tempoSlidingIntercepted) {
                    // Sent once per gesture from any view using this listener, with the extra set
                    // to false.
                    val intent = Intent("com.example.sevenmetronome.action.TEMPO_SLIDING_INTERCEPT_TOUCH")
                    intent.putExtra("com.example.sevenmetronome.INTERCEPT_TOUCH_DISALLOWED", false)
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                    tempoSlidingIntercepted = true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (view === visualisationSwitch && visualisationSwitch!!.isEnabled) {
                    visualisationSwitch!!.isPressed = false
                }

                if (view === soundPackChanger) {
                    soundPackChanger!!.isPressed = false
                }
            }
            else -> {
                // Other actions, such as ACTION_POINTER_UP, are not consumed.
                return false
            }
        }
        return true
    }

    /**
     * Requires both child fragment fields to be set; onResume ensures this before the receiver
     * that calls it is registered.
     */
    fun refreshNotes() {
        groupNotesFragment!!.rebuildNotes()
        subdivisionFragment!!.onBaseNoteChanged()
    }

    // Reports single taps so that onTouch can handle them as clicks
    private inner class SingleTapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            return true
        }

        /**
         * Returning true makes GestureDetector.onTouchEvent return true for a tap's release, which
         * is what onTouch tests.
         */
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }
    }
}
