/*
 * Draws a vertical tempo gauge as a custom text view. A left-hand scale counts down from TEMPO_MAX
 * in steps of 20 with major and half ticks. A centre track is filled from the bottom up to the
 * current bpm, and a marker line with the bpm number runs to the right. Geometry comes from the
 * canvas clip bounds on the first draw and is cached. setBpm stores a new value and invalidates
 * the view to trigger a redraw.
 */
package ch.belleren.sevenmetronome.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.utils.App;

public final class TempoChangerView extends AppCompatTextView {

    private static final float seekWidth;

    private static final float strokeWidth;

    private static final float canvasMargin;

    private static final float numberOffset;

    private static final float valueOffset;

    private static final float halfSeekWidth;

    static {
        seekWidth = App.Companion.getAppContext().getResources().getDimension(R.dimen.tempo_changer_seek_width);
        strokeWidth = App.Companion.getAppContext().getResources().getDimension(R.dimen.tempo_changer_stroke_width);
        canvasMargin = App.Companion.getAppContext().getResources().getDimension(R.dimen.tempo_changer_canvas_margin);
        // Scale labels sit 0.8 margins below each tick's reference, and the bpm text sits 1.2
        // margins above the bottom before the bpm height is added.
        numberOffset = canvasMargin * 0.8f;
        valueOffset = canvasMargin * 1.2f;
        halfSeekWidth = seekWidth / 2;
    }

    private int bpm;
    private int accentColor;
    private int lineColor;
    private float boundsTop;
    private float boundsBottom;
    private float boundsLeft;
    private float boundsRight;
    private float tickSpacing;
    private float centerX;
    private float pixelsPerBpm;

    private Paint fillPaint;
    private Paint strokePaint;
    private Paint textPaint;
    private Paint valuePaint;

    /**
     * Once true, the geometry from the first draw is kept, so later size changes do not recompute
     * it.
     */
    private boolean boundsReady;

    public TempoChangerView(Context context) {
        super(context);
        initView();
    }

    public TempoChangerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TempoChangerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private final void initView() {
        boundsReady = false;
        initColors();
        initPaints();

        // The starting value is the tempo of the app's current bar, read at construction.
        bpm = App.Companion.getCurrentBar().getTempo().getBpm();
        // Needed so onDraw runs for this view.
        setWillNotDraw(false);
    }

    private final void initColors() {
        // The dark-theme flag is read once here, so a later change only shows in a new view.
        lineColor = ContextCompat.getColor(getContext(), App.Companion.isDarkTheme() ? R.color.almostWhite : R.color.grey);
        accentColor = ContextCompat.getColor(getContext(), R.color.red);
    }

    private final void initPaints() {
        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        // A line drawn with this paint is as thick as the seek track, so drawLine fills the
        // track's full width.
        fillPaint.setStrokeWidth(seekWidth);
        fillPaint.setColor(accentColor);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(lineColor);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size_micro));
        textPaint.setColor(lineColor);

        valuePaint = new Paint();
        valuePaint.setAntiAlias(true);
        valuePaint.setStyle(Paint.Style.FILL);
        valuePaint.setTextAlign(Paint.Align.RIGHT);
        valuePaint.setTextSize(getContext().getResources().getDimension(R.dimen.text_size_small));
        if (App.Companion.isDarkTheme()) {
            valuePaint.setColor(lineColor);
        } else {
            valuePaint.setColor(accentColor);
        }
    }

    private final void setUpBounds(Canvas canvas) {
        Rect bounds = canvas.getClipBounds();
        boundsTop = bounds.top;
        boundsBottom = bounds.bottom;
        boundsLeft = bounds.left;
        boundsRight = bounds.right;
        centerX = bounds.centerX();

        // The scale runs from 20 to 240 bpm in 11 steps of 20
        tickSpacing = (bounds.height() - canvasMargin * 2) / 11.0f;
        // Worked example: a height of 1200 and a margin of 50 leave 1100 px, so each of the 11
        // steps is 100 px and each bpm is 5 px. The numerator is a float, so dividing by 220 does
        // not truncate.
        pixelsPerBpm = (bounds.height() - canvasMargin * 2) / 220;
    }

    public final int getBpm() {
        return bpm;
    }

    public final void setBpm(int bpm) {
        this.bpm = bpm;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!boundsReady) {
            setUpBounds(canvas);
            boundsReady = true;
        }
        canvas.save();

        // The fill runs up from the bottom margin by bpm minus TEMPO_MIN; with the 5 px scale, a
        // bpm 100 above TEMPO_MIN reaches 500 px up, and a bpm equal to TEMPO_MIN draws nothing.
        canvas.drawLine(
                centerX,
                boundsBottom - canvasMargin,
                centerX,
                boundsBottom - canvasMargin - pixelsPerBpm * (bpm - Tempo.TEMPO_MIN),
                fillPaint
        );

        // strokePaint is shared: it is switched to the accent colour for the marker and back to
        // lineColor before the outline and ticks, and changing this order recolours them.
        strokePaint.setColor(accentColor);
        canvas.drawLine(
                centerX - halfSeekWidth,
                boundsBottom - canvasMargin - pixelsPerBpm * (bpm - Tempo.TEMPO_MIN),
                boundsRight - canvasMargin,
                boundsBottom - canvasMargin - pixelsPerBpm * (bpm - Tempo.TEMPO_MIN),
                strokePaint
        );
        // valuePaint aligns right, so the number ends half a margin from the right edge, just
        // above the marker line.
        canvas.drawText(
                String.valueOf(bpm),
                boundsRight - canvasMargin / 2,
                boundsBottom - valueOffset - pixelsPerBpm * (bpm - Tempo.TEMPO_MIN),
                valuePaint
        );

        strokePaint.setColor(lineColor);
        canvas.drawRect(
                centerX - halfSeekWidth,
                boundsTop + canvasMargin,
                centerX + halfSeekWidth,
                boundsBottom - canvasMargin,
                strokePaint
        );

        // Twelve passes draw twelve labels and major ticks, one tickSpacing apart from the top
        // margin down to the bottom margin; the label drops by 20 each pass.
        int value = Tempo.TEMPO_MAX;
        float tempHeight = 0f;

        for (int i = 0; i <= 11; i++) {
            canvas.drawText(
                    String.valueOf(value),
                    boundsLeft + canvasMargin / 2,
                    boundsTop + numberOffset + tempHeight,
                    textPaint
            );

            canvas.drawLine(
                    boundsLeft + canvasMargin,
                    boundsTop + canvasMargin + tempHeight,
                    centerX - halfSeekWidth,
                    boundsTop + canvasMargin + tempHeight,
                    strokePaint
            );

            // Half ticks sit midway between major ticks and start further right, at 1.75 margins,
            // so they are shorter; the last pass skips one, which would fall below the scale.
            if (i != 11) {
                canvas.drawLine(
                        boundsLeft + canvasMargin * 1.75f,
                        boundsTop + canvasMargin + tempHeight + tickSpacing / 2,
                        centerX - halfSeekWidth,
                        boundsTop + canvasMargin + tempHeight + tickSpacing / 2,
                        strokePaint
                );
            }

            value -= 20;
            tempHeight += tickSpacing;
        }

        canvas.restore();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        // Touches are consumed without changing the tempo
        return true;
    }
}
