/*
 * Forwards touches to a SlideTempoController only after a local broadcast enables forwarding, and
 * consumes them while the controller is showing. The receiver is registered on attach and removed
 * on detach. Both the intercept and touch paths use handleTouch. While forwarding, intercepting
 * steals the gesture from children once the controller shows. A pointer-down, up or cancel
 * schedules a reset 120 ms later that turns forwarding off, unless a new enabling broadcast
 * arrives first.
 */
package ch.belleren.sevenmetronome.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.belleren.sevenmetronome.controller.SlideTempoController;

/**
 * A FrameLayout that is used to intercept MotionEvents when the tempo is adjusted via a slide gesture
 */
public final class TempoChangerLayer extends FrameLayout {

    private final Handler handler = new Handler();
    /**
     * Resets to pass-through. Clearing touchState makes the next forwarded gesture start with a
     * synthesized down again.
     */
    private final Runnable restoreRunnable = () -> {
        interceptDisallowed = true;
        touchState = 0;
    };

    private SlideTempoController controller;

    /**
     * Forwarding stays off until a broadcast enables it.
     */
    private boolean interceptDisallowed = true;
    /**
     * 0 means nothing has been forwarded since the last reset, and 1 means the controller has
     * received its first event.
     */
    private int touchState;

    private final SlidingReceiver receiver = new SlidingReceiver();

    public TempoChangerLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerReceiver();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterReceiver();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The controller is created once, on the first layout. Until then, events are not
        // consumed.
        if (controller == null) {
            controller = new SlideTempoController(this);
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev);
    }

    private boolean handleTouch(MotionEvent e) {
        if (!interceptDisallowed) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_POINTER_DOWN:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    // Removing and then posting keeps only one reset pending, timed from the
                    // latest of these events.
                    handler.removeCallbacks(restoreRunnable);
                    handler.postDelayed(restoreRunnable, 120);
                    break;
                default:
                    break;
            }
            if (controller != null) {
                // the first forwarded event of a gesture is turned into a down event
                if (touchState == 0) {
                    e.setAction(MotionEvent.ACTION_DOWN);
                    touchState = 1;
                }
                controller.onTouchEvent(e);
                // Events are consumed only while the controller reports it is showing.
                return controller.isShowing();
            }
        }
        return false;
    }

    private void registerReceiver() {
        // The action string must match the one the sender broadcasts.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, new IntentFilter("com.example.sevenmetronome.action.TEMPO_SLIDING_INTERCEPT_TOUCH"));
    }

    private void unregisterReceiver() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }

    private final class SlidingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // A missing extra defaults to true, which turns forwarding off.
            interceptDisallowed = intent.getBooleanExtra("com.example.sevenmetronome.INTERCEPT_TOUCH_DISALLOWED", true);
            if (!interceptDisallowed) {
                // Enabling cancels a pending reset, so it cannot immediately turn forwarding off
                // again.
                handler.removeCallbacks(restoreRunnable);
            }
        }
    }
}
