/*
 * Horizontal scroll view that also recognizes two-finger pinches. It reports each horizontal pinch
 * step to an optional listener as a content-coordinate range and a scale ratio. A pinch sets the
 * scaling flag, and while the flag is set, scrolling is suppressed. After a pinch ends or a finger
 * lifts, a runnable checks the scroll position every 250 ms. It clears the flag once two checks in
 * a row match.
 */
package ch.belleren.sevenmetronome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.HorizontalScrollView;

import ch.belleren.sevenmetronome.controller.ScaleConfig;

public final class ScaleGestureHorizontalScrollView extends HorizontalScrollView {

    private ScaleGestureDetector scaleDetector;
    private boolean scaling;
    private MergeDetachListener mergeDetachListener;

    /**
     * Scroll position recorded at the previous settle check.
     */
    private int scrollTarget;
    private Handler handler;
    private Runnable settleRunnable;

    /**
     * onScale receives the content x range centered on the pinch focus and the span ratio since
     * the last step. onScaleEnded is called once when the detector ends the pinch.
     */
    public interface MergeDetachListener {
        void onScale(float startX, float endX, float scale);

        void onScaleEnded();
    }

    public ScaleGestureHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public ScaleGestureHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScaleGestureHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureListener());
        // Posts to the looper of the constructing thread.
        handler = new Handler();
        // re-posts itself until the scroll position stops changing, then ends the scaling state
        settleRunnable = () -> {
            int currentScroll = getScrollX();
            int delta = scrollTarget - currentScroll;
            // Example: a fling moves the position from 300 to 420. The check sees a delta, records
            // 420 and checks again after 250 ms. The flag clears only when no movement occurred in
            // between.
            if (delta == 0) {
                scaling = false;
                invalidate();
            } else {
                scrollTarget = getScrollX();
                handler.postDelayed(settleRunnable, 250);
            }
        };
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Claims the gesture as soon as a second finger lands, so the detector in onTouchEvent
            // sees both pointers.
            case MotionEvent.ACTION_POINTER_DOWN:
                return true;
            default:
                try {
                    return super.onInterceptTouchEvent(ev);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return false;
                }
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // When the fingers are horizontally closer than the configured minimum span, the event is
        // rewritten as a cancel to end the pinch. It is then reported as not consumed.
        if (scaleDetector.isInProgress() && scaleDetector.getCurrentSpanX() < ScaleConfig.Companion.getMinScaleSpan()) {
            ev.setAction(MotionEvent.ACTION_CANCEL);
            scaleDetector.onTouchEvent(ev);
            return false;
        }
        scaleDetector.onTouchEvent(ev);

        // Starts settle polling when a touch sequence ends without an active pinch.
        if (!scaleDetector.isInProgress() && (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL)) {
            scrollTarget = getScrollX();
            handler.postDelayed(settleRunnable, 250);
        }

        try {
            // While scaling, short-circuiting skips the base handling, so the content does not
            // scroll during a pinch.
            return (scaling || super.onTouchEvent(ev));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setMergeDetachListener(MergeDetachListener listener) {
        mergeDetachListener = listener;
    }

    private final class ScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float span = detector.getCurrentSpanX();
            float oldSpan = detector.getPreviousSpanX();

            // Adding the scroll offset moves the focus into content coordinates. Example: scrollX
            // 300, focusX 100 and span 200 give the range 300..500. A previous span of 160 gives
            // scale 1.25.
            float focus = getScrollX() + detector.getFocusX();
            float startX = focus - (span / 2);
            float endX = focus + (span / 2);
            float scale = span / oldSpan;
            // A zero current span would give a ratio of 0. It is reported as 1 instead.
            if (scale == 0f) {
                scale = 1f;
            }

            if (mergeDetachListener != null) {
                mergeDetachListener.onScale(startX, endX, scale);
            }
            invalidate();
            return true;
        }



        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            // Cancels any pending settle check, so the flag stays set for the whole pinch.
            handler.removeCallbacks(settleRunnable);
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            // The flag is not cleared here. The settle check clears it once any scrolling has
            // stopped.
            handler.postDelayed(settleRunnable, 250);
            if (mergeDetachListener != null) {
                mergeDetachListener.onScaleEnded();
            }
            super.onScaleEnd(detector);
        }

    }
}
