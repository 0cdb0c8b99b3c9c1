/*
 * Draws one fixed bitmap at its top left and sizes itself to it. move changes only its
 * translation, so following the finger needs no new layout pass.
 */
package ch.belleren.sevenmetronome.controller.drag;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * The floating copy of a dragged view: a picture of it that the DragLayer moves with the finger.
 */
public final class DragView extends View {

    private final Bitmap bitmap;

    public DragView(Context context, Bitmap bitmap) {
        super(context);
        this.bitmap = bitmap;
    }

    /**
     * Places the copy with its top left at x, y in DragLayer coordinates.
     */
    public void move(int x, int y) {
        setTranslationX(x);
        setTranslationY(y);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the bitmap's size whatever the parent offers.
        setMeasuredDimension(bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0f, 0f, null);
    }
}
