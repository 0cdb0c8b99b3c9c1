/*
 * Drives the metronome's main screen in Robolectric the way a user would, then reads back both the
 * views and the shared current bar from App.Companion. Each test first resets the process-wide
 * state with Screens.freshProcess. It then launches the manifest's launcher activity and works it
 * through touches dispatched via the activity window, dialog buttons and spinner selections.
 * Helpers advance the paused main looper by spans of fake time, so repeat timers, delayed menu
 * updates and panel animations get to run. Playback tests feed the start intents the activity
 * records into one MetronomeService controller, which the After method destroys.
 */
package ch.belleren.sevenmetronome.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.model.rhythm.Beat;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.view.NotationSymbolView;
import ch.belleren.sevenmetronome.utils.App;

/** The metronome screen's tempo, time-signature and playback jobs, through the launched activity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class MetronomeScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private FragmentActivity activity;
    /**
     * Null until a test needs playback; runService creates it once and reuses it, so every
     * recorded start intent reaches the same instance.
     */
    private ServiceController<MetronomeService> service;
    /**
     * Set only by an ACTION_DOWN and reused by the MOVE and UP events after it, so all events of
     * one gesture share a down time as a real gesture does.
     */
    private long downTime;

    /** Launched as StartApp does: the manifest's launcher activity, created, resumed and visible. */
    @Before
    public void launch() throws ReflectiveOperationException {
        // Must come before the activity is built, so the launch reads this test's preferences and
        // a new database and repository rather than those left by an earlier test.
        Screens.freshProcess();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is resolved by name from the manifest's launch intent, so the test starts
        // whatever the manifest declares as launcher instead of a class it names itself.
        Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
        activity = (FragmentActivity) Robolectric.buildActivity(type, launcher).setup().get();
    }

    @After
    public void stopPlaying() {
        if (service != null) {
            service.destroy(); // also resets the static play state
        }
    }

    private static void idle(long ms) {
        // idleFor moves the main looper's fake clock forward by ms and runs every task that falls
        // due in that span; idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static Tempo tempo() {
        return App.Companion.getCurrentBar().getTempo();
    }

    /** One touch event through the activity's window, dy pixels below the middle of the view. */
    private void touch(int id, int action, float dy) {
        long now = SystemClock.uptimeMillis();
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        View target = view(id);
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The point is the view's centre plus dy in window coordinates, taken from
        // getLocationInWindow. Dispatching through the activity lets parent views intercept the
        // gesture as on a device, which the slide-panel check relies on.
        activity.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action,
                at[0] + target.getWidth() / 2f, at[1] + target.getHeight() / 2f + dy, 0));
        // Runs what the touch posted, such as a first repeat step or a click, before the caller
        // asserts.
        idle(0);
    }

    private void tap(int id) {
        touch(id, MotionEvent.ACTION_DOWN, 0);
        touch(id, MotionEvent.ACTION_UP, 0);
    }

    private static Fragment find(FragmentManager manager, String tag) {
        Fragment found = manager.findFragmentByTag(tag);
        for (Fragment child : manager.getFragments()) {
            // Depth-first through every nested child manager; once a fragment is found the ternary
            // stops descending, so the first match is kept and null comes back when no fragment
            // carries the tag.
            found = found != null ? found : find(child.getChildFragmentManager(), tag);
        }
        return found;
    }

    private AlertDialog dialog(String tag) {
        // A dialog fragment shown by the previous tap exists only once its transaction has run, so
        // the looper is idled before the lookup.
        idle(0);
        return (AlertDialog) ((DialogFragment) find(activity.getSupportFragmentManager(), tag)).getDialog();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 s of real time, idling the looper each pass, for work that finishes
        // off the main thread. It returns quietly on timeout, so the caller's own assertion
        // reports the failure.
        for (long end = System.currentTimeMillis() + 20_000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            idle(0);
            Thread.sleep(5);
        }
    }

    /** Robolectric only records startService: the intents go to one service instance here. */
    private void runService(boolean playing) throws InterruptedException {
        service = service != null ? service : Robolectric.buildService(MetronomeService.class).create();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // Intents are delivered in the order they were recorded, each with start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
        waitFor(() -> MetronomeService.companion.isPlaying() == playing);
        // After the state flips, one more second lets the screen handle what the change posted
        // before the assertion, which is the one that fails on timeout.
        idle(1000);
        assertEquals(playing, MetronomeService.companion.isPlaying());
    }

    @Test
    public void tempoFollowsButtonsKeypadNoteTapsAndSlide() {
        // A fresh process starts from the default of 100 bpm.
        assertEquals(100, tempo().getBpm());
        // Pressing up changes the tempo at once, before any release: 100 becomes 101.
        touch(R.id.tempo_up_button, MotionEvent.ACTION_DOWN, 0);
        assertEquals("101", text(R.id.tempo_bpm));
        // Held for 800 ms and then released, the button repeats: after the second idle the tempo
        // is 103, two steps beyond the first press.
        idle(800);
        touch(R.id.tempo_up_button, MotionEvent.ACTION_UP, 0);
        idle(1000);
        assertEquals(103, tempo().getBpm());
        tap(R.id.tempo_down_button);
        assertEquals("102", text(R.id.tempo_bpm));

        // Tapping the bpm text opens the keypad dialog; digits 1, 5, 0 and OK give 150.
        tap(R.id.tempo_bpm);
        AlertDialog keypad = dialog("DialogBpmPicker");
        for (int digit : new int[] {R.id.bpm_num_1, R.id.bpm_num_5, R.id.bpm_num_0}) {
            keypad.findViewById(digit).performClick();
        }
        keypad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals("150", text(R.id.tempo_bpm));

        String marking = text(R.id.tempo_text);
        Spinner notes = (Spinner) view(R.id.tempo_note_spinner);
        // Index 2 sets the reference note to 0.5. The selected view must also measure wider than
        // its padding, so the note glyph is not collapsed, and the tempo marking text must change.
        notes.setSelection(2);
        idle(0);
        View note = notes.getSelectedView();
        assertTrue(note.getWidth() > note.getPaddingLeft() + note.getPaddingRight());
        assertEquals(0.5f, tempo().getReferenceNote(), 0f);
        assertNotEquals(marking, text(R.id.tempo_text));

        tap(R.id.open_close_tapping);
        // The second lets the tapping panel open before its button is pressed.
        idle(1000);
        touch(R.id.tempo_tap_button, MotionEvent.ACTION_DOWN, 0);
        idle(500);
        // Two taps 500 ms apart give 60000 / 500 = 120 bpm.
        touch(R.id.tempo_tap_button, MotionEvent.ACTION_DOWN, 0);
        assertEquals(120, tempo().getBpm());
        idle(200);
        touch(R.id.tempo_tap_button, MotionEvent.ACTION_DOWN, 0);
        assertEquals(240, tempo().getBpm());
        // The third, faster tap brings up the over-maximum snackbar. Digits are masked in both
        // texts, so the check compares the message and not the number the app formats into it.
        assertEquals(app.getString(R.string.tap_over_max_bpm, 300).replaceAll("\\d+", "#"),
                text(R.id.snackbar_text).replaceAll("\\d+", "#"));

        // A move on the middle controls hands the gesture to the slide panel, which opens on a slow
        // vertical move; then each 1 px down is a quarter bpm less.
        int label = R.id.sound_pack_changer;
        touch(label, MotionEvent.ACTION_DOWN, 0);
        // A move with no offset, then moves to 0, 30 and 60 px spaced 100 ms apart, make the slow
        // vertical move that opens the panel.
        touch(label, MotionEvent.ACTION_MOVE, 0);
        for (int dy = 0; dy <= 60; dy += 30) {
            idle(100);
            touch(label, MotionEvent.ACTION_MOVE, dy);
        }
        idle(200);
        // From 240, the eight one-pixel steps from 61 to 68 px take 8 × 0.25 = 2 bpm off, which
        // leaves the asserted 238.
        for (int dy = 61; dy <= 68; dy++) {
            touch(label, MotionEvent.ACTION_MOVE, dy);
        }
        touch(label, MotionEvent.ACTION_UP, 68);
        assertEquals("238", text(R.id.tempo_bpm));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sevenEightAfterFourFourRebuildsSevenMainBeatsDrawnWhole() {
        // The container's single child holds one view per main beat; the default 4/4 bar has four.
        ViewGroup beats = (ViewGroup) ((ViewGroup) view(R.id.main_beats_container)).getChildAt(0);
        assertEquals(4, beats.getChildCount());
        tap(R.id.time_signature_id);
        AlertDialog dialog = dialog("DialogTimeSigPicker");
        NumberPicker numerator = dialog.findViewById(R.id.time_sig_numberpicker_numerator);
        NumberPicker denominator = dialog.findViewById(R.id.time_sig_numberpicker_denominator);
        // The dialog fragment itself is the value-change listener. NumberPicker.setValue does not
        // notify listeners, so each change is reported by hand with its old and new value.
        NumberPicker.OnValueChangeListener picker =
                (NumberPicker.OnValueChangeListener) find(activity.getSupportFragmentManager(), "DialogTimeSigPicker");
        numerator.setValue(7);
        picker.onValueChange(numerator, 4, 7);
        denominator.setValue(3);
        picker.onValueChange(denominator, 2, 3);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(7, App.Companion.getCurrentBar().getMainBeats().size());
        assertEquals(7, beats.getChildCount());

        // the accented eighth is drawn with its flag: as wide on the screen as the glyphs' ink
        TextView first = (TextView) beats.getChildAt(0);
        Rect ink = new Rect();
        first.getPaint().getTextBounds(first.getText().toString(), 0, first.getText().length(), ink);
        // NATIVE graphics mode makes draw rasterise real pixels into the bitmap, which the ink
        // scan needs.
        Bitmap drawn = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
        first.draw(new Canvas(drawn));
        int left = drawn.getWidth();
        int right = -1;
        // Columns are scanned left to right: left ends at the first column holding any
        // non-transparent pixel and right at the last. If nothing is drawn, left stays at the
        // width and right at -1, so the measured width is negative and the check fails.
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                if (Color.alpha(drawn.getPixel(x, y)) > 0) {
                    left = Math.min(left, x);
                    right = x;
                }
            }
        }
        // A drawn width within 2 px of the glyphs' ink box means the flag is not clipped by the
        // view.
        assertEquals(ink.width(), right - left + 1, 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tempoScaleIsDrawnOnceShown() {
        View scale = view(R.id.left_tempo_changer_view_group);
        scale.setVisibility(View.VISIBLE); // as a tempo slide shows it
        Bitmap drawn = Bitmap.createBitmap(scale.getWidth(), scale.getHeight(), Bitmap.Config.ARGB_8888);
        scale.draw(new Canvas(drawn));
        // Counts every pixel with any alpha; more than 1000 means the scale drew more than a
        // trace.
        int inked = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                inked += Color.alpha(drawn.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(inked > 1000);
    }

    @Test
    public void reinitialisedSubdivisionsShowTheBarsBeatsInPlaceOfTheChoice() {
        ViewGroup notes = (ViewGroup) ((ViewGroup) view(R.id.subdivision_notes_container)).getChildAt(0);
        assertFalse(notes.getChildAt(0) instanceof NotationSymbolView); // no subdivisions: the spinner
        // This is the bar's own list, so adding to it changes the bar without the screen being
        // told; the broadcast below asks the screen to rebuild.
        ArrayList<Beat> subdivisions = App.Companion.getCurrentBar().getSubdivisions();
        for (Beat.BeatFlag flag : new Beat.BeatFlag[] {Beat.BeatFlag.Beat, Beat.BeatFlag.Rest}) {
            Beat beat = new Beat();
            beat.setLength(1);
            beat.setFlag(flag);
            subdivisions.add(beat);
        }
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.example.sevenmetronome.action.SUBDIVISION_REINITIALIZE"));
        idle(0);
        assertEquals(2, notes.getChildCount());
        assertFalse(((NotationSymbolView) notes.getChildAt(0)).isRestValue());
        assertTrue(((NotationSymbolView) notes.getChildAt(1)).isRestValue());
        // The rebuild shows the bar's two beats, beat then rest, and leaves the list at the two
        // entries added.
        assertEquals(2, subdivisions.size());
    }

    @Test
    public void pickingASubdivisionCountAfterASaveEnablesSave() throws InterruptedException {
        // Reads the save item's enabled state afresh on each call.
        BooleanSupplier saveEnabled = () -> shadowOf(activity).getOptionsMenu().findItem(R.id.action_save).isEnabled();
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // A save gives the bar a non-zero id and disables save; both are awaited because the save
        // may finish asynchronously.
        waitFor(() -> App.Companion.getCurrentBar().getId() != 0 && !saveEnabled.getAsBoolean());
        idle(1000); // the menu follows bar changes after 500 ms
        assertFalse(saveEnabled.getAsBoolean());
        ((Spinner) view(R.id.no_subdivision)).setSelection(2);
        idle(1000);
        assertEquals(2, App.Companion.getCurrentBar().getSubdivisions().size());
        assertTrue(saveEnabled.getAsBoolean());
    }

    @Test
    public void startStopMuteVisualisationAndSoundPack() throws Exception {
        // Drains any intents the launch recorded and confirms nothing plays yet.
        runService(false);
        tap(R.id.visualisation_switch);
        // With the visualisation off, the volume button is disabled.
        assertFalse(Preferences.INSTANCE.isVisualisationOn());
        assertFalse(view(R.id.volume_on_off_button).isEnabled());
        tap(R.id.startStop_button);
        runService(true);
        View middle = view(R.id.middle_container);
        assertEquals(View.VISIBLE, middle.getVisibility());

        // Reaches the running service's metronome and audio player by field name, so the current
        // sound object can be compared by identity.
        Object engine = ReflectionHelpers.getField(ReflectionHelpers.getField(service.get(), "metronome"), "audioPlayer");
        Object sound = ReflectionHelpers.getField(engine, "sound");
        String pack = text(R.id.sound_pack_changer);
        // The label shows the next pack at once, while the player's sound object is swapped later
        // and is awaited.
        tap(R.id.sound_pack_changer);
        assertNotEquals(pack, text(R.id.sound_pack_changer));
        waitFor(() -> ReflectionHelpers.getField(engine, "sound") != sound);
        assertNotEquals(sound, ReflectionHelpers.getField(engine, "sound"));

        // Turning the visualisation back on during playback hides the middle controls and shows
        // the beat-drawing fragment. While muted, the visualisation switch is disabled.
        tap(R.id.visualisation_switch);
        idle(1000);
        assertEquals(View.GONE, middle.getVisibility());
        assertFalse(find(activity.getSupportFragmentManager(), "beatDrawFragment").isHidden());
        tap(R.id.volume_on_off_button);
        assertTrue(Preferences.INSTANCE.isAudioMuted());
        assertFalse(view(R.id.visualisation_switch).isEnabled());

        tap(R.id.startStop_button);
        // After stopping, the middle controls return and the beat-drawing fragment is hidden
        // again.
        runService(false);
        assertEquals(View.VISIBLE, middle.getVisibility());
        assertTrue(find(activity.getSupportFragmentManager(), "beatDrawFragment").isHidden());
    }
}
