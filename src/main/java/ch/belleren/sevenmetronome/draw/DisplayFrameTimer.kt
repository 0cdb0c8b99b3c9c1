/*
 * Converts the default display's refresh rate in hertz to a frame period in nanoseconds; for
 * example, 60 Hz gives 1e9 / 60, which rounds to 16,666,667 ns.
 */
package ch.belleren.sevenmetronome.draw

import android.content.Context
import android.view.WindowManager
import kotlin.math.roundToLong

/**
 * Returns the display refresh rate interval (in nanoseconds)
 */
object DisplayFrameTimer {
    fun getFrameIntervalNanos(context: Context): Long {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val refreshRate = windowManager.defaultDisplay.refreshRate
        return (1_000_000_000L.toDouble() / refreshRate).roundToLong()
    }
}
