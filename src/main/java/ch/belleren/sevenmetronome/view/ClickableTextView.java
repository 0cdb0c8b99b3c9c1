/*
 * A Roboto Regular text view that, while its flag is set, asks its parent not to intercept touches
 * once a drag begins, and drops that request when the gesture ends.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ClickableTextView extends RobotoRegularView {
	
	/**
	 * True only for views built with the context-only constructor; views inflated from XML start
	 * with false until setDisallowInterceptTouch is called.
	 */
	private boolean disallowInterceptTouch;

	public ClickableTextView(Context context) {
		super(context);
		disallowInterceptTouch = true;
	}

	public ClickableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (disallowInterceptTouch) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				getParent().requestDisallowInterceptTouchEvent(false);
				break;
			case MotionEvent.ACTION_MOVE:
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			}
		}
		return super.onTouchEvent(ev);
	}
	
	public void setDisallowInterceptTouch(boolean disallow) {
		this.disallowInterceptTouch = disallow;
	}

}
