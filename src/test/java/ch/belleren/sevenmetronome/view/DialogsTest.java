/*
 * Shows each input dialog fragment in a bare AppCompatActivity and drives its widgets directly.
 * show() commits the fragment and runs the main looper so the AlertDialog exists before its views
 * are looked up. Results come back through listener lambdas into a one-slot array, which a lambda
 * may assign to where a local variable would not do. The database is reset after each test because
 * the bar name dialog checks names against stored bars.
 */
package ch.belleren.sevenmetronome.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.BarStorageTest;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;
import ch.belleren.sevenmetronome.utils.App;

/** The input dialogs, shown as the screens show them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    private AppCompatActivity activity;
    private final String[] result = new String[1];

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @After
    public void forgetTheDatabase() throws ReflectiveOperationException {
        BarStorageTest.forgetTheDatabase(activity);
    }

    private AlertDialog show(DialogFragment fragment) {
        fragment.show(activity.getSupportFragmentManager(), "dialog");
        // The show transaction is committed asynchronously; without this idle getDialog() would
        // still be null.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void bpmKeypadEnablesOnlyReachableDigitsAndReturnsTheValue() {
        BpmDialogFragment fragment = new BpmDialogFragment();
        fragment.setListener(bpm -> result[0] = bpm);
        AlertDialog dialog = show(fragment);
        TextView[] keys = new TextView[10];
        int[] ids = {R.id.bpm_num_0, R.id.bpm_num_1, R.id.bpm_num_2, R.id.bpm_num_3, R.id.bpm_num_4,
                R.id.bpm_num_5, R.id.bpm_num_6, R.id.bpm_num_7, R.id.bpm_num_8, R.id.bpm_num_9};
        for (int i = 0; i < 10; i++) {
            keys[i] = dialog.findViewById(ids[i]);
        }
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // Before any digit, 0 is disabled so no entry starts with zero, and OK is disabled while
        // the value is empty.
        assertFalse(keys[0].isEnabled() || ok.isEnabled());

        keys[2].performClick();
        keys[5].performClick(); // 25: no third digit stays within 240
        assertFalse(keys[0].isEnabled() || keys[9].isEnabled());
        assertTrue(ok.isEnabled());
        // Delete removes the last digit, leaving 2.
        dialog.findViewById(R.id.delete).performClick();
        keys[4].performClick(); // 24: only 240 is reachable
        // After 24 only 0 keeps the value within 240, so 241 and up are blocked, while 24 itself
        // is already a valid value.
        assertTrue(keys[0].isEnabled() && !keys[1].isEnabled() && ok.isEnabled());
        keys[0].performClick();
        assertEquals("240", ((TextView) dialog.findViewById(R.id.bpm_dialog_view)).getText().toString());
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The listener receives the displayed text as a string, not a number.
        assertEquals("240", result[0]);
    }

    @Test
    public void timeSignatureDialogReturnsTheChosenGlyphs() {
        TimeSignatureDialogFragment fragment = new TimeSignatureDialogFragment();
        Bundle args = new Bundle();
        // The dialog is given the current bar's signature as a glyph string, from which the
        // pickers take their starting values.
        args.putCharSequence("time_sig_value", App.Companion.getCurrentBar().getTimeSignature().getBachFontsString());
        fragment.setArguments(args);
        fragment.setListener(glyphs -> result[0] = glyphs);
        AlertDialog dialog = show(fragment);
        NumberPicker numerator = dialog.findViewById(R.id.time_sig_numberpicker_numerator);
        NumberPicker denominator = dialog.findViewById(R.id.time_sig_numberpicker_denominator);
        assertEquals(4, numerator.getValue());
        // The denominator picker's value is an index into its displayed strings, so the label is
        // looked up rather than the value compared.
        assertEquals("4", denominator.getDisplayedValues()[denominator.getValue()]);

        numerator.setValue(7);
        // NumberPicker.setValue does not call the change listener, so the fragment's handler is
        // invoked by hand with the old and new values.
        fragment.onValueChange(numerator, 4, 7);
        denominator.setValue(3);
        // Index 3 is the entry for 8, one past index 2 which showed 4, so the chosen signature is
        // 7 over 8.
        fragment.onValueChange(denominator, 2, 3);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is built from the same glyph helpers, numerator first.
        assertEquals(TimeSignature.companion.getNumerator(7) + TimeSignature.companion.getDenominator(8), result[0]);
    }

    @Test
    public void barNameDialogRejectsEmptyAndTakenNames() throws InterruptedException {
        BarNameDialogFragment fragment = new BarNameDialogFragment();
        Bundle args = new Bundle();
        // Purpose 1 selects renaming, which the Rename title checked below confirms.
        args.putInt("purpose", 1);
        args.putString(BarNameDialogFragment.OLD_NAME, "Old");
        fragment.setArguments(args);
        AlertDialog dialog = show(fragment);
        assertEquals(activity.getString(R.string.rename),
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        EditText input = dialog.findViewById(R.id.edit_text_dialog_id);
        TextInputLayout layout = dialog.findViewById(R.id.dialog_edit_input_layout);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // Whitespace alone counts as empty, so the name is trimmed before checking.
        input.setText("  ");
        assertEquals(activity.getString(R.string.bar_name_empty), layout.getError().toString());
        assertFalse(ok.isEnabled());
        String taken = activity.getString(R.string.bar_name_already_exists);
        // The taken-name error depends on the stored bars, which arrive asynchronously, so the
        // text is set again and the looper run every 5 ms until the error shows, for at most 10 s.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            input.setText("Waltz "); // a default bar's name, typed with a trailing space
            shadowOf(Looper.getMainLooper()).idle();
            if (layout.getError() != null && taken.equals(layout.getError().toString())) {
                break;
            }
        }
        assertEquals(taken, layout.getError().toString());
        assertFalse(ok.isEnabled());
        // Distinct after trimming, so the error clears and OK is enabled.
        input.setText("Waltz 2");
        assertTrue(ok.isEnabled());
    }

    @Test
    public void volumeDialogStoresOnReleaseAndRestoresOnCancel() {
        int before = Preferences.INSTANCE.getAccentVolume();
        VolumeDialogFragment fragment = new VolumeDialogFragment();
        AlertDialog dialog = show(fragment);
        SeekBar accent = dialog.findViewById(R.id.accent_volume_seekBar);
        // setProgress alone does not store the volume; only releasing the thumb does.
        accent.setProgress(40);
        assertEquals(before, Preferences.INSTANCE.getAccentVolume());
        // Called by hand, as a real drag would end, because the test sends no touch events.
        fragment.onStopTrackingTouch(accent);
        assertEquals(40, Preferences.INSTANCE.getAccentVolume());
        assertEquals(activity.getString(R.string.accent_volume_title, 40),
                ((TextView) dialog.findViewById(R.id.accent_volume_text_id)).getText().toString());

        // Cancelling restores the value from when the dialog opened, even though 40 was already
        // stored.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, Preferences.INSTANCE.getAccentVolume());
    }
}
