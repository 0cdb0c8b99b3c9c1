/*
 * Draws a circular beat visualiser onto a SurfaceHolder from its own looper thread, and keeps a
 * beat clock in step with audio playback. run prepares a Looper, creates a RenderHandler,
 * registers local broadcast receivers and then wakes any caller blocked in waitUntilReady.
 * initialize builds the paints and loads the bar, and setSize must come after it because setSize
 * writes text sizes into paints that initialize creates. Each onFrame call advances the clock from
 * the frame timestamp, derives the current beat and ripple state, and then renders unless the
 * frame is already late. Bar, beat and time-signature broadcasts are posted to the handler so that
 * beat data changes between frames, while playback updates rebase the clock on the audio's current
 * click.
 */
package ch.belleren.sevenmetronome.draw

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.util.Log
import android.view.SurfaceHolder
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences
import ch.belleren.sevenmetronome.model.rhythm.Beat
import ch.belleren.sevenmetronome.utils.App

/**
 * frameBudgetNanos is the time allowed per frame, and onFrame compares the frame's age against it
 * to decide whether to render.
 */
class BeatVisualiserThread(
    private val surfaceHolder: SurfaceHolder,
    private val frameBudgetNanos: Long
) : Thread(), SharedPreferences.OnSharedPreferenceChangeListener {

    companion object {
        /**
         * Margin taken off the frame budget: with a 16,666,667 ns budget, any frame older than
         * 14,966,667 ns when onFrame checks it is skipped.
         */
        private const val FRAME_WATERMARK_NANOS = 1_700_000L
    }

    /**
     * Monitor guarding threadReady: run notifies it once the handler and receivers exist, and
     * waitUntilReady waits on it.
     */
    private val renderLock = Object()
    /**
     * Written on this thread in run and read from other threads, so volatile makes the assignment
     * visible; the receivers dereference it with !!, and they are registered only after it is
     * assigned.
     */
    @Volatile
    private var renderHandler: RenderHandler? = null
    private var threadReady = false
    /**
     * True from construction until the first onFrame; while it is set, loadMainBeats leaves the
     * negative start offset in beatElapsedNanos untouched.
     */
    private var firstFrameTriggered = false

    /**
     * Zero means no previous frame, so the first frame contributes a delta of 0.
     */
    private var lastFrameTimestamp: Long = 0
    /**
     * Position within the bar in nanoseconds; it can start negative so the first beat is held
     * back.
     */
    private var beatElapsedNanos: Long = 0
    /**
     * Cleared by each playback update, so the next advanceBeatClock rebases the clock on
     * currentMainClick instead of adding the delta.
     */
    private var beatClockInitialized: Boolean = false
    private var droppedFrames: Int = 0

    /**
     * Zero-based index of the audio's current click: the extra minus one, so a missing extra
     * yields -1.
     */
    private var currentMainClick: Int = 0
    private var beatDurationMs: Long = 0
    /**
     * Set when the tempo changes while audio is playing, so the next playback broadcast supplies
     * the beat length instead of it being computed from the tempo.
     */
    private var awaitingBeatLength: Boolean = false

    /**
     * Beat groups, each covering length consecutive segments of the circle; the segment index in
     * drawFrame runs across all groups.
     */
    private var cachedBeats: ArrayList<Beat>? = null
    /**
     * Time-signature numerator, held as a float and used as both the segment count and the
     * single-beat test (<= 1).
     */
    private var beatCount: Float = 0f

    // Broadcasts arrive on the main thread: the beats change on this thread, between frames.
    private val mainBeatsReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            renderHandler!!.post { loadMainBeats() }
        }
    }

    /**
     * Posts resetState, which reloads beats, recomputes the beat length and restarts at beat 0.
     */
    private val timeSignatureReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            renderHandler!!.post { resetState() }
        }
    }

    /**
     * Runs directly on the receiving thread rather than through the handler; when muted there are
     * no playback broadcasts to report a length, so it is computed from the tempo.
     */
    private val tempoReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Preferences.isAudioMuted) {
                calculateBeatLengthInMs()
            } else {
                awaitingBeatLength = true
            }
        }
    }

    /**
     * Handled the same way as a time-signature change.
     */
    private val currentBarReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            renderHandler!!.post { resetState() }
        }
    }

    /**
     * Refreshes the flag that suppresses the ripple entirely in isAccentStart.
     */
    private val rippleReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            tempoTooFast = App.isTempoTooFast
        }
    }

    private val playbackReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // For example, an extra of 3 gives click 2, and with 500 ms beats the next frame
            // rebases the clock to 1,000,000,000 ns plus that frame's delta.
            currentMainClick = intent.getIntExtra("com.example.sevenmetronome.CURRENT_MAIN_CLICK", 0) - 1

            if (awaitingBeatLength) {
                beatDurationMs = intent.getLongExtra("com.example.sevenmetronome.MAIN_BEAT_LENGTH_IN_MS", 0)
                awaitingBeatLength = false
            }

            beatClockInitialized = false
        }
    }

    /**
     * A third of the smaller view dimension, set in setSize; every other radius and rectangle
     * derives from it.
     */
    private var radius: Float = 0f
    private var cx: Float = 0f
    private var cy: Float = 0f
    private val rectBeat = RectF()
    private val rectAccent = RectF()
    private val rectVolume = RectF()
    private val rectActive = RectF()
    private val rectMain = RectF()
    /**
     * Degrees per segment, 360 / beatCount.
     */
    private var angleIncrement: Float = 0f
    /**
     * Degrees left empty between neighbouring segments, recomputed whenever the start angles are.
     */
    private var volumeGap: Float = 0f
    /**
     * Start angle in degrees for each segment index, from calculateSegmentStartAngles.
     */
    private var beatOffsets: FloatArray? = null
    private var backgroundPaint: Paint? = null
    private var beatPaint: Paint? = null
    private var restPaint: Paint? = null
    private var accentPaint: Paint? = null
    private var restActivePaint: Paint? = null
    private var activePaint: Paint? = null
    private var numberPaint: Paint? = null
    private var numberPaintBelowBeat: Paint? = null
    private var ripplePaint: Paint? = null
    private var textY: Float = 0f
    private var volumeRadius: Float = 0f
    private var beatRadius: Float = 0f
    /**
     * In single-beat mode, whether the blink is currently lit.
     */
    private var isOn: Boolean = false
    private var tempoTooFast: Boolean = false
    private var hasAccent: Boolean = false
    private var showBeatNumbers: Boolean = false
    /**
     * Compared against the two strings in isAccentStart; any other value disables the ripple.
     */
    private var accentState: String = Preferences.accentVisualisation!!

    /**
     * The ripple radius grows with deceleration, while alpha and stroke width fall off with
     * acceleration.
     */
    private val rippleInterpolator = DecelerateInterpolator(0.97f)
    private val alphaInterpolator = AccelerateInterpolator(0.33f)
    private val strokeInterpolator = AccelerateInterpolator()
    /**
     * Progress per millisecond of frame time, so one ripple lasts 750 ms.
     */
    private val rippleSpeed = 1 / 750f
    /**
     * Extra radius factor at full progress, chosen in setSize so that the ripple reaches half the
     * larger view dimension.
     */
    private var rippleScale: Float = 0f
    private var rippleStrokeWidth: Float = 0f
    private var rippleProgress: Float = 0f
    private var rippleRadius: Float = 0f
    /**
     * 1 while a ripple is running, which keeps it animating after the accent condition stops
     * holding.
     */
    private var rippleActive: Int = 0
    /**
     * Set when a ripple finishes, so another cannot start during the same beat 0; onBeatChanged
     * clears it once the beat moves on.
     */
    private var rippleTriggered: Boolean = false

    init {
        tempoTooFast = App.isTempoTooFast
        showBeatNumbers = Preferences.isBeatNumbersEnabled
        // Negative start offset: fixed 50 ms plus the configured latency, unless muted
        beatElapsedNanos = if (Preferences.isAudioMuted) 0L
        else -50000000L - Preferences.lastKnownAudioLatency * 1000000L
        // Marked initialised so the first frames add their deltas to the offset instead of
        // rebasing; with 120 ms latency the clock starts at -170,000,000 ns, and setCurrentBeat
        // clamps any negative beat to 0.
        beatClockInitialized = true
        firstFrameTriggered = true
        PreferenceManager.getDefaultSharedPreferences(App.appContext)
            .registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Null until run has created the handler on this thread.
     */
    fun getRenderHandler(): RenderHandler? {
        return renderHandler
    }

    /**
     * Paints in layers: a background fill, segment wedges on rectBeat, a background disc of
     * radius/2 that cuts the wedges into a ring, an optional ripple with its gaps re-cut, the
     * centre discs with the active wedge, and finally the beat number.
     */
    private fun drawFrame(canvas: Canvas) {
        canvas.drawColor(backgroundPaint!!.color)
        var i = 0
        if (beatCount <= 1) {
            // Single beat: red circle when on, grey circle otherwise
            if (isOn) {
                canvas.drawCircle(cx, cy, radius, activePaint!!)
            } else {
                canvas.drawCircle(cx, cy, radius, beatPaint!!)
            }
        } else {
            // i is the running segment index across all groups and selects the start angle in
            // beatOffsets.
            for (beat in cachedBeats!!) {
                val size = beat.length
                // Draw the active (highlighted) arc for the current beat group
                if (size > 1 && i <= currentBeat && i + size > currentBeat) {
                    if (beat.isBeat) {
                        canvas.drawArc(
                            rectBeat,
                            beatOffsets!![i],
                            angleIncrement * size - volumeGap,
                            true,
                            activePaint!!
                        )
                    } else {
                        canvas.drawArc(
                            rectBeat,
                            beatOffsets!![i],
                            angleIncrement * size - volumeGap,
                            true,
                            restActivePaint!!
                        )
                    }
                } else if (size > 1) {
                    if (beat.isBeat) {
                        canvas.drawArc(
                            rectBeat,
                            beatOffsets!![i],
                            angleIncrement * size - volumeGap,
                            true,
                            beatPaint!!
                        )
                        // rectAccent has a half-size of 0.5625 × radius, so after the radius/2
                        // disc is drawn only a thin band of the accent remains, just inside the
                        // ring.
                        if (beat.hasAccent()) {
                            canvas.drawArc(
                                rectAccent,
                                beatOffsets!![i],
                                angleIncrement * size - volumeGap,
                                true,
                                activePaint!!
                            )
                        }
                    } else {
                        canvas.drawArc(
                            rectBeat,
                            beatOffsets!![i],
                            angleIncrement * size - volumeGap,
                            true,
                            restPaint!!
                        )
                    }
                }
                // Draw individual segments (active, single beat or single rest)
                for (cnt in 0..<size) {
                    // This pass visits every segment, so the playing segment is painted over any
                    // group wedge; single-segment groups are drawn only here, because the first
                    // pass already drew multi-segment groups.
                    if (i == currentBeat) {
                        // Currently playing segment
                        if (beat.isBeat) {
                            canvas.drawArc(
                                rectBeat,
                                beatOffsets!![i],
                                angleIncrement - volumeGap,
                                true,
                                activePaint!!
                            )
                        } else {
                            canvas.drawArc(
                                rectBeat,
                                beatOffsets!![i],
                                angleIncrement - volumeGap,
                                true,
                                restActivePaint!!
                            )
                        }
                    } else if (beat.isBeat && size <= 1) {
                        canvas.drawArc(
                            rectBeat,
                            beatOffsets!![i],
                            angleIncrement - volumeGap,
                            true,
                            beatPaint!!
                        )
                        if (beat.hasAccent()) {
                            canvas.drawArc(
                                rectAccent,
                                beatOffsets!![i],
                                angleIncrement - volumeGap,
                                true,
                                activePaint!!
                            )
                        }
                    } else if (beat.isRest && size <= 1) {
                        canvas.drawArc(
                            rectBeat,
                            beatOffsets!![i],
                            angleIncrement - volumeGap,
                            true,
                            restPaint!!
                        )
                    }
                    // Advances the global segment index, so after all groups i equals the total
                    // segment count.
                    i++
                }
            }
        }
        // Hollows the wedges into a ring while leaving the accent bands between 0.5 and 0.5625 ×
        // radius visible.
        canvas.drawCircle(cx, cy, radius / 2, backgroundPaint!!)
        // Draw center circle and optional beat number
        if (beatCount > 1) {
            // Setting rippleActive keeps the ripple drawn on later beats until advanceBeatClock
            // finishes it.
            if (isRippleAnim()) {
                rippleActive = 1
                canvas.drawCircle(cx, cy, getRippleRadius(), getRipplePaint())
                i = 0
                // The ripple circle is drawn over the ring and then the gaps are repainted in the
                // background colour on the oversized rectMain, so the ripple shows breaks where
                // the segments do: one at the end of each group, or after every single segment.
                for (beat in cachedBeats!!) {
                    val segLen = beat.length
                    if (segLen > 1) {
                        canvas.drawArc(
                            rectMain,
                            beatOffsets!![i] + angleIncrement * segLen - volumeGap,
                            volumeGap,
                            true,
                            backgroundPaint!!
                        )
                    }
                    var segI = 0
                    while (segI < segLen) {
                        if (segLen <= 1) {
                            canvas.drawArc(
                                rectMain,
                                beatOffsets!![i] + angleIncrement - volumeGap,
                                volumeGap,
                                true,
                                backgroundPaint!!
                            )
                        }
                        segI++
                        i++
                    }
                }
            }
            // The volume disc and the active wedge share a radius of 0.375 × radius, and the
            // beatRadius disc drawn afterwards covers the centre, leaving a short arc that points
            // at the current beat.
            canvas.drawCircle(cx, cy, volumeRadius, beatPaint!!)
            canvas.drawArc(
                rectActive,
                beatOffsets!![currentBeat],
                angleIncrement - volumeGap,
                true,
                activePaint!!
            )
            canvas.drawCircle(cx, cy, beatRadius, beatPaint!!)
        } else {
            // Single beat: the centre disc follows the blink state.
            canvas.drawCircle(
                cx, cy, volumeRadius, if (isOn) activePaint!! else beatPaint!!
            )
        }
        // Drawn last so that it sits on top of the centre discs.
        if (showBeatNumbers) {
            canvas.drawText((currentBeat + 1).toString(), cx, textY, numberPaint!!)
        }
    }

    /**
     * Angles are canvas degrees clockwise from three o'clock, so 270 is the top. With 4 beats, the
     * increment is 90 and the gap about 17.33: offsets[0] is 233.67 and the sweep 72.67 ends at
     * 306.33, centred on 270. This method also sets volumeGap, so angleIncrement must already be
     * set.
     */
    private fun calculateSegmentStartAngles(beatCount: Float): FloatArray {
        volumeGap = volumeGap(beatCount)
        val offsets = FloatArray(beatCount.toInt())
        var accumulatedAngle = 270f
        var i = 0
        while (i < beatCount) {
            offsets[i] = (accumulatedAngle - angleIncrement / 2 + volumeGap / 2) % 360
            accumulatedAngle = (accumulatedAngle + angleIncrement) % 360
            i++
        }
        return offsets
    }

    /**
     * Shrinks linearly with the beat count: 4 beats gives about 17.33 degrees, and 30 beats gives
     * nearly 0.
     */
    private fun volumeGap(beatCount: Float): Float {
        return 2 * (10 - 0.33333f * beatCount)
    }

    private var currentBeat: Int = 0

    /**
     * Clamps into 0..beatCount-1; a negative value arises while the start offset is still
     * negative.
     */
    private fun setCurrentBeat(beat: Int) {
        var adjusted = beat
        if (adjusted < 0) {
            adjusted = 0
        } else if (adjusted >= beatCount) {
            adjusted = beatCount.toInt() - 1
        }
        currentBeat = adjusted
        onBeatChanged(currentBeat)
    }

    /**
     * Leaving beat 0 clears rippleTriggered, so the next bar's beat 0 can start a new ripple.
     */
    private fun onBeatChanged(beat: Int) {
        if (beat != 0) {
            rippleTriggered = false
        }
    }

    /**
     * Milliseconds since the last blink in single-beat mode.
     */
    private var blinkElapsedMs: Int = 0

    /**
     * The frame delta is the difference between timestamps, but a gap longer than one second
     * counts as zero so that a stall does not jump the clock forward.
     */
    private fun advanceBeatClock(frameTimeNanos: Long) {
        val frameNanos = if (lastFrameTimestamp == 0L) {
            0L
        } else (frameTimeNanos - lastFrameTimestamp).let { if (it > 1E9.toLong()) 0L else it }
        lastFrameTimestamp = frameTimeNanos

        if (!beatClockInitialized) {
            if (beatCount > 1) {
                beatElapsedNanos =
                    (currentMainClick * beatDurationMs * 1e6f).toLong() + frameNanos
            } else {
                blinkElapsedMs = (frameNanos / 1e6f).toInt()
                isOn = true
            }
            beatClockInitialized = true
        } else {
            beatElapsedNanos += frameNanos
        }

        if (beatCount > 1) {
            // For example, 1,250,000,000 ns with 500 ms beats in a bar of 4 gives 1250 / 500 = 2,
            // and 2 % 4 = 2. beatDurationMs must be non-zero here because it is an integer
            // divisor.
            setCurrentBeat((beatElapsedNanos / 1e6f).toInt() / beatDurationMs.toInt() % beatCount.toInt())
        } else {
            // The light stays on for the first 100 ms of each beat; with 600 ms beats it turns off
            // after 100 ms and relights at 600 ms, restarting from the current frame's delta.
            blinkElapsedMs += (frameNanos / 1e6f).toInt()
            if (blinkElapsedMs >= 100) {
                isOn = false
            }
            if (blinkElapsedMs >= beatDurationMs) {
                blinkElapsedMs = (frameNanos / 1e6f).toInt()
                isOn = true
            }
        }

        // At 16.67 ms frames, progress grows by about 0.022 per frame, so a ripple ends after
        // roughly 45 frames and is then marked triggered.
        if (isRippleAnim()) {
            rippleProgress += rippleSpeed * (frameNanos / 1e6f)
            if (rippleProgress > 1) {
                rippleProgress = 0f
                rippleActive = 0
                rippleTriggered = true
            }
        }
    }

    /**
     * lockCanvas can return null, and then nothing is drawn; unlocking in finally posts the canvas
     * even if drawFrame throws, and only a canvas that was actually locked is unlocked.
     */
    private fun renderFrame() {
        var canvas: Canvas? = null
        try {
            canvas = surfaceHolder.lockCanvas()
            if (canvas != null) {
                synchronized(surfaceHolder) {
                    drawFrame(canvas)
                }
            } else {
                Log.w("RenderThread", "canvas is null")
            }
        } finally {
            if (canvas != null) {
                surfaceHolder.unlockCanvasAndPost(canvas)
            }
        }
    }

    /**
     * Alpha falls from 255 and stroke width shrinks toward 0 as progress nears 1: at progress 0.5,
     * the stroke factor is 0.25 and alpha is about 93.
     */
    private fun getRipplePaint(): Paint {
        val alpha = if (rippleProgress == 0f) {
            255
        } else {
            (255f - 255 * alphaInterpolator.getInterpolation(rippleProgress)).toInt()
        }
        ripplePaint!!.alpha = alpha

        val progress = 1 - rippleProgress
        var strokeInterp = strokeInterpolator.getInterpolation(if (progress < 0) 0f else progress)
        ripplePaint!!.strokeWidth = rippleStrokeWidth * strokeInterp
        return ripplePaint!!
    }

    /**
     * Grows from rippleRadius at progress 0 to rippleRadius × (1 + rippleScale), half the larger
     * view dimension, at progress 1.
     */
    private fun getRippleRadius(): Float {
        return rippleRadius * (rippleInterpolator.getInterpolation(rippleProgress) * rippleScale + 1)
    }

    /**
     * loadMainBeats must run first because it sets beatCount; currentBeat is assigned directly,
     * which skips the clamp and the ripple reset.
     */
    private fun resetState() {
        loadMainBeats()
        calculateBeatLengthInMs()
        currentBeat = 0
    }

    /**
     * Requires App.currentBar to be set and mainBeats to be non-empty. The first group's accent
     * drives the VA_ON_FIRST_WHEN_ACCENT mode, and isOn starts lit in single-beat mode.
     */
    private fun loadMainBeats() {
        cachedBeats = App.currentBar!!.mainBeats
        val firstBeat = cachedBeats!![0]
        hasAccent = firstBeat.hasAccent()
        beatCount = App.currentBar!!.timeSignature.numerator.toFloat()
        angleIncrement = 360f / beatCount
        beatOffsets = calculateSegmentStartAngles(beatCount)
        // Outside startup, the clock restarts at the bar's beginning.
        if (!firstFrameTriggered) {
            beatElapsedNanos = 0
        }
        isOn = beatCount <= 1
    }

    /**
     * Integer division: 120 clicks per minute gives 500 ms, and 90 gives 666 ms after truncation.
     */
    private fun calculateBeatLengthInMs() {
        beatDurationMs = 60 * 1000 / App.currentBar!!.tempo.getClicksPerMinute(
            0,
            App.currentBar!!.timeSignature
        ).toLong()
    }

    private fun registerReceivers() {
        val instance = LocalBroadcastManager.getInstance(App.appContext)
        instance.registerReceiver(tempoReceiver, IntentFilter("ch.belleren.sevenmetronome.action.TEMPO_CHANGED"))
        instance.registerReceiver(currentBarReceiver, IntentFilter("com.example.sevenmetronome.action.CURRENT_BAR_CHANGED"))
        instance.registerReceiver(
            timeSignatureReceiver,
            IntentFilter("ch.exampledev.sevenmetronome.action.TIME_SIGNATURE_CHANGED")
        )
        instance.registerReceiver(mainBeatsReceiver, IntentFilter("com.example.sevenmetronome.action.MAIN_BEATS_CHANGED"))
        instance.registerReceiver(rippleReceiver, IntentFilter("com.example.sevenmetronome.action.TEMPO_TO_FAST_FOR_RIPPLE"))
        instance.registerReceiver(
            playbackReceiver,
            IntentFilter("com.example.sevenmetronome.action.AUDIO_PLAYBACK_UPDATES")
        )
        PreferenceManager.getDefaultSharedPreferences(App.appContext)
            .registerOnSharedPreferenceChangeListener(this)
    }

    /**
     * Colours follow App.isDarkTheme as read at this point. The ripple stroke width is 0 if
     * setSize has not run yet, but getRipplePaint overwrites it on every frame.
     */
    private fun initPaints() {
        beatPaint = Paint()
        beatPaint!!.style = Paint.Style.FILL
        beatPaint!!.isAntiAlias = true
        beatPaint!!.color = ContextCompat.getColor(App.appContext, R.color.grey)

        restPaint = Paint()
        restPaint!!.style = Paint.Style.FILL
        restPaint!!.isAntiAlias = true
        restPaint!!.color = ContextCompat.getColor(
            App.appContext,
            if (App.isDarkTheme) R.color.visualisationRestsDark else R.color.visualisationRestsLight
        )

        activePaint = Paint()
        activePaint!!.style = Paint.Style.FILL
        activePaint!!.isAntiAlias = true
        activePaint!!.color = if (App.isDarkTheme) {
            ContextCompat.getColor(App.appContext, R.color.redForNight)
        } else {
            ContextCompat.getColor(App.appContext, R.color.red)
        }

        accentPaint = Paint()
        accentPaint!!.style = Paint.Style.FILL
        accentPaint!!.isAntiAlias = true
        accentPaint!!.color = if (App.isDarkTheme) {
            ContextCompat.getColor(App.appContext, R.color.redForNight)
        } else {
            ContextCompat.getColor(App.appContext, R.color.red)
        }

        restActivePaint = Paint()
        restActivePaint!!.style = Paint.Style.FILL
        restActivePaint!!.isAntiAlias = true
        restActivePaint!!.color = ContextCompat.getColor(
            App.appContext,
            if (App.isDarkTheme) R.color.visualisationRestsDarkActive else R.color.visualisationRestsLightActive
        )

        backgroundPaint = Paint()
        backgroundPaint!!.style = Paint.Style.FILL
        backgroundPaint!!.isAntiAlias = true
        backgroundPaint!!.color = if (App.isDarkTheme) {
            ContextCompat.getColor(App.appContext, R.color.darkBackground)
        } else {
            Color.WHITE
        }

        numberPaint = Paint()
        numberPaint!!.style = Paint.Style.FILL
        numberPaint!!.isAntiAlias = true
        numberPaint!!.textAlign = Paint.Align.CENTER
        numberPaint!!.color = Color.WHITE

        numberPaintBelowBeat = Paint()
        numberPaintBelowBeat!!.style = Paint.Style.FILL
        numberPaintBelowBeat!!.isAntiAlias = true
        numberPaintBelowBeat!!.textAlign = Paint.Align.CENTER
        numberPaintBelowBeat!!.color = if (App.isDarkTheme) Color.WHITE else beatPaint!!.color

        ripplePaint = Paint()
        ripplePaint!!.style = Paint.Style.STROKE
        ripplePaint!!.strokeWidth = rippleStrokeWidth
        ripplePaint!!.color = if (App.isDarkTheme) {
            ContextCompat.getColor(App.appContext, R.color.redForNight)
        } else {
            ContextCompat.getColor(App.appContext, R.color.red)
        }
    }

    /**
     * Starts a ripple only on beat 0, only when none has finished during this beat 0, and never
     * when tempoTooFast is set.
     */
    private fun isAccentStart(): Boolean {
        var accentStart = false
        if (!tempoTooFast) {
            when (accentState) {
                "VA_ALWAYS_ON_FIRST" -> if (currentBeat == 0 && !rippleTriggered) {
                    accentStart = true
                }

                "VA_ON_FIRST_WHEN_ACCENT" -> if (currentBeat == 0 && hasAccent && !rippleTriggered) {
                    accentStart = true
                }

                else -> {}
            }
        }
        return accentStart
    }

    /**
     * True while a ripple should start or is already running.
     */
    private fun isRippleAnim(): Boolean {
        return isAccentStart() || rippleActive == 1
    }

    /**
     * Runs from run after the looper quits, mirroring registerReceivers.
     */
    private fun unregisterReceivers() {
        val instance: LocalBroadcastManager =
            LocalBroadcastManager.getInstance(App.appContext)
        instance.unregisterReceiver(tempoReceiver)
        instance.unregisterReceiver(timeSignatureReceiver)
        instance.unregisterReceiver(mainBeatsReceiver)
        instance.unregisterReceiver(currentBarReceiver)
        instance.unregisterReceiver(rippleReceiver)
        instance.unregisterReceiver(playbackReceiver)
        PreferenceManager.getDefaultSharedPreferences(App.appContext)
            .unregisterOnSharedPreferenceChangeListener(this)
    }

    /**
     * For a 1080 × 1920 view: radius 360, centre (540, 960), volumeRadius 135, beatRadius 81,
     * ripple stroke 90, rippleRadius 405, and rippleScale 960 / 405 - 1, about 1.37. rectMain
     * extends past the view so that the gap arcs reach the edges.
     */
    fun setSize(width: Int, height: Int) {
        radius = (if (width < height) width else height) / 3.0f
        cx = width / 2.0f
        cy = height / 2.0f

        rectBeat.set(cx - radius, cy - radius, cx + radius, cy + radius)

        var num = radius / 2 * 1.125f
        rectAccent.set(cx - num, cy - num, cx + num, cy + num)

        num = radius / 2 * 0.875f
        rectVolume.set(cx - num, cy - num, cx + num, cy + num)

        num = radius / 2 * 0.75f
        rectActive.set(cx - num, cy - num, cx + num, cy + num)

        num = if (width > height) width.toFloat() else height.toFloat()
        rectMain.set(cx - num, cy - num, cx + num, cy + num)

        val numberSize = radius / 4
        textY = cy + numberSize / 3
        numberPaint!!.textSize = numberSize
        numberPaintBelowBeat!!.textSize = numberSize

        volumeRadius = radius / 2 * 0.75f
        beatRadius = radius / 2 * 0.45f
        rippleStrokeWidth = radius / 4
        rippleRadius = radius + rippleStrokeWidth / 2
        // The larger dimension is halved as an integer before the float division.
        rippleScale = (if (width < height) height else width) / 2 / rippleRadius - 1
    }

    fun onFrame(frameTimeNanos: Long) {
        if (firstFrameTriggered) {
            firstFrameTriggered = false
        }
        // The clock advances even when the frame is skipped, so beat timing is not lost.
        advanceBeatClock(frameTimeNanos)
        // The argument is subtracted from System.nanoTime(), so it is a nanosecond timestamp;
        // advanceBeatClock treats it the same way.
        val elapsed = System.nanoTime() - frameTimeNanos
        if (elapsed > frameBudgetNanos - FRAME_WATERMARK_NANOS) {
            // Frame too slow — skip rendering to avoid blocking draw updates
            droppedFrames++
            return
        }
        renderFrame()
    }

    /**
     * Looper.myLooper belongs to the calling thread, so this must run on the render thread, for
     * example through its handler; quitting ends Looper.loop in run.
     */
    fun quitLooper() {
        val looper = Looper.myLooper()
        looper!!.quit()
    }

    /**
     * Paints come first; resetState then needs App.currentBar.
     */
    fun initialize() {
        initPaints()
        resetState()
    }

    /**
     * The loop re-checks the flag after each wake-up, and an interrupt is ignored so that waiting
     * continues.
     */
    fun waitUntilReady() {
        synchronized(renderLock) {
            while (!threadReady) {
                try {
                    renderLock.wait()
                } catch (e: InterruptedException) {
                }
            }
        }
    }

    /**
     * Only these two keys are handled; the beat-number setting takes effect on the next drawn
     * frame.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        if (key == "pref_key_beat_numbers") {
            showBeatNumbers = Preferences.isBeatNumbersEnabled
        } else if ("pref_key_accent_visualisation" == key) {
            accentState = Preferences.accentVisualisation!!
        }
    }

    /**
     * Looper.prepare must come before the handler is created, and the handler must exist before
     * the receivers post to it. Readiness is signalled last, so a released waiter sees
     * renderHandler set. Looper.loop blocks until quitLooper is called.
     */
    override fun run() {
        Looper.prepare()
        renderHandler = RenderHandler(this)
        registerReceivers()
        synchronized(renderLock) {
            threadReady = true
            renderLock.notify()
        }
        Looper.loop()
        unregisterReceivers()
        synchronized(renderLock) {
            threadReady = false
        }
    }
}
