package ch.belleren.sevenmetronome.controller;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audio.latency.SoundPlayer;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.utils.App;
import ch.belleren.sevenmetronome.utils.AudioFocusHelper;
import ch.belleren.sevenmetronome.utils.PlaybackNotification;

/**
 * Background service for playing the metronome.
 */
public final class MetronomeService extends Service implements
        SoundPlayer.OnReadyListener,
        AudioFocusHelper.AudioFocusListener,
        MediaSessionController.PlaybackListener {

    /**
     * Companion object.
     */
    public static final Companion companion = new Companion();

    // The possible audio focus states.
    private enum AudioFocusState {
        NoFocusNoDuck,
        NoFocusCanDuck,
        Focused
    }

    /**
     * Companion object.
     */
    public static final class Companion {

        private Companion() {

        }

        /**
         * Convenience method for determining whether playback is paused or playing.
         * @return True if playback is started. False otherwise.
         */
        public final boolean isPlaying() {
            // Reads the static state, so it answers without a service instance and reports the
            // last value any instance set.
            return getPlayState() == 3;
        }
    }

    // Receiver pausing playback when the audio output becomes noisy.
    private final BroadcastReceiver noisyReceiver = new BroadcastReceiver() {
        /**
         * Implemented callback method.
         * @param context The application context.
         * @param intent The received broadcast intent.
         */
        @Override
        public void onReceive( Context context, Intent intent) {
            boolean hasAction = "android.media.AUDIO_BECOMING_NOISY".equals(intent.getAction());
            // A muted metronome keeps running when the output becomes noisy; only audible playback
            // is paused.
            if (hasAction && getPlayState() == 3 && !Preferences.INSTANCE.isAudioMuted()) {
                stopPlayback();
            }
        }
    };

    // Receiver waiting for intents signaling a bar name change.
    private final BroadcastReceiver barNameReceiver = new BroadcastReceiver() {
        /**
         * Implemented callback method.
         * @param context The application context.
         * @param intent The received broadcast intent.
         */
        @Override
        public void onReceive( Context context, Intent intent) {
            updateNotification();
        }
    };

    // Receiver waiting for intents signaling a tempo change.
    private final BroadcastReceiver tempoReceiver = new BroadcastReceiver() {
        /**
         * Implemented callback method.
         * @param context The application context.
         * @param intent The received broadcast intent.
         */
        @Override
        public void onReceive( Context context,  Intent intent) {
            updateNotification();
        }
    };

    // Receiver waiting for intents originating from the mute button.
    private final BroadcastReceiver muteReceiver = new BroadcastReceiver() {
        /**
         * Implemented callback method.
         * @param context The application context.
         * @param intent The received broadcast intent.
         */
        @Override
        public void onReceive( Context context,  Intent intent) {
            // Writes 0 or 1 directly, without the 0.2 duck level that applyVolume uses.
            boolean value = intent.getBooleanExtra("audio mute", false);
            if (metronome != null) {
                metronome.setVolume(value ? 0.0f : 1.0f);
            }
        }
    };
    private SoundPlayer metronome;
    /**
     * Static so Companion.isPlaying can read it. The code moves it 1 on player creation, 1 to 2 in
     * onReady, 2 or 4 to 3 in play, and 0 in releaseEngine.
     */
    private static int playState;
    private MediaSessionController session;
    private NotificationManagerCompat notificationManager;
    private boolean isForeground;
    private PlaybackNotification notificationBuilder;
    private boolean foregroundShown;
    private AudioFocusState focusState;
    private boolean playPending;
    private AudioFocusHelper audioFocus;

    /**
     * Initialise the variables.
     */
    {
        // Starts unfocused, so the first play() has to request focus.
        focusState = AudioFocusState.NoFocusNoDuck;
    }

    /**
     * Create the player as necessary.
     */
    private void ensureEngine() {
        if (metronome == null) {
            // A new player is not usable until onReady moves the state from 1 to 2.
            playState = 1;
            metronome = new SoundPlayer();
            metronome.setListener(this);
        }
    }

    /**
     * Drop the Audio Focus.
     */
    private void abandonFocus() {
        if (focusState == AudioFocusState.Focused) {
            if (audioFocus != null) {
                // If abandoning fails, the state stays Focused and a later requestFocus() skips
                // the request.
                if (audioFocus.abandonFocus()) {
                    focusState = AudioFocusState.NoFocusNoDuck;
                }
            }
        }
    }

    /**
     * Start playback.
     */
    private void play() {
        ensureEngine();
        // The player is not ready yet. onReady calls play() again once it is.
        if (playState == 1) {
            playPending = true;
            return;
        }
        playPending = false;
        // If the request fails, focusState stays NoFocusNoDuck and nothing is started or reported.
        requestFocus();
        if (focusState == AudioFocusState.NoFocusNoDuck) {
            return;
        }
        if (playState == 4 || playState == 2) {
            playState = 3;
            applyVolume();
            session.setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ch.belleren.sevenmetronome.action.GLOBAL_PLAY_STATE_CHANGED"));
            if (!session.isActive()) {
                session.setActive(true);
            }
        }
        // Runs on every call that gets this far, so a repeated play() still ensures the
        // foreground notification.
        startForegroundNotification();
    }

    /**
     * Pause playback and stop the foreground service.
     */
    private void pauseAndStopForeground() {
        playPending = false;
        if (playState == 3) {
            playState = 4;
            session.setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ch.belleren.sevenmetronome.action.GLOBAL_PLAY_STATE_CHANGED"));
            // releaseEngine resets the state to 0, so the next play() builds a new player and
            // waits for onReady.
            releaseEngine();
        }
        if (isForeground) {
            stopForeground(true);
            foregroundShown = false;
            isForeground = false;
        }
    }

    /**
     * Pause playback.
     */
    private void stopPlayback() {
        playPending = false;
        if (playState == 3) {
            playState = 4;
            session.setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ch.belleren.sevenmetronome.action.GLOBAL_PLAY_STATE_CHANGED"));
            releaseEngine();
        }
        if (!isForeground) {
            return;
        }
        // When this returns true, the notification is removed. Otherwise it stays after leaving
        // the foreground and is redrawn with the paused state.
        if (App.Companion.isRunning()) {
            stopForeground(true);
            foregroundShown = false;
        } else {
            stopForeground(false);

            Notification notification = notificationBuilder.buildNotification(this, playState == 3);

            // The same id is used by startForeground, updateNotification and onDestroy, so all of
            // them address one notification.
            notificationManager.notify(346378797, notification);
        }
        isForeground = false;
    }

    /**
     * Play or pause playback as necessary.
     */
    private void togglePlayback() {
        // A play still waiting for the player counts as playing, so a second toggle cancels it.
        if (playState == 3 || playPending) {
            stopPlayback();
        } else {
            play();
        }
    }

    /**
     * Register the receivers.
     */
    private void registerReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(muteReceiver, new IntentFilter("ch.belleren.sevenmetronome.action.AUDIO_MUTE"));
        lbm.registerReceiver(barNameReceiver, new IntentFilter("ch.belleren.sevenmetronome.action.CURRENT_BAR_NAME_CHANGED"));
        lbm.registerReceiver(tempoReceiver, new IntentFilter("ch.belleren.sevenmetronome.action.TEMPO_CHANGED"));
        // The noisy broadcast comes from the system, so it is registered on the service context.
        // The others are in-app and use LocalBroadcastManager. unregisterReceivers must mirror
        // this split.
        registerReceiver(noisyReceiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
    }

    /**
     * Release the resources attached to the engine.
     */
    private void releaseEngine() {
        // The state is cleared even when there is no player to stop.
        playState = 0;
        if (metronome != null) {
            metronome.stop();
            metronome = null;
        }
    }

    /**
     * Start the foreground notification.
     */
    private void startForegroundNotification() {
        if (isForeground) {
            return;
        }

        // foregroundShown stays true until something explicitly removes the notification.
        // isForeground tracks only the foreground status.
        startForeground(346378797, notificationBuilder.buildNotification(this, playState == 3));
        isForeground = true;
        foregroundShown = true;
    }

    /**
     * Apply the specific volume setting in accordance with the audio focus state. The metronome
     * is started as well if necessary.
     */
    private void applyVolume() {
        if (metronome == null) {
            return;
        }

        // Without focus and without ducking, playback is stopped instead of being lowered.
        if (focusState == AudioFocusState.NoFocusNoDuck) {
            if (metronome.isPlaying()) {
                stopPlayback();
            }
            return;
        }

        // Muting wins over ducking. Unmuted with ducking gives 0.2, unmuted and focused gives 1.0,
        // and muted gives 0.0 in every focus state.
        float setVolume = (!Preferences.INSTANCE.isAudioMuted() && focusState == AudioFocusState.NoFocusCanDuck)
                ? 0.2f
                : (!Preferences.INSTANCE.isAudioMuted()) ? 1.0f : 0.0f;
        metronome.setVolume(setVolume);

        if (!metronome.isPlaying()) {
            metronome.play();
        }
    }

    /**
     * Request Audio Focus.
     */
    private void requestFocus() {
        if (focusState == AudioFocusState.Focused) {
            return;
        }

        if (audioFocus != null) {
            if (audioFocus.requestFocus()) {
                focusState = AudioFocusState.Focused;
            }
        }
    }

    /**
     * Unregister the receivers.
     */
    private void unregisterReceivers() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(muteReceiver);
        lbm.unregisterReceiver(barNameReceiver);
        lbm.unregisterReceiver(tempoReceiver);
        unregisterReceiver(noisyReceiver);
    }

    /**
     * Apply the change to the notification.
     */
    private void updateNotification() {
        // Title and tempo broadcasts must not post a notification after it has been removed.
        if (!foregroundShown) {
            return;
        }

        Notification updatedNotification = notificationBuilder.buildNotification(this, playState == 3);

        notificationManager.notify(346378797, updatedNotification);
    }

    /**
     * Implemented Audio Focus Listener interface method. Forwards the focus modification to the player.
     */
    @Override
    public void onFocusGained() {
        focusState = AudioFocusState.Focused;
        // The volume is restored only while state 3 is set. A paused service just records the
        // focus.
        if (playState == 3) {
            applyVolume();
        }
    }

    /**
     * Implemented Audio Focus Listener interface method. Forwards the focus modification to the player.
     * @param canDuck Whether the player can duck instead of stop.
     */
    @Override
    public void onFocusLost(boolean canDuck) {
        focusState = (canDuck) ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
        if (metronome == null) {
            return;
        }
        // A focus loss while idle is only recorded. The next play() applies it through
        // applyVolume.
        if (metronome.isPlaying()) {
            applyVolume();
        }
    }

    /**
     * Implemented method of the SoundPlayer.OnReadyListener interface.
     */
    @Override
    public void onReady() {
        if (playState == 1) {
            playState = 2;
        }
        // A pending play runs once the player is ready, unless the state is 4.
        if (playPending && playState != 4) {
            play();
        }
    }

    /**
     * Implemented method of the {@link MediaSessionController.PlaybackListener} interface.
     */
    @Override
    public void onStopRequested() {
        stopPlayback();
    }

    /**
     * Implemented method of the {@link MediaSessionController.PlaybackListener} interface.
     */
    @Override
    public void onPlayRequested() {
        play();
    }

    /**
     * Implemented callback method.
     * @param intent Intent received upon binding.
     * @return The service interface. (N/A)
     */
    @Override
    public IBinder onBind( Intent intent) {
        return null;
    }

    /**
     * Implemented callback method.
     */
    @Override
    public void onCreate() {
        session = new MediaSessionController(getApplicationContext(), this);
        notificationBuilder = new PlaybackNotification(this);
        notificationManager = NotificationManagerCompat.from(getApplicationContext());
        foregroundShown = false;

        audioFocus = new AudioFocusHelper(getApplicationContext(), this);
        // The player is created early so onReady can arrive before the first play command.
        ensureEngine();
        registerReceivers();
    }

    /**
     * Implemented callback method.
     */
    @Override
    public void onDestroy() {
        notificationManager.cancel(346378797);
        foregroundShown = false;
        // Focus is dropped before the engine is released. The receivers registered in onCreate are
        // removed last.
        abandonFocus();
        releaseEngine();

        session.release();

        unregisterReceivers();
        audioFocus = null;
    }

    /**
     * Forward the received directives to the appropriate private methods.
     * @param intent The received intent originating from the media buttons on the notification.
     * @param flags Flags of the Start command.
     * @param startId Provided start ID.
     * @return A constant describing the desired service behavior.
     */
    @Override
    public int onStartCommand( Intent intent,  int flags, int startId) {
        String action = intent.getAction();
        if (action == null) {
            return START_NOT_STICKY;
        }

        switch (action) {
            case "ch.belleren.sevenmetronome.action.TOGGLE_PLAYBACK":
                togglePlayback();
                return START_NOT_STICKY;
            case "ch.belleren.sevenmetronome.action.STOP_FORCED":
                pauseAndStopForeground();
                return START_NOT_STICKY;
            case "ch.belleren.sevenmetronome.action.STOP":
                stopPlayback();
                return START_NOT_STICKY;
            case "ch.belleren.sevenmetronome.action.PLAY":
                play();
                return START_NOT_STICKY;
            case "ch.belleren.sevenmetronome.action.ACTION_STOP_IF_NOT_PLAYING": {
                // Stays alive while playing or while the notification is shown. Otherwise it falls
                // through and stops the service.
                if (companion.isPlaying() || foregroundShown) {
                    break;
                }
            } // Falls through to stop the idle service.
            case "ch.belleren.sevenmetronome.action.ACTION_KILL_SERVICE": {
                stopSelf();
                break;
            }
            case "ch.belleren.sevenmetronome.action.INIT_SERVICE": {
                // Removes a leftover notification when nothing is playing and
                // App.Companion.isRunning() returns true.
                if (foregroundShown && getPlayState() != 3 && App.Companion.isRunning()) {
                    stopForeground(true);
                    foregroundShown = false;
                    isForeground = false;
                }
                break;
            }
        }

        return START_NOT_STICKY;
    }

    public final static int getPlayState() {
        return playState;
    }
}
