/*
 * Bottom sheet behavior whose gestures can be switched off. While locked, both touch interception
 * and touch handling return false without reaching the base class, so the sheet ignores drags.
 * When unlocked, it behaves like the standard behavior. The lock starts off and changes only
 * through setLocked.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public final class LockableBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {



    private boolean locked;

    public LockableBottomSheetBehavior() {
        super();
    }

    /**
     * This two-argument constructor allows the behavior to be declared from layout XML.
     */
    public LockableBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if(!locked) {
            return super.onInterceptTouchEvent(parent, child, event);
        }
        else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if(!locked) {
            return super.onTouchEvent(parent, child, event);
        }
        else {
            return false;
        }
    }


}
