/*
 * Turns a series of taps into a BPM by averaging the millisecond gaps between them and reporting
 * the result to the tapping activity. tap() is the entry point: it binds the listener and lazily
 * initialises state. It then calls tapTempo, which records the gap through recordInterval,
 * averages the stored gaps and clamps the result. After each nonzero gap, updateTolerance and
 * updateResetThreshold recentre an accepted window and a pause limit on that gap's tempo, so a tap
 * far off the running tempo restarts the average. All state lives in this singleton and is shared
 * by every caller.
 */
package ch.belleren.sevenmetronome.utils

import android.os.SystemClock
import android.util.Log
import androidx.fragment.app.FragmentActivity
import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.model.rhythm.Tempo

object TapTimer {

    /**
     * 0 means no tap has happened yet. Because it is never reset, the first tap after a long pause
     * produces a large gap.
     */
    private var lastTapTime: Long = 0
    private var elapsed: Long = 0
    /**
     * Accepted-gap window. It starts at 0..3500 and is replaced after every nonzero gap.
     */
    private var minInterval: Long = 0
    private var maxInterval: Long = 3500
    /**
     * A gap longer than this clears the history. It is 0 until the first tap sets it to 4616.
     */
    private var resetThreshold = 0
    /**
     * Null until the first tap.
     */
    private var intervals: ArrayList<Int>? = null
    /**
     * Becomes true once an average is computed. It gates whether tap() reports a value.
     */
    private var averaging = false
    private var listener: OnTapTimerTempoUpdateListener? = null

    private fun tapTempo(): Int {
        var value = 0

        val currentTime = SystemClock.elapsedRealtime()
        elapsed = currentTime - lastTapTime
        lastTapTime = currentTime
        // Gaps under 100 ms are treated as 0, so recordInterval stores nothing. If earlier gaps
        // exist, clampBpm sets averaging back to true and the old average is reported again.
        if (elapsed < 100) {
            elapsed = 0
            averaging = false
        }

        recordInterval(elapsed)

        // On the very first tap the gap is about 0 and the list is empty, so nothing is reported.
        if (!intervals!!.isEmpty()) {
            value = averageInterval()
            value = clampBpm(value)
        } else {
            averaging = false
        }
        return value
    }

    private fun clampBpm(value: Int): Int {

        if (value == 0) {
            Log.w("TapTimer", "Average value is 0")
        }

        averaging = true
        var tempoValue = 60000 / value

        // The messages carry the unclamped BPM, and only then is it clamped to the range.
        if (tempoValue < Tempo.TEMPO_MIN || tempoValue > Tempo.TEMPO_MAX) {

            if (tempoValue < Tempo.TEMPO_MIN) {
                if (listener != null) {
                    listener!!.onTapMessage(
                        String.format(
                            App.appContext.getString(R.string.tap_under_min_bpm), tempoValue
                        )
                    )
                }
                tempoValue = Tempo.TEMPO_MIN
            }

            if (tempoValue > Tempo.TEMPO_MAX) {
                if (listener != null) {
                    listener!!.onTapMessage(
                        String.format(
                            App.appContext.getString(R.string.tap_over_max_bpm), tempoValue
                        )
                    )
                }
                tempoValue = Tempo.TEMPO_MAX
            }
        }

        return tempoValue
    }

    private fun recordInterval(elapsed: Long) {

        // Example: at 120 BPM the threshold is 530. A 600 ms gap clears the history without
        // storing itself, so this tap reports nothing and the next gap starts a fresh average.
        if (elapsed > resetThreshold) {
            intervals!!.clear()
        } else if (elapsed != 0L && (elapsed < minInterval || elapsed > maxInterval)) {
            intervals!!.clear()
            intervals!!.add(elapsed.toInt())
        } else {

            // Caps the history at 100 gaps, dropping the oldest.
            if (intervals!!.size > 99) {
                intervals!!.removeAt(0)
            }
            if (elapsed != 0L) {
                intervals!!.add(elapsed.toInt())
            }
        }

        // Recentres even after a gap that just cleared the list.
        if (elapsed != 0L) {
            updateTolerance(elapsed)
            updateResetThreshold(elapsed)
        }
    }

    private fun averageInterval(): Int {
        if (intervals!!.isEmpty()) {
            Log.w("TapTimer", "Average list is empty.")
        }

        var i = 0
        var value = 0
        for (integer in intervals!!) {
            value += integer
            i++
        }
        // Integer division by the count of gaps.
        return value / i
    }

    private fun updateTolerance(elapsed: Long) {

        if (elapsed == 0L) {
            Log.w("TapTimer", "Elapsed time is 0")
        }
        val tempoValue = (60000 / elapsed).toInt()

        // The window is ±25% below 73 BPM, ±10% above 146 BPM and ±17.5% otherwise. Example: 500
        // ms gives 120 BPM and delta 87, so the window is 413..587.
        if (tempoValue < 73) {
            val delta = (elapsed * 0.25f).toLong()
            minInterval = elapsed - delta
            maxInterval = elapsed + delta
        } else {

            val delta : Long

            if (tempoValue > 146) {
                delta = (elapsed * 0.1f).toLong()
            } else delta = (elapsed * 0.175f).toLong()

            minInterval = elapsed - delta
            maxInterval = elapsed + delta
        }
    }

    private fun updateResetThreshold(elapsed: Long) {
        val value = (60000 / elapsed).toInt()
        // Example: 500 ms gives 120 BPM, which falls under 138, so the threshold is 530 ms, a
        // little above the gap.
        resetThreshold = when {
            value < 38 -> 4616
            value < 63 -> 1578
            value < 88 -> 952
            value < 113 -> 681
            value < 138 -> 530
            value < 163 -> 434
            value < 188 -> 368
            else -> 319
        }
    }

    fun tap(activity: FragmentActivity?) {
        try {
            // If the cast fails, the error is logged and the previous listener is kept.
            listener = activity as OnTapTimerTempoUpdateListener
        } catch (e: ClassCastException) {
            Log.e(
                "TapTimer",
                "$activity must implement OnTempoUpdateListener. " + e.message
            )
            e.printStackTrace()
        }
        // The first tap stamps the current time, so its gap is about 0.
        if (lastTapTime == 0L) {
            lastTapTime = SystemClock.elapsedRealtime()
        }
        if (intervals == null) {
            intervals = ArrayList()
            resetThreshold = 4616
        }
        val value = tapTempo()
        // Nothing is reported unless an average was computed on this tap.
        if (averaging) {
            listener?.onTempoUpdate(value)
        }
    }

    interface OnTapTimerTempoUpdateListener {
        fun onTempoUpdate(value: Int)
        fun onTapMessage(message: String)
    }
}
