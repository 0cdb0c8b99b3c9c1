/*
 * A button drawn in the Font Awesome typeface that always claims the touch stream from its parent
 * on move, with no flag to turn this off.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import ch.belleren.sevenmetronome.model.Typefaces;

public class FaButton extends Button {

	public FaButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setTypeface(Typefaces.fontAwesome);
	}
	
	public FaButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typefaces.fontAwesome);
	}
	
	public FaButton(Context context) {
		super(context);
		setTypeface(Typefaces.fontAwesome);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			getParent().requestDisallowInterceptTouchEvent(false);
			break;
		case MotionEvent.ACTION_MOVE:
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		return super.onTouchEvent(ev);
	}

}
