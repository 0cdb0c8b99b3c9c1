package ch.belleren.sevenmetronome.controller;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/*
 This is a way to hook to Remote buttons such as media buttons or buttons in audio profiles.
 */

public final class MediaSessionController extends MediaSessionCompat.Callback {

   /**
    * Callbacks for playback changes coming from remote buttons.
    */
   public interface PlaybackListener {
        void onStopRequested();
        void onPlayRequested();
    }
    
    private final PlaybackListener listener;
    private MediaSessionCompat mediaSession;



    public MediaSessionController(final Context ctx, final PlaybackListener mListener) {
        super();

        listener = mListener;

        initSession(ctx);
    }

    /**
     * Initialize the MediaSession if not already created and starts it
     * @param ctx A context to use to match the controller's package, owner, etc.
     */
    private void initSession(final Context ctx){
        // In the constructor the field is still null, so a session is always created there.
        if (mediaSession == null) {
            mediaSession = new MediaSessionCompat(ctx, "MetronomeMediaSession");
            mediaSession.setCallback(this);
            mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS);

            // The session starts with STATE_NONE until playback is reported.
            final PlaybackStateCompat playbackState = buildPlaybackState(PlaybackStateCompat.STATE_NONE);

            mediaSession.setPlaybackState(playbackState);
            mediaSession.setActive(true);
        }
    }

    private PlaybackStateCompat buildPlaybackState(final int state){
        // The position is unknown and the speed is fixed at 1.0. The update time uses the
        // elapsedRealtime clock, as PlaybackStateCompat expects.
        final PlaybackStateCompat.Builder playbackStateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getSupportedActions())
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f, SystemClock.elapsedRealtime());

        return playbackStateBuilder.build();
    }

    private long getSupportedActions(){
        // Only these actions are advertised to remote controllers.
        return  PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_PLAY |
                PlaybackStateCompat.ACTION_PAUSE |
                PlaybackStateCompat.ACTION_STOP;
    }


    /**
     * Publishes the given playback state to the media session
     * @param state Current playing state
     */
    public void setPlaybackState(final int state){
        // No null check is needed, because the constructor always creates the session.
        final PlaybackStateCompat playbackState = buildPlaybackState(state);
        mediaSession.setPlaybackState(playbackState);
    }

    /**
     * Sets the MediaSession's active state, if a session exists
     * @param active The MediaSession's active state
     */
    public void setActive(final boolean active){
        if (mediaSession != null) {
            mediaSession.setActive(active);
        }
    }

    /**
     * Releases the MediaSession, if a session exists
     */
    public void release(){
        // The field stays non-null after release.
        if (mediaSession != null) {
            mediaSession.release();
        }
    }

    public boolean isActive(){
        if (mediaSession != null) {
            return mediaSession.isActive();
        }

        return false;
    }


    @Override
    public void onPause() {
        // The session state is published before the listener is notified.
        setPlaybackState(PlaybackStateCompat.STATE_PAUSED);
        listener.onStopRequested();
    }

    @Override
    public void onPlay() {
        // The listener is notified after the new state is published.
        setPlaybackState(PlaybackStateCompat.STATE_PLAYING);
        listener.onPlayRequested();
    }

    /**
     * When stopping, we set the state to Stopped
     */
    @Override
    public void onStop() {
        setPlaybackState(PlaybackStateCompat.STATE_STOPPED);
        listener.onStopRequested();
    }
}
