/*
 * A TextView that applies the Roboto Regular typeface in every constructor; ClickableTextView and
 * its subclasses build on it and may replace the typeface after super returns.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.belleren.sevenmetronome.model.Typefaces;

public class RobotoRegularView extends TextView {

	public RobotoRegularView(Context context) {
		super(context);
		setTypeface(Typefaces.robotoRegular);
	}

	public RobotoRegularView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typefaces.robotoRegular);
	}

	public RobotoRegularView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Typefaces.robotoRegular);
	}

}
