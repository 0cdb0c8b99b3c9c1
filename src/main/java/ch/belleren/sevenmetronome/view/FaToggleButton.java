/*
 * A toggle button drawn in Font Awesome that, while its flag is set, blocks parent interception
 * during a drag and releases it on up or cancel. Every constructor enables the flag through
 * initTypeface, so it starts true however the view is built.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ToggleButton;

import ch.belleren.sevenmetronome.model.Typefaces;

public class FaToggleButton extends ToggleButton {
	
	private boolean disallowInterceptTouch;

	public FaToggleButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTypeface();
	}

	public FaToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTypeface();
	}

	public FaToggleButton(Context context) {
		super(context);
		initTypeface();
	}

	/**
	 * Despite the name, this also sets the intercept flag, and each constructor relies on that.
	 */
	private void initTypeface() {
		disallowInterceptTouch = true;
		setTypeface(Typefaces.fontAwesome);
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
	
	/**
	 * Passing false makes onTouchEvent skip the parent requests and behave like a plain toggle
	 * button.
	 */
	public void setDisallowInterceptTouch(boolean disallow) {
		this.disallowInterceptTouch = disallow;
	}

}
