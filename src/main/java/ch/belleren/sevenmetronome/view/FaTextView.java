/*
 * A ClickableTextView that switches to the Font Awesome typeface after the parent constructors
 * have set Roboto Regular, keeping the same conditional touch-intercept handling.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;

import ch.belleren.sevenmetronome.model.Typefaces;

public class FaTextView extends ClickableTextView {

	public FaTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Typefaces.fontAwesome);
	}
	
	public FaTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typefaces.fontAwesome);
	}
	
	public FaTextView(Context context) {
		super(context);
		setTypeface(Typefaces.fontAwesome);
	}

}
