/*
 * A Spinner that keeps its parent from intercepting touches from the first down until the gesture
 * ends or is cancelled, so an enclosing scrolling container cannot take over the gesture.
 */
package ch.belleren.sevenmetronome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Spinner;

public class TweakedSpinner extends Spinner {

	public TweakedSpinner(Context context) {
		super(context);
	}

	public TweakedSpinner(Context context, int mode) {
		super(context, mode);
	}

	public TweakedSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * SuppressLint silences the lint warning that these two constructors exist only on newer API
	 * levels than the minimum.
	 */
	@SuppressLint("NewApi")
	public TweakedSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@SuppressLint("NewApi")
	public TweakedSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
		super(context, attrs, defStyleAttr, mode);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// getActionMasked strips the pointer index, unlike the getAction checks in the other
		// views. Claiming on ACTION_DOWN as well blocks interception before any movement.
		switch (event.getActionMasked()) {
	    case MotionEvent.ACTION_DOWN:
	    case MotionEvent.ACTION_MOVE:
	        getParent().requestDisallowInterceptTouchEvent(true);
	        break;
	    case MotionEvent.ACTION_UP:
	    case MotionEvent.ACTION_CANCEL:
	        getParent().requestDisallowInterceptTouchEvent(false);
	        break;
	    }
	    return super.onTouchEvent(event);
	}

}
