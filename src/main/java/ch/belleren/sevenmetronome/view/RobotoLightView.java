/*
 * A TextView that applies the Roboto Light typeface in every constructor, so neither layouts nor
 * code need to set the font themselves.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import ch.belleren.sevenmetronome.model.Typefaces;

public class RobotoLightView extends TextView {

	public RobotoLightView(Context context) {
		super(context);
		setTypeface(Typefaces.robotoLight);
	}

	public RobotoLightView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(Typefaces.robotoLight);
	}

	public RobotoLightView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(Typefaces.robotoLight);
	}

}
