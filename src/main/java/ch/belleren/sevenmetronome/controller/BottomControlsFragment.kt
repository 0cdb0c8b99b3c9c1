/*
 * Drives the bottom control bar of the metronome screen. A start/stop toggle sends a
 * playback-toggle intent to MetronomeService, and a mute toggle stores the mute preference and
 * broadcasts it. A tap-tempo button feeds TapTimer, and a further toggle expands or collapses a
 * bottom sheet owned by the host activity. Views from the fragment's own layout are looked up in
 * onCreateView, while the tap button, sheet and overlay come from the activity in
 * onActivityCreated; onResume depends on both having run. Receivers and the service are started in
 * onResume and released in onPause, and each settled sheet state is rebroadcast locally under the
 * companion's action and extra names.
 */
package ch.belleren.sevenmetronome.controller

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.utils.TapTimer
import ch.belleren.sevenmetronome.view.LockableBottomSheetBehavior
import ch.belleren.sevenmetronome.view.ToggleIconView

import com.google.android.material.bottomsheet.BottomSheetBehavior

class BottomControlsFragment : Fragment(), View.OnClickListener, View.OnTouchListener {

    private var startStopButton: ToggleIconView? = null
    private var volumeButton: ToggleIconView? = null
    private var tempoTapButton: ImageButton? = null
    private var tappingToggle: ToggleIconView? = null
    private var tapTempoText: TextView? = null
    private var rootView: View? = null
    private var activityContainer: ViewGroup? = null
    private var bottomSheet: FrameLayout? = null
    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    private var containerOverlay: View? = null
    /**
     * Rectangle of the tap button in its parent's coordinates, captured on its last ACTION_DOWN;
     * ACTION_MOVE compares against it to clear the pressed state once the finger leaves.
     */
    private var touchBounds: Rect? = null

    /**
     * Ignores the intent's contents and reads the play state straight from the service companion,
     * so any play-state broadcast resyncs the start/stop toggle.
     */
    private val playStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            startStopButton?.setChecked(MetronomeService.companion.isPlaying())
        }
    }

    private val visualisationReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            syncVolumeButton()
        }
    }

    /**
     * Called from onResume and paired with unregisterReceivers in onPause, so both receivers are
     * live only while the fragment is resumed.
     */
    private fun registerReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.registerReceiver(playStateReceiver, IntentFilter("ch.belleren.sevenmetronome.action.GLOBAL_PLAY_STATE_CHANGED"))
        localBroadcastManager.registerReceiver(visualisationReceiver, IntentFilter("ch.belleren.sevenmetronome.action.VISUALISATION_CHANGE"))
    }

    private fun startMetronomeService() {
        // The INIT_SERVICE action is set on an explicit intent, so the service gets that action
        // while the target class stays fixed.
        activity!!.startService(Intent("ch.belleren.sevenmetronome.action.INIT_SERVICE").setClass(activity!!, MetronomeService::class.java))
    }

    private fun stopMetronomeService() {
        activity!!.stopService(Intent(activity, MetronomeService::class.java))
    }

    private fun unregisterReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        localBroadcastManager.unregisterReceiver(playStateReceiver)
        localBroadcastManager.unregisterReceiver(visualisationReceiver)
    }

    /**
     * The mute button is enabled only while the visualisation preference is on; this runs on view
     * creation and on every visualisation broadcast.
     */
    private fun syncVolumeButton() {
        volumeButton!!.setEnabled(Preferences.isVisualisationOn)
    }

    private fun broadcastSheetState(newState: Int) {
        // The extra holds a BottomSheetBehavior state constant such as STATE_EXPANDED, for
        // receivers registered on LOCAL_BOTTOM_SHEET_LISTENER_ACTION.
        val sheetStateIntent = Intent(LOCAL_BOTTOM_SHEET_LISTENER_ACTION).putExtra(LOCAL_BOTTOM_SHEET_LISTENER_EXTRA, newState)
        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(sheetStateIntent)
    }

    private fun broadcastAudioMute(muted: Boolean) {
        // The new boolean travels under the exact extra key "audio mute", which receivers must use
        // to read it.
        val dataIntent = Intent("ch.belleren.sevenmetronome.action.AUDIO_MUTE").putExtra("audio mute", muted)
        val localBroadcastManager = LocalBroadcastManager.getInstance(activity!!)
        localBroadcastManager.sendBroadcast(dataIntent)
    }

    private fun startServiceIfVisible() {
        // On Android 8.0 to 9 the service is only started while the app process is in the foreground
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P) {
            val activityManager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val processes = activityManager.runningAppProcesses
            // A higher importance value means less important, so any value above
            // IMPORTANCE_FOREGROUND skips the start, and a null list skips it too. Only the first
            // entry of the list is checked.
            if (processes == null || processes[0].importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return
            }
        }

        startMetronomeService()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each lookup is guarded by a null check, so a recreated view hierarchy reuses the first
        // inflated root and its children instead of inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_bottom_controls, container, false)
        }
        if (startStopButton == null) {
            startStopButton = (rootView!!.findViewById<View>(R.id.startStop_button)) as ToggleIconView
        }
        // Click listeners are reattached on every call, while the tapping toggle's touch listener
        // is attached only on its first lookup.
        startStopButton!!.setOnClickListener(this)

        if (tappingToggle == null) {
            tappingToggle = (rootView!!.findViewById<View>(R.id.open_close_tapping)) as ToggleIconView
            tappingToggle!!.setOnTouchListener(this)
        }
        if (volumeButton == null) {
            volumeButton = (rootView!!.findViewById<View>(R.id.volume_on_off_button)) as ToggleIconView
        }
        volumeButton!!.setOnClickListener(this)
        syncVolumeButton()
        if (tapTempoText == null) {
            tapTempoText = (rootView!!.findViewById<View>(R.id.tap_tempo)) as TextView
        }
        return rootView
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // These views belong to the activity layout rather than this fragment's, which is why they
        // are looked up here once the activity exists.
        tempoTapButton = activity!!.findViewById<View>(R.id.tempo_tap_button) as ImageButton
        tempoTapButton?.setOnTouchListener(this)
        if (Preferences.isHapticFeedbackEnabled) {
            tempoTapButton?.isHapticFeedbackEnabled = true
        }
        // The sheet, overlay and callback are set up once; a later call keeps the existing
        // behavior, so the callback is never added twice.
        if (bottomSheet == null) {
            bottomSheet = activity!!.findViewById<View>(R.id.bottom_sheet) as FrameLayout
            containerOverlay = activity!!.findViewById(R.id.middle_container_overlay)
            bottomSheet!!.setOnTouchListener(this)
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
            bottomSheetBehavior!!.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                // Only the two settled states update the toggle and overlay and broadcast; every
                // other state returns early. Expanding unlocks a LockableBottomSheetBehavior and
                // collapsing locks it.
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                        tappingToggle!!.setChecked(true)
                        containerOverlay!!.visibility = View.GONE
                        if (bottomSheetBehavior is LockableBottomSheetBehavior<*>) {
                            (bottomSheetBehavior as LockableBottomSheetBehavior<*>).setLocked(false)
                        }
                    } else if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        tappingToggle!!.setChecked(false)
                        containerOverlay!!.visibility = View.GONE
                        if (bottomSheetBehavior is LockableBottomSheetBehavior<*>) {
                            (bottomSheetBehavior as LockableBottomSheetBehavior<*>).setLocked(true)
                        }
                    } else {
                        return
                    }
                    broadcastSheetState(newState)
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // The overlay becomes visible on the first slide and is hidden again when the
                    // sheet settles at either end.
                    if (containerOverlay!!.visibility == View.GONE) {
                        containerOverlay!!.visibility = View.VISIBLE
                    }
                    // Overlay opacity follows the slide: a slideOffset of 0.5 gives alpha 127, and
                    // 1.0 gives 255.
                    containerOverlay!!.background.alpha = (255 * slideOffset).toInt()
                }
            })
        }
        if (activityContainer == null) {
            activityContainer = activity!!.findViewById<View>(R.id.activity_container) as ViewGroup
        }
    }

    /**
     * The cached view fields are not cleared here, which is what lets onCreateView reuse them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Set to true while resumed and back to false in onPause.
        App.isTempoTooFast = true
        startServiceIfVisible()

        // Both toggles are refreshed from stored state because broadcasts sent while paused were
        // not received.
        volumeButton!!.setChecked(Preferences.isAudioMuted)
        startStopButton!!.setChecked(MetronomeService.companion.isPlaying())

        registerReceivers()
        // Rebroadcasts the current settled sheet state so listeners learn it after a resume. In
        // the collapsed case the broadcast happens only when the behavior is lockable.
        if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            tappingToggle!!.setChecked(true)
            broadcastSheetState(BottomSheetBehavior.STATE_EXPANDED)
        } else if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_COLLAPSED) {
            if (bottomSheetBehavior is LockableBottomSheetBehavior<*>) {
                (bottomSheetBehavior as LockableBottomSheetBehavior<*>).setLocked(true)
                broadcastSheetState(BottomSheetBehavior.STATE_COLLAPSED)
            }
        }
    }

    override fun onPause() {
        // Decides whether to stop the service on leaving. When muted, it always stops. When
        // unmuted and not playing, it stops, except on 8.0 to 9 where it stops only if the first
        // running process is still foreground. When unmuted and playing, the service is left
        // running.
        if (!Preferences.isAudioMuted) {
            if (!MetronomeService.companion.isPlaying()) {
                if (Build.VERSION.SDK_INT in Build.VERSION_CODES.O..Build.VERSION_CODES.P) {
                    val activityManager = context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    val processes = activityManager.runningAppProcesses
                    if (processes != null) {
                        val importance = processes[0].importance
                        if (importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            stopMetronomeService()
                        }
                    }
                } else {
                    stopMetronomeService()
                }
            }
        } else {
            stopMetronomeService()
        }

        App.isTempoTooFast = false
        unregisterReceivers()
        super.onPause()
    }

    override fun onClick(view: View) {
        when (view) {
            startStopButton -> {
                // The button is not set here; it is resynced from the service when the play-state
                // broadcast arrives.
                activity!!.startService(Intent("ch.belleren.sevenmetronome.action.TOGGLE_PLAYBACK").setClass(activity!!, MetronomeService::class.java))
            }
            volumeButton -> {
                // Reads the button's checked state as it stands when the click is delivered,
                // stores it under AUDIO_MUTED and broadcasts it.
                val muted = volumeButton!!.isChecked
                Preferences.putBoolean("AUDIO_MUTED", muted)
                broadcastAudioMute(muted)
            }
            else -> {
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // Every touch on the sheet itself is consumed, so the sheet's own onTouchEvent never runs
        // for it.
        if (view == bottomSheet) {
            return true
        }
        when (motionEvent.action) {
            MotionEvent.ACTION_DOWN -> when (view) {
                tempoTapButton -> {
                    if (Preferences.isHapticFeedbackEnabled) {
                        tempoTapButton?.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY)
                    }
                    tempoTapButton?.isPressed = true
                    // Each ACTION_DOWN on the tap button registers one tap with TapTimer; the
                    // button's bounds are then saved for the move check.
                    TapTimer.tap(activity)
                    touchBounds = Rect(view.left, view.top, view.right, view.bottom)
                }
                tappingToggle -> {
                    tappingToggle!!.isPressed = true
                }
                else -> {
                }
            }
            MotionEvent.ACTION_UP -> when (view) {
                tempoTapButton -> {
                    if (tempoTapButton!!.isPressed) tempoTapButton!!.isPressed = false
                }
                tappingToggle -> {
                    if (tappingToggle!!.isPressed) tappingToggle!!.isPressed = false
                    // On release the toggle flips the sheet and broadcasts the target state at
                    // once. The sheet callback broadcasts again when the sheet settles, so
                    // listeners can receive the same state twice.
                    if (bottomSheetBehavior!!.state == BottomSheetBehavior.STATE_EXPANDED) {
                        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_COLLAPSED
                        broadcastSheetState(BottomSheetBehavior.STATE_COLLAPSED)
                    } else {
                        bottomSheetBehavior!!.state = BottomSheetBehavior.STATE_EXPANDED
                        broadcastSheetState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }
                else -> {
                }
            }
            MotionEvent.ACTION_CANCEL -> when (view) {
                tempoTapButton -> {
                    if (tempoTapButton!!.isPressed) tempoTapButton!!.isPressed = false
                }
                tappingToggle -> if (tappingToggle!!.isPressed) tappingToggle!!.isPressed = false
                else -> {
                }
            }
            // Event coordinates are relative to the touched view, so adding view.left and view.top
            // puts them in the parent coordinates of touchBounds; for example, left 100 and x 30
            // give 130.
            MotionEvent.ACTION_MOVE -> if (touchBounds != null && !touchBounds!!.contains(view.left + motionEvent.x.toInt(), view.top + motionEvent.y.toInt())) {
                tempoTapButton!!.isPressed = false
            }
            else -> return false
        }
        // Actions not handled above already returned false; the listed actions are consumed here.
        return true
    }

    companion object {
        /**
         * Action and extra names that receivers of the sheet-state broadcast must match.
         */
        const val LOCAL_BOTTOM_SHEET_LISTENER_ACTION = "BottomControlsFragment BottomSheetStateChanged"
        const val LOCAL_BOTTOM_SHEET_LISTENER_EXTRA = "BottomControlsFragment NEW_STATE"
    }
}
