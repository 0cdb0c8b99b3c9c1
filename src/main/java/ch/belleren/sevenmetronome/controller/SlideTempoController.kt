/*
 * Turns a slow, mostly vertical one-finger drag into a tempo change, which is shown on one of two
 * side panels and broadcast inside the app. onTouchEvent checks each drag against touch slop,
 * elapsed time and velocity, picks a panel side and calls show(). Once the fade-in listener marks
 * the panel Visible, further moves change slideBpm, and applyTempo rounds it, draws it on both
 * views and broadcasts it. Lifting the finger schedules hideRunnable after hideDelay, and every
 * new touch event cancels that pending hide. The state field is shared with the animation
 * listeners, which finish each transition: show() acts only from Hidden and hide() only from
 * Visible.
 */
package ch.belleren.sevenmetronome.controller

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Handler
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.model.rhythm.Tempo
import ch.belleren.sevenmetronome.utils.App
import ch.belleren.sevenmetronome.view.TempoChangerView
import kotlin.math.abs
import kotlin.math.roundToInt

class SlideTempoController(viewGroup: ViewGroup) {

    /**
     *  Displays the slide panel
     */
    private fun show() {
        // A panel that is already fading or shown is left alone, so repeated qualifying moves
        // cannot restart the fade-in.
        if (state != PanelState.Hidden) return
        val viewGroup: ViewGroup

        if (side == Side.Left) {
            state = PanelState.AnimateLeftIn
            // Drawing is turned back on here because the fade-out listener turns it off when the
            // panel is hidden.
            leftView.setWillNotDraw(false)

            // The group stays INVISIBLE while it fades in, and the fade-in listener switches it to
            // VISIBLE at the end.
            leftGroupView.visibility = View.INVISIBLE
            viewGroup = leftGroupView
        } else {
            state = PanelState.AnimateRightIn
            rightView.setWillNotDraw(false)

            rightGroupView.visibility = View.INVISIBLE
            viewGroup = rightGroupView
        }

        viewGroup.startAnimation(fadeInAnimation)
    }

    /**
     *  Hides the slide panel
     */
    private fun hide() {
        // Only a fully visible panel fades out, so a reset during a fade-in does nothing and the
        // panel still ends up Visible.
        if (state != PanelState.Visible) return
        val viewGroup: ViewGroup

        if (side == Side.Left) {
            state = PanelState.AnimateLeftOut
            viewGroup = leftGroupView
        } else {
            state = PanelState.AnimateRightOut
            viewGroup = rightGroupView
        }

        viewGroup.startAnimation(fadeOutAnimation)
    }

    /**
     *  States of the slide panel
     */
    private enum class PanelState {
        Visible,
        Hidden,
        AnimateRightIn,
        AnimateRightOut,
        AnimateLeftIn,
        AnimateLeftOut
    }

    private enum class Side {
        Left,
        Right
    }

    /**
     * Read and written both by touch handling and by the animation listeners, which move it from
     * an Animate state to Visible or Hidden.
     */
    private var state = PanelState.Hidden
    private var side = Side.Left

    private val leftGroupView = viewGroup.findViewById<View>(R.id.left_tempo_changer_view_group) as ViewGroup
    private val rightGroupView = viewGroup.findViewById<View>(R.id.right_tempo_changer_view_group) as ViewGroup

    private val leftView = viewGroup.findViewById<View>(R.id.left_tempo_changer_drawing_view) as TempoChangerView
    private val rightView = viewGroup.findViewById<View>(R.id.right_tempo_changer_drawing_view) as TempoChangerView

    /**
     * Allows one slide decision per gesture: it is cleared at the first move that passes the slop,
     * time and velocity checks, and restored on ACTION_UP or reset.
     */
    private var allowSlide = true
    private val handler = Handler()

    private val velocityTracker = VelocityTracker.obtain()
    /**
     * Set each time a panel is opened, from the display height.
     */
    private var pixelsPerBpm = 0f

    private var touchDownX =  0f
    private var touchDownY = 0f
    /**
     * Zero means there is no previous position, which is why ACTION_UP and reset store 0.
     */
    private var lastTouchY = 0f
    /**
     * Kept unrounded between moves. applyTempo rounds it only for display and broadcast.
     */
    private var slideBpm = 0f

    private val hideDelay: Long = 200

    private val fadeInAnimation = createFadeInAnimation()
    private val fadeOutAnimation = createFadeOutAnimation()

    private val hideRunnable = createHideRunnable()

    // ------------------------------------------------------------------------------------
    companion object {
        // Read once from the application context and shared by all instances; scaledTouchSlop is
        // the threshold a drag must pass.
        private val viewConfig = ViewConfiguration.get(App.appContext)
        private val friction = ViewConfiguration.getScrollFriction()
    }
    // ------------------------------------------------------------------------------------

    val isShowing: Boolean
        get() = (state != PanelState.Hidden)

    /**
     *  Moves the view slider
     */
    fun onTouchEvent(ev: MotionEvent): Boolean {
        // Any new touch cancels a pending hide, so touching again within hideDelay keeps the panel
        // open.
        handler.removeCallbacks(hideRunnable)

        // A second finger aborts the slide, and the event is reported as not consumed.
        if (ev.pointerCount > 1) {
            reset()

            touchDownX = ev.x
            touchDownY = ev.y

            return false

        } else {

            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchDownX = ev.x
                    touchDownY = ev.y

                    // A drag that goes on after ACTION_DOWN keeps the last tracked Y instead of
                    // jumping to the new down point.
                    if (lastTouchY == 0f) {
                        lastTouchY = touchDownY
                    }

                    return false
                }
                MotionEvent.ACTION_MOVE -> {
                    val yy = ev.y

                    if (allowSlide && (state != PanelState.Visible)) {
                        velocityTracker.addMovement(ev)
                        // With units of 1, velocities are in pixels per millisecond, so only drags
                        // slower than 1.5 px/ms that are more vertical than horizontal open the
                        // panel.
                        velocityTracker.computeCurrentVelocity(1)

                        if (abs(touchDownY - yy) > viewConfig.scaledTouchSlop && ev.eventTime - ev.downTime > 100) {
                            if (abs(velocityTracker.xVelocity) < abs(velocityTracker.yVelocity) && abs(velocityTracker.yVelocity) < 1.5f) {
                                allowSlide = false

                                // A drag that has moved farther sideways than vertically is given
                                // up for this gesture, since allowSlide is now false.
                                if (abs(touchDownX - ev.x) > abs(touchDownY - yy)) {
                                    return false
                                } else {
                                    val display = (App.appContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
                                    val size = Point()
                                    display.getSize(size)
                                    // Integer division first, for example a height of 1920 gives
                                    // 1920 / 220 = 8, which becomes 4 after the halving below, so
                                    // 40 px of drag is 10 BPM.
                                    pixelsPerBpm = (size.y / 220).toFloat()

                                    // A touch on the right half of the screen uses the left panel,
                                    // and a touch on the left half uses the right panel.
                                    if (ev.x > size.x.toFloat() / 2) {
                                        // While the other panel is still fading out, the side is
                                        // not switched, and allowSlide is restored so a later move
                                        // can try again.
                                        if ((side == Side.Right) && (state == PanelState.AnimateRightOut)) {
                                            allowSlide = true
                                            return false
                                        }

                                        side = Side.Left
                                        leftView.bpm = App.currentBar!!.tempo.bpm

                                    } else {
                                        if ((side == Side.Left) && (state == PanelState.AnimateLeftOut)) {
                                            allowSlide = true
                                            return false
                                        }

                                        side = Side.Right
                                        rightView.bpm = App.currentBar!!.tempo.bpm
                                    }

                                    pixelsPerBpm *= 0.5f

                                    show()
                                    velocityTracker.clear()
                                    // The slide starts from the current bar's tempo, not from the
                                    // value on the panel.
                                    slideBpm = App.currentBar!!.tempo.bpm.toFloat()

                                    lastTouchY = yy
                                }
                            } else {
                                return false
                            }
                        } else {
                            return false
                        }
                    } else  if (state == PanelState.Visible) {
                        // Moving up makes the difference positive and raises the tempo. Moves
                        // under one pixel are scaled by the platform scroll friction instead of
                        // pixelsPerBpm, so jitter barely changes the tempo.
                        val difference = if (abs(lastTouchY - yy) < 1) {
                            (lastTouchY - yy) * friction
                        } else {
                            (lastTouchY - yy) / pixelsPerBpm
                        }

                        // The unrounded tempo is kept, so slow moves add up.
                        slideBpm = clampTempo(slideBpm + difference)
                        applyTempo(slideBpm)

                        lastTouchY = yy
                    } else {
                        return false
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // Clearing lastTouchY and allowSlide lets the next gesture start fresh. The
                    // panel itself only hides after hideDelay.
                    lastTouchY = 0f
                    allowSlide = true

                    handler.postDelayed(hideRunnable, hideDelay)
                }
                MotionEvent.ACTION_CANCEL -> {
                    reset()
                }
                MotionEvent.ACTION_POINTER_UP -> {
                    reset()
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    reset()
                }
                else -> { return false }
            }
        }

        // Every branch that does not return early reports the event as consumed.
        return true
    }

    /**
     *  Resets the panel to hidden state
     */
    private fun reset() {
        lastTouchY = 0f
        allowSlide = true

        hide()
    }

    /**
     *  Applies a new tempo to the views and broadcasts it. Clamps the tempo between 20-240.
     */
    private fun applyTempo(newTempo: Float) {
        // Both views get the same value whichever panel is showing, for example 120.6 becomes 121.
        val newBpm = clampTempo(newTempo).roundToInt()

        leftView.bpm = newBpm
        rightView.bpm = newBpm

        broadcastTempo(newBpm)
    }

    /**
     *  Clamps the tempo between 240-20
     */
    private fun clampTempo(newTempo: Float): Float {
        var value = newTempo
        // A value above the maximum or below the minimum is set to that bound. Values between them
        // pass through unchanged.
        value  = if (value > Tempo.TEMPO_MAX) Tempo.TEMPO_MAX.toFloat() else value
        value  = if (value < Tempo.TEMPO_MIN) Tempo.TEMPO_MIN.toFloat() else value

        return value
    }

    /**
     *  Broadcasts the new tempo
     */
    private fun broadcastTempo(newBpm: Int) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app for this
        // action get the new BPM.
        val tempoIntent = Intent("ch.exampledev.sevenmetronome.action.TEMPO_WITH_SLIDE_OR_KEY_CHANGED")

        tempoIntent.putExtra("ch.exampledev.sevenmetronome.BPM_CHANGE_EXTRA_INT", newBpm)
        LocalBroadcastManager.getInstance(App.appContext).sendBroadcast(tempoIntent)
    }

    /**
     *  Creates the runnable that hides the panel
     */
    private fun createHideRunnable(): Runnable {
        return Runnable {
            hide()
        }
    }

    /**
     *  Creates the fade in animation
     */
    private fun createFadeInAnimation(): Animation {
        val animation = AnimationUtils.loadAnimation(App.appContext, android.R.anim.fade_in)
        // A short fade-in, so the panel appears almost as soon as the slide is recognised.
        animation.duration = 75

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(aAnimation: Animation) {
                // ignore
            }

            override fun onAnimationRepeat(aAnimation: Animation) {
                // ignore
            }

            override fun onAnimationEnd(aAnimation: Animation) {
                // The side is taken from state, not from side, so it matches the show() call that
                // started this animation.
                val groupView = if (state == PanelState.AnimateLeftIn) {
                    leftGroupView
                } else {
                    rightGroupView
                }
                groupView.visibility = View.VISIBLE

                state = PanelState.Visible
            }
        })

        return animation
    }

    /**
     *  Creates the fade out animation
     */
    private fun createFadeOutAnimation(): Animation {
        val animation = AnimationUtils.loadAnimation(App.appContext, android.R.anim.fade_out)
        // The fade-out is longer than the fade-in, and side switches are refused in onTouchEvent
        // during that time.
        animation.duration = 250

        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(aAnimation: Animation) {
                // ignore
            }

            override fun onAnimationRepeat(aAnimation: Animation) {
                // ignore
            }

            override fun onAnimationEnd(aAnimation: Animation) {
                val drawingView: TextView

                if (state == PanelState.AnimateLeftOut) {
                    leftGroupView.visibility = View.GONE
                    drawingView = leftView
                } else {
                    rightGroupView.visibility = View.GONE
                    drawingView = rightView
                }

                // Turns off drawing for the hidden view until show() turns it back on, then marks
                // the panel Hidden so show() can run again.
                drawingView.setWillNotDraw(true)

                state = PanelState.Hidden
            }
        })

        return animation
    }
}
