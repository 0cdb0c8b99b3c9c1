/*
 * Checks bar storage through the same view models the screens use, against a database seeded with
 * three default bars on first access. Every view model hands back LiveData, so results are read
 * with await, which pumps the main looper until a value passes a test. The database and repository
 * live in static fields; forgetTheDatabase closes the database and clears both so the next access
 * builds them again. Both helpers are public so other test classes can use the same waiting and
 * reset.
 */
package ch.belleren.sevenmetronome.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.data.viewmodel.BarListViewModel;
import ch.belleren.sevenmetronome.data.viewmodel.BarNameGeneratorViewModel;
import ch.belleren.sevenmetronome.data.viewmodel.BarViewModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Bar storage through the view models, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class BarStorageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Keeps the last value delivered, running the main looper and sleeping 5 ms between checks,
     * because the value is only delivered when the main looper runs; after 10 s it fails with the
     * last value seen.
     */
    public static <T> T await(LiveData<T> data, Predicate<T> until) {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        long end = System.currentTimeMillis() + 10_000;
        try {
            // A null means nothing has been delivered yet, so the predicate is never called with
            // null.
            while (seen.get() == null || !until.test(seen.get())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; last value: " + seen.get());
                }
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            // Removed on every exit, including timeout, so a LiveData awaited again later does not
            // keep an earlier observer.
            data.removeObserver(observer);
        }
        return seen.get();
    }

    /** The database and repository are process-wide singletons: each test starts with a new database. */
    @After
    public void forgetTheDatabase() throws ReflectiveOperationException {
        forgetTheDatabase(app);
    }

    public static void forgetTheDatabase(android.content.Context context) throws ReflectiveOperationException {
        // getDatabase supplies the instance to close; clearing the two static fields afterwards
        // makes the next access open the file again instead of reusing the closed handle.
        AppDatabase.Companion.getDatabase(context).close();
        for (Field field : new Field[] {
                AppDatabase.class.getDeclaredField("INSTANCE"), BarRepository.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static List<String> names(List<Bar> bars) {
        // Sorted, so the assertions do not depend on the order in which the database returns bars.
        return bars.stream().map(Bar::getName).sorted().collect(Collectors.toList());
    }

    private BarViewModel barViewModel(int id) {
        // The id selects which stored bar the view model loads; id 0 is used for a view model that
        // saves new bars.
        return new BarViewModel.BarViewModelFactory(app, id).create(BarViewModel.class);
    }

    @Test
    public void firstStartSeedsTheDefaultBars() {
        // Three bars is the seed set, so waiting for size 3 also waits out the seeding.
        List<Bar> bars = await(new BarListViewModel(app).getBars(), list -> list.size() == 3);
        assertEquals(List.of("Four Four", "Seven Eight", "Waltz"), names(bars));
    }

    @Test
    public void aFileWrittenAtTheDeclaredVersionFourOpensWithItsBars() throws ReflectiveOperationException {
        await(new BarListViewModel(app).getBars(), list -> list.size() == 3);
        forgetTheDatabase(app);
        // The file is opened directly, after the static fields are cleared, to rewrite its stored
        // version number before the next view model opens it fresh.
        SQLiteDatabase file = SQLiteDatabase.openDatabase(
                app.getDatabasePath("7Metronome-Database").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.setVersion(4); // as the database class declares it
        file.close();
        // Reopening must keep the three seeded bars rather than rebuild or empty the database.
        assertEquals(3, await(new BarListViewModel(app).getBars(), list -> list.size() == 3).size());
    }

    @Test
    public void saveLoadRenameDuplicateDeleteAndUndo() {
        BarListViewModel list = new BarListViewModel(app);
        List<Bar> bars = await(list.getBars(), l -> l.size() == 3);
        Bar waltz = bars.stream().filter(b -> b.getName().equals("Waltz")).findFirst().get();

        // save as a new bar, then load it by its new id
        Bar copy = BarJsonParser.INSTANCE.copyBar(waltz);
        // Id 0 makes the save insert a new row; the awaited live data then carries the id the
        // database assigned.
        copy.setId(0);
        copy.setName("Mine");
        BarViewModel saver = barViewModel(0);
        saver.saveBarAndReloadAsCurrent(copy);
        Bar saved = await(saver.getBarLiveData(), b -> b.getId() != 0);
        assertNotEquals(waltz.getId(), saved.getId());
        Bar loaded = await(barViewModel(saved.getId()).getBarLiveData(), b -> true);
        assertEquals("Mine", loaded.getName());
        // isSameAs holds even though the copy has a new id and name.
        assertTrue(loaded.isSameAs(waltz));

        // rename and update
        loaded.setName("Renamed");
        loaded.getMainBeats().get(1).setAccent(true);
        // An update made through the list view model must also reach a single-bar view model; a
        // new one for the same id is awaited until it shows the new name.
        list.updateBar(loaded);
        await(list.getBars(), l -> names(l).contains("Renamed"));
        Bar updated = await(barViewModel(saved.getId()).getBarLiveData(), b -> "Renamed".equals(b.getName()));
        assertTrue(updated.getMainBeats().get(1).hasAccent());

        // duplicate: "name (n)"
        list.duplicate(waltz);
        // Each duplicate of the same source takes the next free number: Waltz (1), then Waltz (2).
        await(list.getBars(), l -> names(l).contains("Waltz (1)"));
        list.duplicate(waltz);
        bars = await(list.getBars(), l -> names(l).contains("Waltz (2)"));
        // 3 seeded bars, plus the renamed copy, plus two duplicates make 6.
        assertEquals(6, bars.size());

        // delete and undo
        list.deleteBar(updated);
        await(list.getBars(), l -> !names(l).contains("Renamed"));
        // Undo takes the deleted object itself, and findBar shows it comes back under its old id.
        list.undoBarDelete(updated);
        bars = await(list.getBars(), l -> names(l).contains("Renamed"));
        assertEquals(updated.getId(), list.findBar(updated.getId()).getId());
    }

    @Test
    public void defaultNamesCountUpFromTheInitialName() {
        // With only the seeded bars stored, the generator offers the plain initial name.
        assertEquals("Bar", await(new BarNameGeneratorViewModel(app).getName(), n -> true));
        BarViewModel saver = barViewModel(0);
        for (String expected : new String[] {"Bar", "Bar 01", "Bar 02"}) {
            // loadLastBar only provides a bar to save; its name is overwritten with the generated
            // one each round.
            Bar bar = BarJsonParser.INSTANCE.loadLastBar();
            bar.setName(await(new BarNameGeneratorViewModel(app).getName(), n -> true));
            assertEquals(expected, bar.getName());
            saver.saveBarAndReloadAsCurrent(bar);
            // Waiting until the save is visible lets the next generator see this name, giving Bar,
            // Bar 01, Bar 02 in turn.
            await(saver.getBarLiveData(), b -> b.getName().equals(expected));
        }
    }
}
