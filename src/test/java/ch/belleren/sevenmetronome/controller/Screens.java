package ch.belleren.sevenmetronome.controller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.preference.PreferenceManager;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.AppDatabase;
import ch.belleren.sevenmetronome.data.BarRepository;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.utils.App;

import com.google.android.material.navigation.NavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/** Opens the app's screens the way a user does, for the bars list and settings tests. */
final class Screens {

    static ActivityController<MetronomeActivity> launch() {
        return Robolectric.buildActivity(MetronomeActivity.class).setup();
    }

    /** Drawer → item: the choice is acted on once the drawer has closed. */
    static void navigate(MetronomeActivity activity, int itemId) {
        DrawerLayout drawer = activity.findViewById(R.id.drawer);
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        drawer.closeDrawer(GravityCompat.START, false);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T> T await(LiveData<T> data, Predicate<T> until) {
        AtomicReference<T> seen = new AtomicReference<>();
        Observer<T> observer = seen::set;
        data.observeForever(observer);
        long end = System.currentTimeMillis() + 10_000;
        try {
            while (seen.get() == null || !until.test(seen.get())) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out; last value: " + seen.get());
                }
                idle();
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            data.removeObserver(observer);
        }
        return seen.get();
    }

    /**
     * Robolectric gives each test a new Application and a new preference file, while the process-wide
     * singletons (Preferences' file, the database, the repository) keep the first test's: start each test
     * as a new process would.
     */
    static void freshProcess() throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        Field preferences = Preferences.class.getDeclaredField("preferences");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        unsafe.putObject(unsafe.staticFieldBase(preferences), unsafe.staticFieldOffset(preferences),
                PreferenceManager.getDefaultSharedPreferences(app));
        for (Field field : new Field[] {
                AppDatabase.class.getDeclaredField("INSTANCE"), BarRepository.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        ((App) app).onCreate();
    }

    private Screens() {
    }
}
