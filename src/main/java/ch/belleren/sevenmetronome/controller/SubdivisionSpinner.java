package ch.belleren.sevenmetronome.controller;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Custom spinner that handles the position of the dropdown.
 */
public class SubdivisionSpinner extends AppCompatSpinner {

    /**
     * One-param constructor. Passes the parameter further up the hierarchy.
     * @param context Application context.
     */
    public SubdivisionSpinner( Context context) {
        super(context);
    }

    /**
     * Two-params constructor. Passes the parameters further up the hierarchy.
     * @param context Application context.
     * @param attrs XML attribute set.
     */
    public SubdivisionSpinner( Context context,
                               AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Three-params constructor. Passes the parameters further up the hierarchy.
     * @param context Application context.
     * @param attrs XML attribute set.
     * @param defStyle Def. style for the XML attributes.
     */
    public SubdivisionSpinner( Context context,  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Align the dropdown with the new dimensions of the item title.
     */
    private final void alignDropDown() {
        // Shifts the dropdown down by the spinner's own height so it opens below the title.
        setDropDownVerticalOffset(getMeasuredHeight());
    }

    /**
     * Align the dropdown when the layout is laid out.
     * @param changed Whether the dimensions of the view have changed.
     * @param l Left.
     * @param t Top.
     * @param r Right.
     * @param b Bottom.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super so the height from this layout pass is final. The height can change
        // when the selected title changes.
        alignDropDown();
    }
}
