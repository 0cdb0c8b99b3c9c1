package ch.belleren.sevenmetronome.controller;

import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.utils.App;

/**
 * Base class for activities implementing orientation locking.
 */
public abstract class OrientationLockActivity extends AppCompatActivity {

    /** Possible screen orientations. */
    public enum ScreenOrientation {
        /** Portrait */
        PORTRAIT,
        /** Reverse portrait */
        REVERSE_PORTRAIT
    }

    // The orientation state.
    private ScreenOrientation orientation;

    // Whether the orientation is locked to portrait mode.
    private static boolean portraitOnly;

    // Orientation listener for the special reverse portrait rotation.
    private OrientationEventListener orientationListener;

    private boolean fullscreen;

    /**
     * Implemented Android method. Read the preferences and set the orientation options.
     * @param savedInstanceState Prior state of the client.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read the previous preferences.
        fullscreen = Preferences.INSTANCE.isStatusBarHidden();

        // Apply the preferences.
        applyWindowFlags();
        // Static, so it is rewritten by every onCreate and shared by all subclasses.
        portraitOnly = getResources().getBoolean(R.bool.portrait_only);
        // Reverse portrait needs the sensor to allow both portrait directions. Plain portrait-only
        // locks to one direction, and otherwise the user's setting applies.
        setRequestedOrientation((portraitOnly && Preferences.INSTANCE.isReversePortrait()) ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : portraitOnly ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_FULL_USER);

        orientationListener = new OrientationEventListener(this) {
           @Override
            public void onOrientationChanged(int orientation) {
                applyOrientation(orientation);
            }
        };

        // The volume keys adjust the media stream even while no sound is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Preferences.INSTANCE.clearOnUpdate();
    }

    /**
     * Stop listening for orientation changes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        orientationListener.disable();
    }

    /**
     * Implemented Android method. Start listening for orientation changes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        orientationListener.enable();
        // Window flags are applied only in onCreate, so a changed status bar setting needs a
        // recreate.
        if (fullscreen != Preferences.INSTANCE.isStatusBarHidden()) {
            recreate();
        }
    }

    /**
     * Called when the night mode changes.
     * @param mode The new night mode.
     */
    @Override
    protected void onNightModeChanged(int mode) {
        super.onNightModeChanged(mode);
        App.Companion.refreshDarkMode();
    }

    /**
     * Apply the selected screen orientation.
     * @param orientation Target orientation constant.
     */
    private void applyOrientation(int orientation) {
        int constant;
        // -1 is OrientationEventListener.ORIENTATION_UNKNOWN, reported when the device lies flat.
        if (orientation != OrientationEventListener.ORIENTATION_UNKNOWN && portraitOnly && Preferences.INSTANCE.isReversePortrait()) {

            // Angles from 315 through 45 count as portrait, and from 135 through 225 as reverse
            // portrait. Other angles are ignored. For example 350 gives portrait, 180 gives
            // reverse portrait, and 100 changes nothing.
            if (orientation < 315 && orientation > 45) {
                if (orientation < 135 || orientation > 225) {
                    return; // Ignore (intermediary orientations)
                }
                // Reverse portrait
                if (this.orientation == ScreenOrientation.REVERSE_PORTRAIT) {
                    return; // Ignore (no need to update)
                }
                this.orientation = ScreenOrientation.REVERSE_PORTRAIT;
                constant = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            } else {
                // Portrait default
                if (this.orientation == ScreenOrientation.PORTRAIT) {
                    return; // Ignore (no need to update)
                }
                this.orientation = ScreenOrientation.PORTRAIT;
                constant = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
            setRequestedOrientation(constant);
        }
    }

    /**
     * Apply the current window flags according to the preferences.
     */
    private void applyWindowFlags() {
        if (fullscreen) {
            // The same flag is passed as the mask, so only that bit changes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
    }
}
