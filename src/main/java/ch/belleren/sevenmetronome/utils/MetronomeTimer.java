package ch.belleren.sevenmetronome.utils;

import android.os.Handler;

import ch.belleren.sevenmetronome.model.rhythm.Tempo;

/**
 * real-time alike metronome tick interval timer. Simply gets initialized with a bpm and a {@link TickListener}, which
 * will automatically get notified as soon as the interval time-span has elapsed.
 */
public final class MetronomeTimer {

    public static final MetronomeTimer instance = new MetronomeTimer();

    /**
     * All state is static and shared through the single instance; start() resets it.
     */
    private static boolean running;

    private static int tickCount, bpm, bpmStep;

    private static TickListener listener;
    private static Handler handler;

    private MetronomeTimer() {
    }

    /**
     * computes and gets the actual amount of milliseconds in between ticks
     *
     * @param value : amount of ticks elapsed so far
     * @return duration of interval for metronome ticks based on provided tick count
     */
    private long getIntervalMs(int value) {
        // The delay depends only on the tick count, not on bpm. After ticks 1..16+ the delays are
        // 616, 166, 140, 114, 114, 88 ×4, 53 ×6, then 21 ms from then on.
        if (value < 2)
            return 616;

        else if (value < 3)
            return 166;

        else if (value < 4)
            return 140;

        else if (value < 6)
            return 114;

        else if (value < 10)
            return 88;

        else if (value < 16)
            return 53;

        else
            return 21;
    }

    /**
     * stops the timer in case the bpm has left its boundaries (20 to 240)
     *
     * @return running state
     */
    private boolean isRunning() {
        // if bpm is out of valid range (based on min and max values)
        if ((bpm < Tempo.TEMPO_MIN) || (bpm > Tempo.TEMPO_MAX)) {

            // cancel any delayed callback
            handler.removeCallbacks(tickRunnable);

            // reset instance runtime setting flags
            running = false;
            tickCount = 0;
        }

        // Also false after stop(), even while bpm is still within range.
        return running;
    }

    /**
     * when current interval time has passed (in milliseconds), this notifies the listener of the {@link TickListener}
     * type with the current bpm
     */
    private void notifyListener() {
        // if running
        if (running)
            // pass the current bpm to the listener
            listener.onTick(bpm);
    }

    /**
     * posts the tick runnable onto the handler, replacing any pending one
     */
    private void postTick() {
        // remove any callbacks from the handler
        handler.removeCallbacks(tickRunnable);

        // send a new runnable
        handler.post(tickRunnable);
    }

    /**
     * stops any currently running instance of the actual metronome
     */
    public void stop() {
        tickCount = 0;
        running = false;

        // The handler is still null if stop() is called before the first start().
        if (handler != null)
            handler.removeCallbacks(tickRunnable);
    }

    /**
     * starts the timer, which notifies the listener on every tick and alters the bpm by the offset before every tick
     *
     * @param listener   : gets notified as soon as the calculated time interval value has elapsed
     * @param bpm        : bpm property from which ticks will be computed
     * @param bpmOffset: offset in bpm, by that value, the bpm will be altered on every tick
     */
    public void start(final TickListener listener, int bpm, int bpmOffset) {

        // check if handler has already been instantiated
        if (handler == null)
            handler = new Handler();

        // The handler is created on the thread of the first start() call and reused by every later
        // one, so that first call must run on a Looper thread.
        MetronomeTimer.listener = listener;

        MetronomeTimer.bpmStep = bpmOffset;
        MetronomeTimer.bpm = bpm;

        // reset ticks and state for a fresh start
        tickCount = 0;
        running = true;

        // Removing before posting keeps only one tick chain alive across repeated start() calls.
        // The first tick runs without delay.
        postTick();
    }


    /**
     * alters the bpm, notifies the listener and schedules itself again after the next interval
     */
    private static final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // If interval based metronome isn't running anymore, exit
            // isRunning just stops the ticker
            bpm += bpmStep;

            // bpm has already been stepped once, so the listener never sees the starting bpm
            // unless the step is 0. E.g. start(l, 100, 2) gives onTick(102), and start(l, 238, 5)
            // stops at 243 without ticking.
            if (instance.isRunning()) {

                instance.notifyListener();

                // Incremented before the delay lookup, so the first delay uses count 1 (616 ms).
                tickCount++;

                handler.postDelayed(this, instance.getIntervalMs(tickCount));
            }
        }
    };
}
