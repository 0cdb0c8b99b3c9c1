package ch.belleren.sevenmetronome.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.AppDatabase;
import ch.belleren.sevenmetronome.data.BarRepository;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.utils.App;

/** The metronome screen's jobs, through the launched activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MetronomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    private ServiceController<MetronomeService> service;
    private long downTime;

    private FragmentActivity launch() throws ClassNotFoundException {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        return activity = (FragmentActivity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        if (MetronomeService.companion.isPlaying()) {
            service.withIntent(new Intent("ch.belleren.sevenmetronome.action.TOGGLE_PLAYBACK")).startCommand(0, 0);
        }
        if (service != null) {
            service.destroy();
        }
        AppDatabase.Companion.getDatabase(app).close();
        for (Field field : new Field[] {
                AppDatabase.class.getDeclaredField("INSTANCE"), BarRepository.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private Tempo tempo() {
        return App.Companion.getCurrentBar().getTempo();
    }

    /** Sends one touch event to the view, or through the activity window at the view's position. */
    private void touch(View target, int action, float dy, boolean window) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        int[] at = new int[2];
        target.getLocationInWindow(at);
        float x = target.getWidth() / 2f, y = target.getHeight() / 2f + dy;
        MotionEvent event = window ? MotionEvent.obtain(downTime, now, action, at[0] + x, at[1] + y, 0)
                : MotionEvent.obtain(downTime, now, action, x, y, 0);
        if (window) {
            activity.dispatchTouchEvent(event);
        } else {
            target.dispatchTouchEvent(event);
        }
        idle(0);
    }

    private void tap(View target) {
        touch(target, MotionEvent.ACTION_DOWN, 0, false);
        touch(target, MotionEvent.ACTION_UP, 0, false);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment child : manager.getFragments()) {
            found = found != null ? found : find(child.getChildFragmentManager(), tag);
        }
        return found;
    }

    private Fragment fragment(String tag) {
        idle(0);
        return find(activity.getSupportFragmentManager(), tag);
    }

    /** Robolectric only records startService: the intents are handed to one service instance here. */
    private void runService() throws InterruptedException {
        if (service == null) {
            service = Robolectric.buildService(MetronomeService.class).create();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.withIntent(intent).startCommand(0, 1);
        }
        for (long end = System.currentTimeMillis() + 20_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle(0);
            if (!ReflectionHelpers.<Boolean>getField(service.get(), "playPending") || MetronomeService.companion.isPlaying()) {
                break;
            }
        }
        idle(1000);
    }

    @Test
    public void tempoFollowsButtonsKeypadTapsNoteAndSlide() throws Exception {
        launch();
        assertEquals(100, tempo().getBpm());

        View up = view(R.id.tempo_up_button);
        touch(up, MotionEvent.ACTION_DOWN, 0, false);
        assertEquals("101", text(R.id.tempo_bpm));
        idle(800);
        touch(up, MotionEvent.ACTION_UP, 0, false);
        idle(1000);
        assertEquals(103, tempo().getBpm());
        tap(view(R.id.tempo_down_button));
        assertEquals("102", text(R.id.tempo_bpm));

        view(R.id.tempo_bpm).performClick();
        AlertDialog keypad = (AlertDialog) ((DialogFragment) fragment("DialogBpmPicker")).getDialog();
        for (int digit : new int[] {R.id.bpm_num_1, R.id.bpm_num_5, R.id.bpm_num_0}) {
            keypad.findViewById(digit).performClick();
        }
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("150", text(R.id.tempo_bpm));

        String marking = text(R.id.tempo_text);
        ((Spinner) view(R.id.tempo_note_spinner)).setSelection(2);
        idle(0);
        assertEquals(0.5f, tempo().getReferenceNote(), 0f);
        assertNotEquals(marking, text(R.id.tempo_text));

        View tapButton = view(R.id.tempo_tap_button);
        touch(tapButton, MotionEvent.ACTION_DOWN, 0, false);
        idle(500);
        touch(tapButton, MotionEvent.ACTION_DOWN, 0, false);
        assertEquals(120, tempo().getBpm());
        idle(200);
        touch(tapButton, MotionEvent.ACTION_DOWN, 0, false);
        assertEquals(240, tempo().getBpm());
        TextView snackbar = activity.getWindow().getDecorView().findViewById(R.id.snackbar_text);
        assertEquals(app.getString(R.string.tap_over_max_bpm, 300).replaceAll("\\d+", "#"),
                snackbar.getText().toString().replaceAll("\\d+", "#"));

        // A slide starts from a move in the middle controls; then each 1 px move down is a quarter bpm less.
        View label = view(R.id.sound_pack_changer);
        touch(label, MotionEvent.ACTION_DOWN, 0, true);
        touch(label, MotionEvent.ACTION_MOVE, 0, true);
        idle(100);
        touch(label, MotionEvent.ACTION_MOVE, 0, true);
        idle(100);
        touch(label, MotionEvent.ACTION_MOVE, 30, true);
        idle(100);
        touch(label, MotionEvent.ACTION_MOVE, 60, true);
        idle(200);
        for (int px = 61; px <= 68; px++) {
            touch(label, MotionEvent.ACTION_MOVE, px, true);
        }
        touch(label, MotionEvent.ACTION_UP, 68, true);
        assertEquals("238", text(R.id.tempo_bpm));
    }

    @Test
    public void threeFourAfterFourFourRebuildsThreeMainBeats() throws Exception {
        launch();
        ViewGroup beats = (ViewGroup) ((ViewGroup) view(R.id.main_beats_container)).getChildAt(0);
        assertEquals(4, beats.getChildCount());

        tap(view(R.id.time_signature_id));
        DialogFragment picker = (DialogFragment) fragment("DialogTimeSigPicker");
        NumberPicker numerator = picker.getDialog().findViewById(R.id.time_sig_numberpicker_numerator);
        numerator.setValue(3);
        ((NumberPicker.OnValueChangeListener) picker).onValueChange(numerator, 4, 3);
        ((AlertDialog) picker.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(3, App.Companion.getCurrentBar().getMainBeats().size());
        assertEquals(3, beats.getChildCount());
    }

    @Test
    public void startStopMuteVisualisationAndSoundPack() throws Exception {
        launch();
        runService();
        View middle = view(R.id.middle_container);
        view(R.id.startStop_button).performClick();
        runService();
        assertTrue(MetronomeService.companion.isPlaying());
        assertEquals(View.GONE, middle.getVisibility());
        assertFalse(fragment("beatDrawFragment").isHidden());

        view(R.id.volume_on_off_button).performClick();
        idle(0);
        assertTrue(Preferences.INSTANCE.isAudioMuted());
        assertFalse(view(R.id.visualisation_switch).isEnabled());
        view(R.id.volume_on_off_button).performClick();
        idle(0);
        tap(view(R.id.visualisation_switch));
        idle(1000);
        assertFalse(Preferences.INSTANCE.isVisualisationOn());
        assertEquals(View.VISIBLE, middle.getVisibility());
        assertFalse(view(R.id.volume_on_off_button).isEnabled());

        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "metronome"), "audioPlayer");
        Object sound = ReflectionHelpers.getField(engine, "sound");
        String pack = text(R.id.sound_pack_changer);
        tap(view(R.id.sound_pack_changer));
        assertNotEquals(pack, text(R.id.sound_pack_changer));
        for (long end = System.currentTimeMillis() + 20_000;
             ReflectionHelpers.getField(engine, "sound") == sound && System.currentTimeMillis() < end; Thread.sleep(5)) {
            idle(0);
        }
        assertNotEquals(sound, ReflectionHelpers.getField(engine, "sound"));

        view(R.id.startStop_button).performClick();
        runService();
        assertFalse(MetronomeService.companion.isPlaying());
    }
}
