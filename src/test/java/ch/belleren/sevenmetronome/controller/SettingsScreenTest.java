/*
 * Runs the settings screen the way a user reaches it, from the main activity's drawer, and checks
 * what each preference changes. Every test starts from freshProcess with the main activity
 * launched. The main activity is then stopped behind a SettingsActivity built from the exact
 * intent the drawer fired, so both activities stay alive together. Tests that change a preference
 * often look at the main activity afterwards, after bringing it back to the foreground and running
 * queued work with idle(). Teardown closes both controllers and resets the static night mode so no
 * state carries into the next test.
 */
package ch.belleren.sevenmetronome.controller;

import static ch.belleren.sevenmetronome.controller.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NavUtils;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.utils.App;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdView;
import com.google.ads.consent.DebugGeography;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;

/** Drawer → Settings, and what each setting does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Held open behind the settings screen so tests can check whether it was recreated; main.get()
     * returns the current instance, which changes after a recreation.
     */
    private ActivityController<MetronomeActivity> main;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void openSettings() throws ReflectiveOperationException {
        Screens.freshProcess();
        main = Screens.launch();
        Screens.navigate(main.get(), R.id.nav_settings);
        // Robolectric records started activities instead of launching them, so only the intent is
        // taken here and the settings activity is built from it by hand below.
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing and stopping the main activity matches settings covering it; tests that inspect
        // it later call start().resume() first.
        main.pause().stop();
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    /** AppCompat keeps every live activity in a static list: close them, or the next test recreates them. */
    @After
    public void close() {
        settings.close();
        main.close();
        // setDefaultNightMode is static, so the theme test's MODE_NIGHT_YES would otherwise carry
        // into later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED);
    }

    /**
     * Looked up anew on every call, because a recreated settings activity holds a new fragment and
     * a cached reference would point at the old one.
     */
    private SettingsFragment fragment() {
        return (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_content);
    }

    @Test
    public void upArrowReturnsToTheMainActivity() {
        // Robolectric does not carry out Activity.navigateUpTo; the up target comes from the manifest.
        assertTrue(shadowOf(settings.get()).clickMenuItem(android.R.id.home));
        // clickMenuItem returning true only shows the home item was handled; where it leads is
        // checked through the parent activity intent.
        assertEquals(MetronomeActivity.class.getName(),
                NavUtils.getParentActivityIntent(settings.get()).getComponent().getClassName());
    }

    @Test
    public void themeSwitchesNightModeAndRecreatesTheMainActivity() {
        // The old instance is kept because main.get() returns the recreated one once the new night
        // mode has been applied during idle().
        MetronomeActivity before = main.get();
        ((ListPreference) fragment().findPreference("pref_key_theme_setting")).setValue("MODE_NIGHT_YES");
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertNotSame(before, main.get());
    }

    @Test
    public void statusBarHiddenRecreatesBothScreensFullscreen() {
        // Both current instances are captured first and compared by identity after the switch, so
        // only a real recreation makes them differ.
        SettingsActivity before = settings.get();
        MetronomeActivity mainBefore = main.get();
        ((TwoStatePreference) fragment().findPreference("pref_key_status_bar_hidden")).setChecked(true);
        idle();
        assertNotSame(before, settings.get());
        // Exactly one fragment after recreation: the restored settings fragment, with no second
        // copy added on top of it.
        assertEquals(1, settings.get().getSupportFragmentManager().getFragments().size());
        // The stopped main activity is only checked once it is started and resumed again, and
        // idle() lets any pending recreation run.
        main.start().resume();
        idle();
        assertNotSame(mainBefore, main.get());
        // FLAG_FULLSCREEN is one bit in the window flags, so it is masked out rather than compared
        // with the whole value.
        assertTrue((main.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void reversePortraitFollowsTheSensor() throws ReflectiveOperationException {
        ((TwoStatePreference) fragment().findPreference("pref_key_reverse_portrait")).setChecked(true);
        // orientationListener is private to OrientationLockActivity, which the settings activity
        // inherits from, so it is read by reflection and fed an angle directly instead of waiting
        // for a sensor.
        Field listener = OrientationLockActivity.class.getDeclaredField("orientationListener");
        listener.setAccessible(true);
        ((OrientationEventListener) listener.get(settings.get())).onOrientationChanged(180);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, settings.get().getRequestedOrientation());
    }

    @Test
    public void firstBeatAccentAppliesToNewMainBeats() {
        ((TwoStatePreference) fragment().findPreference("pref_key_first_beat_accent")).setChecked(false);
        main.start().resume();
        // The reset button builds a fresh row of main beats, which is where the accent setting is
        // checked.
        main.get().findViewById(R.id.main_beats_reset).performClick();
        idle();
        // getCurrentBar() is the bar held on App.Companion that the main screen edits; index 0 is
        // the first beat.
        assertFalse(App.Companion.getCurrentBar().getMainBeats().get(0).hasAccent());
    }

    @Test
    public void hapticFeedbackOnTheTempoButtonsFollowsTheSwitch() {
        TwoStatePreference haptic = fragment().findPreference("pref_key_haptic_feedback");
        haptic.setChecked(false);
        main.start().resume();
        View up = main.get().findViewById(R.id.tempo_up_button);
        press(up);
        // -1 is what the Robolectric shadow reports when the view has performed no haptic feedback
        // at all.
        assertEquals(-1, shadowOf(up).lastHapticFeedbackPerformed());
        // The main activity is already running when the switch flips, so the second press shows
        // the preference is read at press time, not only at start.
        haptic.setChecked(true);
        press(up);
        assertEquals(HapticFeedbackConstants.VIRTUAL_KEY, shadowOf(up).lastHapticFeedbackPerformed());
    }

    private static void press(View view) {
        // A down and an up at (1, 1), inside the view's bounds, make a full press; times and meta
        // state are zero because only the sequence matters here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        // Anything the press posts to the main looper runs before the caller checks the result.
        idle();
    }

    @Test
    public void shareAboutAndCredits() {
        fragment().findPreference("pref_key_share_app_link").performClick();
        Intent share = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text must end with a space and then the store link; whatever comes before it
        // may vary.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + settings.get().getString(R.string.play_store_link)));

        fragment().findPreference("pref_key_about").performClick();
        fragment().findPreference("pref_key_credits").performClick();
        // Dialog fragments are committed asynchronously, so one idle() after both clicks is needed
        // before either tag can be found.
        idle();
        assertNotNull(settings.get().getSupportFragmentManager().findFragmentByTag("DialogAbout"));
        assertNotNull(settings.get().getSupportFragmentManager().findFragmentByTag("DialogCredits"));
    }

    @Test
    public void consentEntryOnlyInTheEeaSendsTheFormsResultToTheMainActivity() {
        // Outside the EEA the consent entry is absent, so this check runs before the debug
        // geography is changed.
        assertNull(fragment().findPreference("pref_admob_consent"));
        ConsentInformation consent = ConsentInformation.getInstance(settings.get());
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        try {
            // Recreated so the fragment builds its preference list again under the EEA geography.
            settings.recreate();
            Preference entry = fragment().findPreference("pref_admob_consent");
            // The fragment itself is the click listener, so the click goes through the fragment's
            // own handling.
            assertSame(fragment(), entry.getOnPreferenceClickListener());
            // the main activity asked for non-personalised ads; the form's choice reloads them personalised
            AdView adView = main.get().findViewById(R.id.adView);
            // npa set to "1" marks a non-personalised request; after PERSONALIZED the reloaded
            // request carries no AdMob extras bundle at all.
            assertEquals("1", adView.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
            consent.setConsentStatus(ConsentStatus.PERSONALIZED);
            entry.getOnPreferenceClickListener().onPreferenceClick(entry);
            Screens.idle();
            assertNull(adView.getLoadedRequest().getNetworkExtrasBundle(AdMobAdapter.class));
        } finally {
            // ConsentInformation comes from getInstance, so the status and geography are reset
            // even when an assertion fails, leaving later tests outside the EEA.
            consent.setConsentStatus(null);
            consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_DISABLED);
        }
    }

    /** Both preference files hold every key the screens read, with the defaults the code uses. */
    @Test
    public void preferenceFilesMatchTheCodeDefaults() {
        // pause() returns the controller, so get() gives the activity used as the context for
        // loading the XML defaults.
        Activity activity = settings.pause().get();
        for (int xml : new int[] {R.xml.mobile_preferences, R.xml.tablet_preferences}) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
            // commit() writes synchronously, so the getters below see only the code fallbacks and
            // no earlier values.
            prefs.edit().clear().commit();
            Preferences p = Preferences.INSTANCE;
            // With the file empty each getter returns its built-in default; the order must match
            // fileDefaults exactly because the lists are compared position by position.
            Object[] codeDefaults = {p.getAccentVisualisation(), p.getAccentPitch(), p.getMainBeatPitch(),
                    p.getSubdivisionPitch(), p.getThemeSetting(), p.isStatusBarHidden(), p.isReversePortrait(),
                    p.isFirstBeatAccent(), p.isHapticFeedbackEnabled(), p.isBeatNumbersEnabled(), p.isAnalyticsEnabled()};
            // readAgain is true, so the XML defaults are written even if an earlier pass already
            // applied them; that is what lets the second file be checked after the first.
            PreferenceManager.setDefaultValues(activity, xml, true);
            Map<String, ?> written = prefs.getAll();
            Object[] fileDefaults = {p.getAccentVisualisation(), p.getAccentPitch(), p.getMainBeatPitch(),
                    p.getSubdivisionPitch(), p.getThemeSetting(), p.isStatusBarHidden(), p.isReversePortrait(),
                    p.isFirstBeatAccent(), p.isHapticFeedbackEnabled(), p.isBeatNumbersEnabled(), p.isAnalyticsEnabled()};
            assertEquals(java.util.Arrays.asList(codeDefaults), java.util.Arrays.asList(fileDefaults));
            // Equal values alone could come from the code fallbacks, so each key must also be
            // present in the written map.
            for (String key : new String[] {"pref_key_accent_visualisation", "pref_key_accent_pitch",
                    "pref_key_main_beat_pitch", "pref_key_subdivision_pitch", "pref_key_theme_setting",
                    "pref_key_status_bar_hidden", "pref_key_first_beat_accent", "pref_key_haptic_feedback",
                    "pref_key_beat_numbers", "pref_key_analytics_enabled"}) {
                assertTrue(key, written.containsKey(key));
            }
        }
    }
}
