/*
 * Scales its drawable to a square box of iconSize pixels and places it in the view: centered
 * vertically, and horizontally by the alignment attribute. The three attributes are read once at
 * construction. The image matrix is rebuilt after every layout pass, because the measured size is
 * known only then. A rotate flag is stored and exposed through its getter and setter.
 */
package ch.belleren.sevenmetronome.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import ch.belleren.sevenmetronome.R;

public class IconView extends ImageView {

    /**
     * Target edge length in pixels for both axes. The default of 0, used when the attribute is
     * absent or no attributes exist, turns off matrix placement entirely.
     */
    private float iconSize;
     /**
      * The declaration order is significant: readAttributes indexes values() with the attribute
      * integer, so 0 is CENTER, 1 is LEFT and 2 is RIGHT.
      */
     public enum Alignment {
        CENTER, LEFT, RIGHT;
    };

    private  Alignment alignment = Alignment.CENTER;
    private boolean mRotate;


    public IconView(Context context) {
        super(context);
        readAttributes(null);
    }

    public IconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public IconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }




    /**
     * Placement is computed from the unscaled drawable, then scaled about the drawable's center.
     * Example: a 100x60 view, a 24x24 drawable and iconSize 48 give scale 2 and translation (38,
     * 18). With no padding, the pivot at (12,12) makes the icon span x 26..74 and y 6..54,
     * centered in the view.
     */
    private void applyMatrix() {
        if (iconSize != 0) {
            final Matrix matrix = getMatrix();
            // A drawable must be set whenever iconSize is nonzero, because its intrinsic size is
            // read here.
            final int drawableWidth = getDrawable().getIntrinsicWidth();
            final int drawableHeight = getDrawable().getIntrinsicHeight();
            final int w = getMeasuredWidth();
            final int h = getMeasuredHeight();
            final float scaleX = iconSize / drawableWidth;
            final float scaleY = iconSize / drawableHeight;
            float translationX = 0f;
            float translationY = (float) Math.round((h - drawableHeight) * 0.5f);
            switch (alignment) {
                // Any unmatched value falls through to CENTER.
                default:
                case CENTER :
                    translationX = (float) Math.round((w - drawableWidth) * 0.5f) - getPaddingStart();
                    translationY -= getPaddingTop();
                    break;
                // LEFT keeps the unscaled drawable's left edge at x 0. The scaled icon then
                // extends equally around that drawable's center.
                case LEFT:
                    break;
                case RIGHT:
                    // Puts the unscaled right edge at the inner end padding.
                    translationX = (float) Math.round((double) (w - drawableWidth - getPaddingEnd()));
                    break;
            }
            matrix.setTranslate(translationX, translationY);
            matrix.preScale(scaleX, scaleY, drawableWidth / 2f, drawableHeight / 2f);
            // The image matrix is honored only with ScaleType.MATRIX.
            setScaleType(ScaleType.MATRIX);
            setImageMatrix(matrix);
        }

    }

    private void readAttributes(AttributeSet attrs) {
        // Views built in code keep the defaults: size 0, CENTER, and not rotated.
        if(attrs == null) {
            return;
        }
        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.IconView);
        iconSize = a.getDimension(R.styleable.IconView_iconBoxSize, 0);
        mRotate = a.getBoolean(R.styleable.IconView_iconRotate, false);
        alignment = Alignment.values()[a.getInt(R.styleable.IconView_iconHorizontalAlignment, 0)];
        a.recycle();
    }

    public final boolean getMRotate() {
        return mRotate;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        applyMatrix();
    }


    public final void setMRotate(boolean mRotate) {
        this.mRotate = mRotate;
    }
}
