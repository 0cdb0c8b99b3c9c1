package app.audio.latency

import android.content.Context
import android.media.AudioManager
import android.media.AudioTimestamp
import android.media.AudioTrack
import android.util.Log
import app.init.Sound
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Preferences
import ch.belleren.sevenmetronome.utils.App
import java.lang.reflect.Method

const val LAST_KNOWN_AUDIO_LATENCY = "LAST_KNOWN_AUDIO_LATENCY"

class AudioLatencyHelper(audio: AudioTrack) {
    private var track: AudioTrack? = audio
    private var latency = 0
    private var lastUpdateMillis: Long = 0
    private var startMillis: Long = 0
    private var timestampSynced: Boolean = false
    private var cachedLatency: Int = Preferences.getLastKnownAudioLatency()

    private var getLatencyMethod: Method? = null
    private var outputLatencyMethod: Method? = null

    init {
        // Using reflection, because this method might not be available
        try {
            getLatencyMethod = AudioTrack::class.java.getMethod("getLatency")
        } catch (e: Throwable) {
            // Method not found
            Log.w("AudioLatencyHelper", "could not find audio track getLatency method")
        }

        // fallback is using the OutputLatency property of the AudioManager
        val audioManager = App.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        try {
            // The stream type parameter is a primitive int, so Integer.TYPE is needed to match it.
            outputLatencyMethod = audioManager.javaClass.getMethod("getOutputLatency", java.lang.Integer.TYPE)
        } catch (e: Exception) {
            Log.w("AudioLatencyHelper", "could not find audio manager getOutputLatency method")
        }
    }

    private fun framesToMillis(frames: Int): Long {
        // The 1000L keeps the product in Long, so large frame counts do not overflow Int. 96000
        // frames at 48000 Hz give 2000 ms.
        return frames * 1000L / Sound.getSampleRate()
    }

    private fun updateLatency(nowMillis: Long) {
        val playbackHeadMillis = playbackHeadMillis()
        // No measurement is taken unless the track is initialized, playing and past frame 0.
        if (playbackHeadMillis == 0L) {
            return
        }

        measureLatency(nowMillis)
    }

    private fun measureLatency(nowMillis: Long) {
        // Only run the latency measurement if at least 500 millis have passed
        if (nowMillis - lastUpdateMillis < 500 ) return

        if (getLatencyMethod != null) {
            try {
                latency = getLatencyMethod!!.invoke(track) as Int

                // do not accept the result if too high
                if (latency < 0) latency = 0
                // Zero means no usable measurement, so compensation falls back to the cached
                // value.
                if (latency > 5000) latency = 0

                // Only the first measurement fills an empty cache and is persisted. Later
                // measurements update latency but not the cache.
                if (cachedLatency == 0) {
                    cachedLatency = latency
                    Preferences.putInt(LAST_KNOWN_AUDIO_LATENCY, latency)
                }
            } catch (e: Exception) {
                // After one failure this method is never tried again. lastUpdateMillis is still
                // set below.
                this.getLatencyMethod = null
            }
        } else if (outputLatencyMethod != null) {
            try {
                val audioManager = App.appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                latency = outputLatencyMethod!!.invoke(audioManager, AudioManager.STREAM_MUSIC) as Int

                // do not accept the result if too high
                if (latency < 0) latency = 0
                if (latency > 5000) latency = 0

                if (cachedLatency == 0) {
                    cachedLatency = latency
                    Preferences.putInt(LAST_KNOWN_AUDIO_LATENCY, latency)
                }
            } catch (e: Exception) {
                this.outputLatencyMethod = null
            }
        } else {
            return
        }

        lastUpdateMillis = nowMillis
    }

    /**
     * Get the audio track's play head (sample frame that's currently playing) position.
     * @return playback head time (ms)
     */
    private fun playbackHeadMillis(): Long {
        if (track == null ||
                track?.state != AudioTrack.STATE_INITIALIZED ||
                track?.playState != AudioTrack.PLAYSTATE_PLAYING) {
            return 0L
        }

        return framesToMillis(track?.playbackHeadPosition ?: 0)
    }

    /**
     * Compensates time (in ms) for the estimated audio playback latency.
     * @param millis time in ms to be compensated
     * @return compensated time in ms
     */
    fun compensateTime(millis: Long): Long {
        if (track == null) {
            // After release() this always returns 0, not the input time.
            return 0
        }

        val nowMillis: Long = System.nanoTime() / 1000 / 1000
        updateLatency(nowMillis)

        // Once 1.3 secs have passed since the start time, we sync our latency value
        // with the audio track's timestamp and cache it for repeated metronome starts.
        if (nowMillis > startMillis + 1300.0 && !timestampSynced) {
            val timestamp = AudioTimestamp()
            if (track?.getTimestamp(timestamp) == true) {
                // Int minus Long gives Long, so the difference cannot overflow. At 48000 Hz, 4800
                // frames give 100 ms.
                val frameDiff = (track?.playbackHeadPosition ?: 0) - timestamp.framePosition
                val timeDiffMs = frameDiff * 1000 / Sound.getSampleRate()
                cachedLatency = timeDiffMs.toInt()
                Preferences.putInt(LAST_KNOWN_AUDIO_LATENCY, cachedLatency)

                timestampSynced = true
            }
        }

        // The result is millis minus (play head time minus latency): with the head at 2000 ms and
        // a latency of 120 ms, it returns millis - 1880. The measured latency is used only while
        // cachedLatency is 0.
        return millis - (playbackHeadMillis() - if (cachedLatency == 0) latency else cachedLatency)
    }

    fun resume(): Boolean {
        cachedLatency = Preferences.getLastKnownAudioLatency()
        return true
    }

    fun release() {
        cachedLatency = Preferences.getLastKnownAudioLatency()
        timestampSynced = false
        startMillis = 0L
        track = null
    }

    fun start() {
        // A repeated start keeps the first start time until release() clears it.
        if (startMillis == 0L) {
            startMillis = System.nanoTime() / 1000 / 1000
        }

        // always start with the last known value
        cachedLatency = Preferences.getLastKnownAudioLatency()
        timestampSynced = false
    }

    companion object {
    }
}
