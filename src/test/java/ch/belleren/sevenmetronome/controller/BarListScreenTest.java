/*
 * Drives the bar list screen inside a launched MetronomeActivity. Each test starts from fresh
 * process state, opens the list through the drawer and waits until the shown rows match the stored
 * bars. Rows are found by their toolbar title among the RecyclerView's attached children. Actions
 * go through each row's toolbar menu, and results are read back from the repository's bars
 * LiveData. The tests rely on three stored bars: Waltz, Seven Eight and Four Four.
 */
package ch.belleren.sevenmetronome.controller;

import static ch.belleren.sevenmetronome.controller.Screens.await;
import static ch.belleren.sevenmetronome.controller.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.utils.App;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** Drawer → Bars, and each job of the bars list. */
@RunWith(RobolectricTestRunner.class)
public class BarListScreenTest {

    private ActivityController<MetronomeActivity> main;
    private MetronomeActivity activity;

    @Before
    public void openBars() throws ReflectiveOperationException {
        Screens.freshProcess();
        main = Screens.launch();
        activity = main.get();
        Screens.navigate(activity, R.id.nav_bars);
        // The wait ends only when the list is non-empty and shows one attached row per stored bar,
        // so the row lookups below find every view.
        await(App.Companion.getRepository().getBars(), list -> rowCount() == list.size() && !list.isEmpty());
    }

    /** Snackbars queue process-wide, past the test that showed them: let each one go before the next test. */
    @After
    public void close() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        main.close();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /**
     * Idles first so that pending adapter and layout work is done. It returns -1 when the list
     * view is absent, which never equals a stored count.
     */
    private int rowCount() {
        idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        return list == null ? -1 : list.getChildCount();
    }

    /**
     * Only attached rows are searched, so a row outside the laid-out area returns null, just like
     * a missing name.
     */
    private View row(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((Toolbar) row.findViewById(R.id.bar_item_toolbar)).getTitle().toString())) {
                return row;
            }
        }
        return null;
    }

    /** Opens the Waltz as the current bar, then comes back to the list through the drawer. */
    private void openWaltzAndComeBack() {
        // Tapping a row makes that bar current and leaves the list, which is why the drawer is
        // used to come back.
        row("Waltz").findViewById(R.id.bar_item_root).performClick();
        idle();
        Screens.navigate(activity, R.id.nav_bars);
        await(App.Companion.getRepository().getBars(), l -> rowCount() == 3);
    }

    /**
     * Runs the row menu item's action directly, without opening the overflow popup.
     */
    private void menu(String name, int action) {
        ((Toolbar) row(name).findViewById(R.id.bar_item_toolbar)).getMenu().performIdentifierAction(action, 0);
        idle();
    }

    private List<Bar> storedBarsUntil(java.util.function.Predicate<List<Bar>> until) {
        return await(App.Companion.getRepository().getBars(), until);
    }

    private static Bar named(List<Bar> bars, String name) {
        // Calling name.equals keeps a bar with a null name from throwing. The result is null when
        // nothing matches.
        return bars.stream().filter(b -> name.equals(b.getName())).findFirst().orElse(null);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Presses the action button of the snackbar now shown, which after a deletion is the undo.
     */
    private void clickSnackbarAction() {
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        idle();
    }

    @Test
    public void rowsShowTheStoredBars() {
        assertTrue(shown() instanceof BarListFragment);
        assertEquals(activity.getString(R.string.bar_list_fragment_title), activity.getSupportActionBar().getTitle());
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        assertTrue(nav.getMenu().findItem(R.id.nav_bars).isChecked());

        Bar waltz = named(storedBarsUntil(l -> true), "Waltz");
        View row = row("Waltz");
        assertEquals(waltz.getTimeSignature().getBachFontsString(),
                ((TextView) row.findViewById(R.id.bar_item_time_signature_view)).getText().toString());
        // The BPM text is the number prefixed by " = ", and the note text holds one
        // space-separated glyph group per main beat.
        assertEquals(" = " + waltz.getTempo().getBpm(), ((TextView) row.findViewById(R.id.bar_item_bpm)).getText().toString());
        String marking = ((TextView) row.findViewById(R.id.bar_item_tempo_marking)).getText().toString();
        assertTrue(marking, Character.isUpperCase(marking.charAt(0)));
        assertEquals(waltz.getMainBeats().size(), ((TextView) row.findViewById(R.id.bar_item_main_beat_notes))
                .getText().toString().trim().split(" +").length);
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.bar_item_icon)).getDrawable());
    }

    @Test
    public void rowTapLoadsTheBarIntoTheMetronomeScreen() {
        Bar sevenEight = named(storedBarsUntil(l -> true), "Seven Eight");
        row("Seven Eight").findViewById(R.id.bar_item_root).performClick();
        idle();
        assertTrue(shown() instanceof MainFragment);
        assertEquals(sevenEight.getId(), App.Companion.getCurrentBar().getId());
        // Both the id and the content of the current bar must match the stored Seven Eight.
        assertTrue(sevenEight.isSameAs(App.Companion.getCurrentBar()));
    }

    @Test
    public void renameThroughTheBarNameDialog() {
        menu("Waltz", R.id.bar_action_rename);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogNewBarName");
        TextView input = dialog.getDialog().findViewById(R.id.edit_text_dialog_id);
        input.setText("Polka");
        Button rename = ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.rename), rename.getText().toString());
        rename.performClick();
        idle();
        // Waiting on the row as well keeps the assertion from running before the list shows the
        // new name.
        List<Bar> bars = storedBarsUntil(l -> named(l, "Polka") != null && rowCount() == 3 && row("Polka") != null);
        assertNull(named(bars, "Waltz"));
    }

    @Test
    public void duplicateStoresACopyNamedWithTheNextNumber() {
        menu("Waltz", R.id.bar_action_duplicate);
        // The copy is a fourth stored bar, named with " (1)" appended, and equal in content to the
        // original.
        Bar copy = named(storedBarsUntil(l -> l.size() == 4), "Waltz (1)");
        assertTrue(copy.isSameAs(named(storedBarsUntil(l -> true), "Waltz")));
    }

    @Test
    public void undoRestoresTheDeletedBar() {
        int id = named(storedBarsUntil(l -> true), "Four Four").getId();
        menu("Four Four", R.id.bar_action_delete);
        storedBarsUntil(l -> named(l, "Four Four") == null);
        clickSnackbarAction();
        // Undo restores the bar under its old id, not as a new entry.
        assertEquals(id, named(storedBarsUntil(l -> named(l, "Four Four") != null), "Four Four").getId());
    }

    @Test
    public void deletingTheCurrentBarFallsBackToANewBarOnceTheSnackbarGoes() {
        openWaltzAndComeBack();
        menu("Waltz", R.id.bar_action_delete);
        storedBarsUntil(l -> l.size() == 2);
        // While the undo snackbar is up, the deleted bar stays current. After 5 s of idle time it
        // is replaced by an unnamed bar with id 0.
        assertEquals("Waltz", App.Companion.getCurrentBar().getName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(App.Companion.getCurrentBar().getName());
        assertEquals(0, App.Companion.getCurrentBar().getId());
    }

    @Test
    public void deletingThePlayingCurrentBarStopsPlaybackAfterTheListIsLeft() {
        openWaltzAndComeBack();
        // playState is a static field, so the value set here would carry into later tests without
        // the reset in finally.
        ReflectionHelpers.setStaticField(MetronomeService.class, "playState", 3); // playing
        try {
            menu("Waltz", R.id.bar_action_delete);
            storedBarsUntil(l -> l.size() == 2);
            Screens.navigate(activity, R.id.nav_metronome);
            // The stop is checked after returning to the metronome screen and letting the snackbar
            // run out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
            assertEquals(MetronomeService.class.getName(), stopped.getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(MetronomeService.class, "playState", 0);
        }
    }

    @Test
    public void floatingButtonOpensANewBar() {
        openWaltzAndComeBack();
        activity.findViewById(R.id.floating_action_button).performClick();
        idle();
        assertTrue(shown() instanceof MainFragment);
        // Id 0 marks a bar that has not been stored.
        assertEquals(0, App.Companion.getCurrentBar().getId());
    }
}
