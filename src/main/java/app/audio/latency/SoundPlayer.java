/*
 * Loads a sound pack together with a shared block of silent samples and plays them through a
 * TickTackThread once both have arrived. The constructor starts in Preparing, registers a local
 * receiver for sound pack changes and asks Sound for the pack chosen in Preferences. Sound then
 * reports through onSilentSamplesReady and onSoundReady. Each callback hands its data to the
 * player, and once both flags are set it moves the state to Ready (Playing is kept) and calls the
 * listener. play starts only from Ready or Stopped. stop unregisters the receiver until play
 * registers it again.
 */
package app.audio.latency;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.init.Sound;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.utils.App;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class SoundPlayer implements Sound.SoundListener {

    private static final Companion Companion = new Companion(null);
    /**
     * Background player that receives the samples from both callbacks and is started and stopped
     * by play and stop.
     */
    private final TickTackThread audioPlayer;
    /**
     * The two loaded flags are never cleared, so after the first load every later callback fires
     * onReady at once.
     */
    private boolean silenceLoaded;
    private boolean soundLoaded;
    private OnReadyListener listener;
    private PlayState state;
    /**
     * Guards register and unregister so that repeated play or stop calls do not register the
     * receiver twice or unregister one that is absent.
     */
    private boolean receiverRegistered;

    public SoundPlayer() {
        audioPlayer = new TickTackThread();
        state = PlayState.Preparing;
        registerReceiver();
        loadSound();
    }

    private final void loadSound() {
        // The new Sound is not kept here; its samples reach this player only through the
        // SoundListener callbacks.
        new Sound(Preferences.INSTANCE.getSoundPackId(), this);
    }

    private final void registerReceiver() {
        if (!receiverRegistered) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.Companion.getAppContext());
            Intrinsics.checkExpressionValueIsNotNull(localBroadcastManager, "LocalBroadcastManager.getInstance(App.appContext)");
            localBroadcastManager.registerReceiver(soundPackReceiver, new IntentFilter("com.example.sevenmetronome.action.SOUND_PACK_CHANGED"));
            receiverRegistered = true;
        }
    }

    private final void unregisterReceiver() {
        if (receiverRegistered) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(App.Companion.getAppContext());
            Intrinsics.checkExpressionValueIsNotNull(localBroadcastManager, "LocalBroadcastManager.getInstance(App.appContext)");
            localBroadcastManager.unregisterReceiver(soundPackReceiver);
            receiverRegistered = false;
        }
    }

    public final void setVolume(float volume) {
        audioPlayer.setVolume(volume);
    }

    public final void setListener(SoundPlayer.OnReadyListener listener) {
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        this.listener = listener;
    }

    // Reloads the sound whenever the selected sound pack changes
    private final BroadcastReceiver soundPackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intrinsics.checkParameterIsNotNull(intent, "intent");
            loadSound();
        }
    };

    @Override
    public void onSoundReady(Sound sound) {
        Intrinsics.checkParameterIsNotNull(sound, "sound");
        audioPlayer.setSound(sound);
        soundLoaded = true;
        if (silenceLoaded) {
            // A pack reloaded while playing keeps the player playing.
            state = state == PlayState.Playing ? state : PlayState.Ready;
            // The listener must be set before both halves have arrived, or this null check throws.
            OnReadyListener onReadyListener = listener;
            if (onReadyListener == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            onReadyListener.onReady();
        }

    }

    @Override
    public void onSilentSamplesReady(short[] samples) {
        if (samples == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        audioPlayer.setSilence(samples);
        silenceLoaded = true;
        if (soundLoaded) {
            // Same rule as in onSoundReady: whichever callback arrives second sets Ready and
            // notifies.
            state = state == PlayState.Playing ? state : PlayState.Ready;
            OnReadyListener onReadyListener = listener;
            if (onReadyListener == null) {
                Intrinsics.throwNpe();
                throw null;
            }
            onReadyListener.onReady();
        }

    }

    public final boolean isPlaying() {
        return state == PlayState.Playing;
    }

    public final void play() {
        registerReceiver();
        // A call while Preparing or already Playing does nothing; for example, pressing play
        // before onReady leaves the state at Preparing.
        if (state != PlayState.Playing && state != PlayState.Preparing) {
            state = PlayState.Playing;
            audioPlayer.play();
        }
    }

    public final void stop() {
        // Sets Stopped from any state, so a stop during Preparing becomes Ready when the load
        // finishes.
        state = PlayState.Stopped;
        unregisterReceiver();
        audioPlayer.stopPlayback();
    }

    private enum PlayState {
        Playing,
        Stopped,
        Preparing,
        Ready
    }

    public interface OnReadyListener {
        void onReady();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
