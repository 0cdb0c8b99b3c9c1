package ch.belleren.sevenmetronome.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import androidx.core.content.ContextCompat;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.model.rhythm.Beat;

import java.util.ArrayList;

/**
 * converts List of {@link Beat}s to a {@link Bitmap}
 */
public final class BeatIconRenderer {

    public static final Companion Companion = new Companion();

    /**
     * Paints and bounds are static and shared by all instances; initialize() creates them only
     * when they are still null.
     */
    private static Paint beatPaint, backgroundPaint;

    // beat can have arbitrary amount of ticks
    private static RectF beatBounds;

    // blank ring around beat indicators
    private static RectF ringBounds;

    /**
     * Per-render state, overwritten by updateAngles() on every render call; drawBeats() reads it.
     */
    private float sweepAngle, arcGap;

    // angles where each new beat-arc will start on
    private float[] startAngles;

    private float innerRadius;

    /**
     * Read once at class load, so the app context must be available before this class is first
     * touched.
     */
    private static final float iconSize = App.Companion.getAppContext().getResources().getDimensionPixelSize(R.dimen.bar_list_item_icon_size);
    /**
     * The cast binds to iconSize before the integer division, e.g. 75 px gives a center of 37, not
     * 37.5.
     */
    private static final int iconCenter = (int) iconSize / 2;

    private static BeatIconRenderer instance;


    /**
     * {@link Companion} acts as our companion object in [BeatIconRenderer]
     */
    private BeatIconRenderer() {
        initialize();
    }

    /**
     * called right after instantiation
     */
    private void initialize() {
        // ensure one-time instantiation for all objects used to compute bitmap icon
        if (beatPaint == null)
            beatPaint = createBeatPaint();

        if (backgroundPaint == null)
            backgroundPaint = createBackgroundPaint();

        if (beatBounds == null) {
            beatBounds = new RectF();
            beatBounds.set(0, 0, iconSize, iconSize);
        }

        if (ringBounds == null) {
            ringBounds = new RectF();
            // iconCenter / 2 is integer division, e.g. center 37 gives 18 * 1.125 = 20.25 px.
            float ringSize = (iconCenter / 2) * 1.125f;
            ringBounds.set(iconCenter - ringSize, iconCenter - ringSize, iconCenter + ringSize, iconCenter + ringSize);
        }

        // Instance field, so this is computed once per instance, e.g. center 37 gives 18 * 0.75 =
        // 13.5 px.
        if (innerRadius == 0)
            innerRadius = (iconCenter / 2) * 0.75f;
    }

    /**
     * creates {@link Paint} object for footnote/beat indicator
     *
     * @return : anti-aliased Paint object with fill style
     */
    private Paint createBeatPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * creates {@link Paint} object for background
     *
     * @return : anti-aliased Paint object with fill style
     */
    private Paint createBackgroundPaint() {
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        return paint;
    }

    /**
     * sets the dark or light colors of the beat indicators, depending on current theme mode
     */
    private void applyColors() {
        beatPaint.setColor(getForegroundColor());
        backgroundPaint.setColor(getBackgroundColor());
    }

    /**
     * helper function to get right foreground color depending on dark/light theme
     */
    private int getForegroundColor() {
        // check if dark-mode
        if (App.Companion.isDarkTheme())
            return ContextCompat.getColor(App.Companion.getAppContext(), R.color.almostWhite);
        else
            return ContextCompat.getColor(App.Companion.getAppContext(), R.color.grey);
    }

    /**
     * helper function to get right background color depending on dark/light theme
     */
    private int getBackgroundColor() {
        // check if dark-mode
        if (App.Companion.isDarkTheme())
            return ContextCompat.getColor(App.Companion.getAppContext(), R.color.darkBackground);
        else
            return Color.WHITE;
    }

    /**
     * computes sweep and start angles which are to be used when drawing beat arcs
     *
     * @param beatCount : beat count of the bar which bitmap should be expressed as
     */
    private void updateAngles(float beatCount) {
        // Float division, e.g. 4 beats give 90° per beat and 7 beats give about 51.4°.
        sweepAngle = (360 / beatCount);
        // computeStartAngles() reads sweepAngle, so sweepAngle must be set first.
        startAngles = computeStartAngles(beatCount);
    }

    /**
     * generates the list of angles for each new beat arc
     *
     * @param beatCount : amount of beats to place around a circle
     * @return array of floats which serves as a list for beat arc start-angles
     */
    private float[] computeStartAngles(float beatCount) {
        // Stored as a side effect because drawBeats() subtracts the same gap from each arc's
        // sweep.
        arcGap = computeArcGap(beatCount);
        float[] angles = new float[(int) beatCount];
        // On an Android canvas 270° points straight up, so the first beat is centred at 12 o'clock
        // and the rest follow clockwise.
        float startAngle = 270;

        for (int i = 0; i < beatCount; i++) {
            // Each arc is centred on its beat angle and shifted by half the gap, so the gap splits
            // evenly between neighbours. With 4 beats: 270 - 45 + 8.67 ≈ 233.67°.
            angles[i] = (startAngle - sweepAngle / 2 + arcGap / 2) % 360;
            startAngle = (startAngle + sweepAngle) % 360;
        }

        return angles;
    }

    /**
     * calculates a value for the gap between the beat arcs
     *
     * @return empirical number to avoid merging arcs when rendering bitmaps from list of beats
     */
    private float computeArcGap(float beatCount) {
        // The gap shrinks as beats increase: 4 beats give about 17.3°, 12 beats about 12°, and at
        // 30 beats it reaches about 0°.
        return 2 * (10 - 0.33333f * beatCount);
    }

    /**
     * renders list of beats to bitmap which is represented by a circle of arcs
     *
     * @param beats     : The list of beats to render
     * @param beatCount : amount of target beats, how many beats should fit on a circle?
     * @return bitmap when rendered from beat list
     */
    public Bitmap render(ArrayList<Beat> beats, float beatCount) {
        // Colors are applied on every render, so a theme change shows on the next icon without
        // recreating the renderer.
        updateAngles(beatCount);
        applyColors();

        // Create Bitmap where our beat icon will be drawn
        Bitmap image = Bitmap.createBitmap((int) iconSize, (int) iconSize, Bitmap.Config.ARGB_8888);
        // A new bitmap is created per call. Pixels outside the drawn circles stay transparent.
        Canvas canvas = new Canvas(image);

        drawBeats(canvas, beats);

        return image;
    }

    /**
     * does the actual drawing onto the canvas
     *
     * @param canvas : The canvas, we're working on
     * @param beats  : The list of beat which defines the arcs where each new arc starts or every beat group
     */
    private void drawBeats(Canvas canvas, ArrayList<Beat> beats) {
        // draw large disk if only 1 beat
        if (beats.size() <= 1) {
            // An empty list or a single beat is drawn as one full disk of radius iconCenter.
            canvas.drawCircle(iconCenter, iconCenter, iconCenter, beatPaint);
        }
        // otherwise, subdivide circle if more than 1 beat
        else {
            // Counts ticks, not beats, and indexes startAngles. The sum of all beat lengths must
            // not exceed beatCount.
            int tickIndex = 0;
            for (Beat beat : beats) {
                // A beat longer than one tick is drawn as a single arc spanning all its ticks,
                // with the gap only once at its end.
                int ticks = beat.getLength();

                // if diving tick
                if (ticks > 1 && beat.isBeat())
                    canvas.drawArc(beatBounds, startAngles[tickIndex], sweepAngle * ticks - arcGap, true, beatPaint);

                // Non-beat entries still advance the position by their tick count, leaving their
                // slots blank.
                for (int i = 0; i < ticks; i++) {
                    // if not diving tick
                    if (beat.isBeat() && ticks <= 1)
                        canvas.drawArc(beatBounds, startAngles[tickIndex], sweepAngle - arcGap, true, beatPaint);

                    tickIndex++;
                }
            }
        }

        // draw center of beat icon
        canvas.drawCircle(iconCenter, iconCenter, iconCenter / 2, backgroundPaint);
        // Order matters: the background circle cuts a hole over the arcs, then the smaller
        // foreground dot is drawn inside it.
        canvas.drawCircle(iconCenter, iconCenter, innerRadius, beatPaint);
    }

    /**
     * This companion object allows us to call [BeatIconRenderer] as if it were a lightweight singleton.
     * Only one instance of [BeatIconRenderer] will be created, but it allows multiple rendering requests.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * Creates the renderer on the first call and returns that same one afterwards.
         */
        public BeatIconRenderer getInstance() {
            if (instance == null)
                BeatIconRenderer.setInstance(new BeatIconRenderer());

            return instance;
        }
    }

    public static BeatIconRenderer getInstance() {
        return Companion.getInstance();
    }

    public static void setInstance(BeatIconRenderer instance) {
        BeatIconRenderer.instance = instance;
    }
}
