/*
 * Shows a drawing panel and watches its touches so that, in each gesture, the first move sends a
 * local broadcast with an intercept-touch action and a false extra. A down event re-arms the flag,
 * so a move sends at most one broadcast until the next down; every other action is left unhandled.
 * The panel is inflated only once per fragment instance and is reused on later view creations.
 */
package ch.belleren.sevenmetronome.draw

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.belleren.sevenmetronome.R

class BeatDrawFragment : Fragment(), View.OnTouchListener {
    private var interceptBroadcastSent: Boolean = false
    private var beatDrawPanel: BeatDrawPanel? = null

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (beatDrawPanel == null) {
            beatDrawPanel = inflater.inflate(R.layout.fragment_beat_draw, container, false) as BeatDrawPanel
        }
        beatDrawPanel?.setOnTouchListener(this)
        return beatDrawPanel
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
        when (motionEvent.actionMasked) {
            MotionEvent.ACTION_DOWN -> interceptBroadcastSent = false

            MotionEvent.ACTION_MOVE -> {
                if (!interceptBroadcastSent) {
                    val intent = Intent()
                    intent.action = "com.example.sevenmetronome.action.TEMPO_SLIDING_INTERCEPT_TOUCH"
                    intent.putExtra("com.example.sevenmetronome.INTERCEPT_TOUCH_DISALLOWED", false)
                    LocalBroadcastManager.getInstance(activity!!).sendBroadcast(intent)
                    interceptBroadcastSent = true
                }
            }

            else -> return false
        }
        // Down and move events are consumed, so the panel keeps receiving the later events of the
        // same gesture.
        return true
    }
}
