/*
 * Sets up app-wide state at start and keeps it in companion fields that the rest of the app reads.
 * On creation it stores the context, restores the last bar without broadcasting, applies the saved
 * night mode to AppCompat, computes the dark-theme flag and loads fonts; configuration changes
 * recompute the flag. Setting the current bar or the tempo-too-fast flag sends a local broadcast.
 * The repository is fetched from BarRepository.getInstance with the database on every access.
 */
package ch.belleren.sevenmetronome.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.PowerManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.init.Fonts
import ch.belleren.sevenmetronome.data.AppDatabase
import ch.belleren.sevenmetronome.data.BarJsonParser
import ch.belleren.sevenmetronome.data.BarRepository
import ch.belleren.sevenmetronome.data.Preferences
import ch.belleren.sevenmetronome.data.bar.Bar

class App : Application() {

    override fun onConfigurationChanged(newConfig: Configuration) {
        isDarkTheme = computeDarkMode(newConfig)
        super.onConfigurationChanged(newConfig)
    }

    override fun onCreate() {
        super.onCreate()
        // appContext must be set first, because the broadcasting setters, the repository getter
        // and computeDarkMode all read it.
        appContext = applicationContext
        // Restored without notifying listeners
        storedBar = BarJsonParser.INSTANCE.loadLastBar()
        applyNightMode()
        refreshDarkMode()
        Fonts.instance.load(appContext)
    }

    private fun applyNightMode() {
        val nightMode = when (Preferences.INSTANCE.getThemeSetting()) {
            "MODE_NIGHT_NO" -> AppCompatDelegate.MODE_NIGHT_NO
            "MODE_NIGHT_YES" -> AppCompatDelegate.MODE_NIGHT_YES
            else -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // On Android 9.0 and above, we can use MODE_NIGHT_FOLLOW_SYSTEM
                    AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                } else {
                    // Below Android 9.0, follow the battery saver instead
                    AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
                }
            }
        }

        AppCompatDelegate.setDefaultNightMode(nightMode)
    }

    companion object {
        lateinit var appContext: Context

        private var storedBar: Bar? = null

        /**
         * The setter stores the bar and then broadcasts, even when the same bar is set again;
         * appContext must be initialized before any assignment.
         */
        var currentBar: Bar?
            get() = storedBar
            set(bar) {
                storedBar = bar
                val intent = Intent()
                intent.action = "com.example.sevenmetronome.action.CURRENT_BAR_CHANGED"
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
            }

        var isRunning = false

        var isRippleEnabled = false

        // Indicates that the dark color theme is used instead of the light theme
        var isDarkTheme = false

        // Indicates that the ripple mode shouldn't be used due to too fast playback
        var isTempoTooFast: Boolean = false
            set(value) {
                field = value
                // Notify listeners that the state changed
                val intent = Intent()
                intent.action = "com.example.sevenmetronome.action.TEMPO_TO_FAST_FOR_RIPPLE"
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent)
            }

        val repository
            get() = BarRepository.getInstance(getDatabase())

        private fun getDatabase(): AppDatabase {
            return AppDatabase.getDatabase(appContext)
        }

        // Below Android 9.0 the system setting is derived from the power save mode
        private fun computeDarkMode(cfg: Configuration): Boolean {
            // Dark when the setting forces night mode, or when it does not force day mode and the
            // system signal says night: the night bits of uiMode on Android 9 and above, power
            // save mode below it. For example, a setting of MODE_NIGHT_NO gives false whatever the
            // system state.
            return if (Preferences.INSTANCE.getThemeSetting() == "MODE_NIGHT_YES"
                || (Preferences.INSTANCE.getThemeSetting() != "MODE_NIGHT_NO"
                        && if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
                    (appContext.getSystemService(Context.POWER_SERVICE) as PowerManager)
                        .isPowerSaveMode
                } else {
                    (cfg.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
                })
            ) {
                true
            } else {
                false
            }
        }

        fun refreshDarkMode() {
            // Reads the current resources configuration, so it can be called outside
            // onConfigurationChanged, as onCreate does.
            val newConfig = appContext.resources.configuration
            isDarkTheme = computeDarkMode(newConfig)
        }
    }

}
