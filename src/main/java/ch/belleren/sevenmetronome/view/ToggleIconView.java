/*
 * An icon view with a checked flag that flips on each click. The flag is added to the drawable
 * state as state_checked, so state-list drawables can show it. setChecked and toggle both refresh
 * the drawable state after changing the flag.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class ToggleIconView extends IconView implements Checkable {

    private boolean checked;
    private final int[] checkedState = { android.R.attr.state_checked };

    public ToggleIconView(Context context) {
        super(context);
    }

    public ToggleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ToggleIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final int[] mergeStates(int[] state, int[] otherState) {
        return View.mergeDrawableStates(state, otherState);
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so that state_checked has room when it is merged in.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (this.isChecked()) {
            // The merge writes into drawableState in place, so its return value is not needed.
            mergeStates(drawableState, this.checkedState);
        }

        return drawableState;
    }

    @Override
    public boolean performClick() {
        // The flag flips before super.performClick runs, so click listeners already see the new
        // state.
        this.toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        this.refreshDrawableState();
    }

    @Override
    public void toggle() {
        this.checked = !this.checked;
        this.refreshDrawableState();
    }
}
