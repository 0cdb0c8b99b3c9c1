/*
 * A text view that applies the shared time-signature typeface from Fonts, whichever of the three
 * constructors creates it.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.init.Fonts;

public final class TimeSignatureView extends AppCompatTextView {
    public TimeSignatureView(Context context) {
        super(context);
        initView();
    }

    public TimeSignatureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TimeSignatureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private final void initView() {
        // Runs after the super constructor has applied the XML attributes, so this typeface
        // replaces any typeface set there.
        setTypeface(Fonts.instance.getTimeSignatureTypeface());
    }
}
