/*
 * Shows the current bar's time signature and opens a picker dialog when it is tapped; a chosen
 * value replaces the bar's TimeSignature and is broadcast as TIME_SIGNATURE_CHANGED. That
 * broadcast, received while the fragment is resumed, updates the cached TimeSignature string and
 * the displayed text, so the view follows changes from any sender, this fragment included.
 * onCreate must run before onCreateView, because the view's first text reads the timeSignature
 * field. Touch handling pairs a GestureDetector for taps with manual per-action handling that asks
 * the parent to intercept once the finger moves.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.bar.Bar
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.view.TimeSignatureDialogFragment
import ch.belleren.sevenmetronome.view.TimeSignatureView
import androidx.fragment.app.Fragment

class TimeSignatureFragment : Fragment(), View.OnTouchListener,
    TimeSignatureDialogFragment.OnTimeSignatureSetListener {

    private var rootView: View? = null
    private lateinit var timeSignatureView: TimeSignatureView
    private lateinit var timeSignature: TimeSignature
    private var bar: Bar? = null
    /**
     * Recreated on each onCreateView and fed every touch on the view by onTouch.
     */
    private lateinit var gestureDetector: GestureDetector

    /**
     * Returning true from onSingleTapUp makes the detector report a tap's up event as handled, and
     * onTouch opens the picker on that result; onDown keeps its default false, so down events
     * reach the manual branch.
     */
    private inner class SingleTapListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(event: MotionEvent): Boolean {
            return true
        }

        override fun onSingleTapConfirmed(event: MotionEvent): Boolean {
            return true
        }
    }
    /**
     * Set by the first ACTION_MOVE of a gesture so the intercept broadcast goes out at most once
     * per gesture, and reset on ACTION_DOWN; while it is set, a non-tap ACTION_UP does not open
     * the picker.
     */
    private var slidingInterceptSent = false

    /**
     * Also receives the broadcast this fragment sends from onTimeSignatureSelected; intents
     * without the string extra are ignored.
     */
    private val timeSignatureReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val receivedTimeSignature: String? = intent.getStringExtra("TIME_SIGNATURE_KEY_FOR_INTENTS")
            if (receivedTimeSignature != null) {
                this@TimeSignatureFragment.setTimeSignatureText(receivedTimeSignature)
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // Inflated once without a parent and reused; later calls only rebind the detector, the
            // text and the listener.
            rootView = inflater.inflate(R.layout.fragment_time_signature, null)
        }

        gestureDetector = GestureDetector(context, SingleTapListener())

        timeSignatureView = rootView!!.findViewById<View>(R.id.time_signature_id) as TimeSignatureView
        timeSignatureView.text = timeSignature.bachFontsString
        timeSignatureView.setOnTouchListener(this)

        return rootView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Takes the bar's TimeSignature only on first creation; later values arrive through
        // setTimeSignatureText.
        if (!::timeSignature.isInitialized) {
            timeSignature = App.currentBar!!.timeSignature
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        bar = App.currentBar
    }

    override fun onPause() {
        super.onPause()
        unregisterReceiver()
    }

    override fun onResume() {
        super.onResume()
        registerReceiver()
    }

    override fun onTimeSignatureSelected(timeSignature: String) {
        // Puts a new TimeSignature on the bar; the displayed text changes only when the broadcast
        // below returns to timeSignatureReceiver, which listens only while the fragment is
        // resumed.
        bar!!.setTimeSignature(TimeSignature(timeSignature))
        val intent = Intent("ch.exampledev.sevenmetronome.action.TIME_SIGNATURE_CHANGED")
        intent.putExtra("TIME_SIGNATURE_KEY_FOR_INTENTS", timeSignature)
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(intent)
    }

    private fun showTimeSignaturePicker() {
        val timeSignaturePicker = TimeSignatureDialogFragment()
        val args = Bundle()
        timeSignaturePicker.setListener(this)
        // Hands the dialog the currently displayed text under time_sig_value.
        args.putCharSequence("time_sig_value", timeSignatureView.text)
        timeSignaturePicker.arguments = args
        timeSignaturePicker.show(parentFragmentManager, "DialogTimeSigPicker")
    }

    private fun registerReceiver(){
        LocalBroadcastManager.getInstance(activity!!).apply {
            registerReceiver(
                timeSignatureReceiver,
                IntentFilter("ch.exampledev.sevenmetronome.action.TIME_SIGNATURE_CHANGED")
            )
        }

    }

    private fun unregisterReceiver(){
        LocalBroadcastManager.getInstance(activity!!)
            .unregisterReceiver(timeSignatureReceiver)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        // A tap's up event returns true here and opens the picker even if a small move already
        // sent the intercept broadcast; all other events fall through to the manual handling
        // below.
        if (gestureDetector.onTouchEvent(motionEvent)) {
            if (view === timeSignatureView) {
                timeSignatureView.isPressed = false
                showTimeSignaturePicker()
            }
            return true
        } else {
            when (motionEvent.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    slidingInterceptSent = false
                    if (view === timeSignatureView) {
                        timeSignatureView.isPressed = true
                    }
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    if (view === timeSignatureView) {
                        // Reached for releases the detector does not count as a tap, for example
                        // after a long press; the picker opens only if no move happened during the
                        // gesture.
                        if (!slidingInterceptSent){
                            showTimeSignaturePicker()
                        }
                        timeSignatureView.isPressed = false
                    }
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Let the parent intercept the touch once the finger moves
                    if (!slidingInterceptSent) {
                        val intent = Intent("com.example.sevenmetronome.action.TEMPO_SLIDING_INTERCEPT_TOUCH")
                        intent.putExtra("com.example.sevenmetronome.INTERCEPT_TOUCH_DISALLOWED", false)
                        LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                        slidingInterceptSent = true
                    }
                    return true
                }
                // Cancel or a second finger only clears the pressed look; no picker opens and the
                // flag is left unchanged.
                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_POINTER_DOWN ->{
                    if (view == timeSignatureView) {
                        timeSignatureView.isPressed = false
                    }
                    return true
                }
                else -> return false
            }
        }
    }

    private fun setTimeSignatureText(sig: String) {
        // Updates both the cached model string and the view, and the next picker opens on the
        // view's text.
        timeSignature.bachFontsString = sig
        timeSignatureView.text = sig
    }

}
