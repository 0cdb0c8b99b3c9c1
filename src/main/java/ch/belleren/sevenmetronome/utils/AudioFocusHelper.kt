/*
 * Requests and releases permanent audio focus for media playback and turns focus changes into
 * calls on an optional listener. On Android 8.0 and above, one AudioFocusRequest built at
 * construction is reused for both request and abandon; older versions use the deprecated calls
 * with this object as the listener. Both methods return true only when the system answers with
 * AUDIOFOCUS_REQUEST_GRANTED.
 */
package ch.belleren.sevenmetronome.utils

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build

class AudioFocusHelper(ctx: Context, private val focusListener: AudioFocusListener?)
    : AudioManager.OnAudioFocusChangeListener {

    private val audioManager: AudioManager = ctx.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Null below Android 8.0; the !! uses in the methods run only on the version branch where it
     * was built.
     */
    private val focusRequest: AudioFocusRequest? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Delayed gain is refused, so a request is answered as granted or failed at once.
            AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setFlags(AudioAttributes.FLAG_HW_AV_SYNC)
                    .build()
                )
                .setAcceptsDelayedFocusGain(false)
                .setOnAudioFocusChangeListener(this)
                .build()
        } else null

    @Suppress("DEPRECATION")
    fun abandonFocus() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocusRequest(focusRequest!!)
        } else {
            audioManager.abandonAudioFocus(this)
        } == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    @Suppress("DEPRECATION")
    fun requestFocus() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(focusRequest!!)
        } else {
            audioManager.requestAudioFocus(
                this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } == AudioManager.AUDIOFOCUS_REQUEST_GRANTED

    override fun onAudioFocusChange(focusChange: Int) {
        val listener = focusListener ?: return
        // Transient and permanent loss both report no ducking; only the can-duck loss passes true,
        // and other change codes are ignored.
        when (focusChange) {
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT,
            AudioManager.AUDIOFOCUS_LOSS ->
                listener.onFocusLost(false)
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                listener.onFocusLost(true)
            AudioManager.AUDIOFOCUS_GAIN ->
                listener.onFocusGained()
        }
    }

    interface AudioFocusListener {
        fun onFocusGained()
        fun onFocusLost(canDuck: Boolean)
    }
}
