/*
 * Exercises MetronomeActivity end to end: restoring a saved bar on launch, the options menu, the
 * drawer, consent-driven ad requests, the no-ads purchase and the rate prompt. Before each test
 * the billing client's static purchase record is emptied and the process-wide singletons are
 * reset, so every launch starts like a new account in a new process. Asynchronous work is waited
 * out either with waitFor, which advances the main looper and real time together, or with
 * Screens.await on LiveData.
 */
package ch.belleren.sevenmetronome.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.billing.BillingRepository;
import ch.belleren.sevenmetronome.billing.BillingViewModel;
import ch.belleren.sevenmetronome.billing.LocalBillingDb;
import ch.belleren.sevenmetronome.data.BarJsonParser;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.data.bar.Bar;
import ch.belleren.sevenmetronome.data.viewmodel.BarListViewModel;
import ch.belleren.sevenmetronome.model.rhythm.Tempo;
import ch.belleren.sevenmetronome.model.rhythm.TimeSignature;
import ch.belleren.sevenmetronome.utils.App;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.DebugGeography;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.lifecycle.ViewModelProvider;

/** The main activity's own jobs: launch, options menu, drawer, ads and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MetronomeActivityTest {

    /** The billing stand-in's store starts with nothing owned, as for a new account. */
    @Before
    public void newAccount() throws ReflectiveOperationException {
        // The purchase list is static, so without this a purchase recorded by one test would still
        // be owned in the next.
        java.lang.reflect.Field purchases = BillingClient.class.getDeclaredField("purchases");
        purchases.setAccessible(true);
        ((java.util.List<?>) purchases.get(null)).clear();
        newProcess();
    }

    /** Screens.freshProcess, and the billing repository and database, which are process-wide too. */
    public void newProcess() throws ReflectiveOperationException {
        // Clears the cached singleton references through reflection, which would otherwise keep
        // the previous launch's billing objects.
        for (java.lang.reflect.Field field : new java.lang.reflect.Field[] {
                BillingRepository.class.getDeclaredField("INSTANCE"), LocalBillingDb.class.getDeclaredField("instance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Screens.freshProcess();
    }

    private static MenuItem option(MetronomeActivity activity, int id) {
        return shadowOf(activity).getOptionsMenu().findItem(id);
    }

    private static MenuItem removeAdsItem(MetronomeActivity activity) {
        return ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.navigation_view))
                .getMenu().findItem(R.id.nav_remove_ads);
    }

    /**
     * Gives up after 10 s of wall-clock time. Each pass advances the main looper by 100 ms and
     * sleeps 5 ms so background threads can post their results.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Fills in the bar name dialog tagged DialogNewBarName and confirms it with the positive
     * button.
     */
    private static void nameDialog(MetronomeActivity activity, String name) {
        DialogFragment dialogFragment =
                (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogNewBarName");
        AlertDialog dialog = (AlertDialog) dialogFragment.getDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_dialog_id)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
    }

    @Test
    public void launchShowsTheRestoredBarWithTheDrawerClosed() throws ReflectiveOperationException {
        Bar waltz = new Bar(new Tempo(132f, 0.25f), new TimeSignature(
                TimeSignature.companion.getNumerator(3) + TimeSignature.companion.getDenominator(4)));
        waltz.setName("Waltz in C");
        BarJsonParser.INSTANCE.saveBar(waltz);
        newProcess();
        MetronomeActivity activity = Screens.launch().get();

        // 132 quarter notes a minute in 3/4 reads as Allegro, the same marking that 120 gets in
        // 4/4.
        assertEquals("132", ((TextView) activity.findViewById(R.id.tempo_bpm)).getText().toString());
        assertEquals("Allegro", ((TextView) activity.findViewById(R.id.tempo_text)).getText().toString());
        // The text is the glyph pair for 3/4, and trim removes surrounding whitespace before the
        // comparison.
        assertEquals("③④", ((TextView) activity.findViewById(R.id.time_signature_id)).getText().toString().trim());
        // The beat views sit in the container's first child, one view per beat.
        ViewGroup mainBeats = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.main_beats_container)).getChildAt(0);
        assertEquals(3, mainBeats.getChildCount());
        assertNotNull(activity.findViewById(R.id.no_subdivision));
        assertEquals("Waltz in C", activity.getSupportActionBar().getTitle().toString());
        assertFalse(((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void optionsMenuSavesRenamesAndStartsNewBars() {
        MetronomeActivity activity = Screens.launch().get();
        Screens.idle();
        // Waits for the current bar to carry the name Bar before the menu is checked.
        waitFor(() -> "Bar".equals(App.Companion.getCurrentBar().getName()));
        // an unsaved bar can be saved; once stored, only a change enables save again
        assertTrue(option(activity, R.id.action_save).isEnabled());
        // The wait covers both the nonzero id given on storing and the menu being refreshed so
        // that save is disabled.
        shadowOf(activity).clickMenuItem(R.id.action_save);
        waitFor(() -> App.Companion.getCurrentBar().getId() != 0 && !option(activity, R.id.action_save).isEnabled());
        View up = activity.findViewById(R.id.tempo_up_button);
        // A press and release on the tempo-up button changes the tempo, and idling between the two
        // lets the press be handled before the release.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Screens.idle();
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> option(activity, R.id.action_save).isEnabled());

        shadowOf(activity).clickMenuItem(R.id.action_save_as);
        Screens.idle();
        nameDialog(activity, "Copy");
        shadowOf(activity).clickMenuItem(R.id.action_rename);
        Screens.idle();
        nameDialog(activity, "Renamed");
        assertEquals("Renamed", App.Companion.getCurrentBar().getName());
        // Built with the activity as its owner, the provider returns the activity-scoped instance.
        BarListViewModel bars = new ViewModelProvider(activity).get(BarListViewModel.class);
        // save as stores a copy that becomes the current bar, so the rename applies to the copy
        Screens.await(bars.getBars(), list -> list.stream().map(Bar::getName).collect(java.util.stream.Collectors.toList())
                .containsAll(java.util.List.of("Bar", "Renamed")));

        shadowOf(activity).clickMenuItem(R.id.action_individual_volumes);
        Screens.idle();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        // MainFragment shows the volume dialog through its child fragment manager, not the
        // activity's.
        assertNotNull(main.getChildFragmentManager().findFragmentByTag("DialogVolume"));

        shadowOf(activity).clickMenuItem(R.id.action_new_bar);
        Screens.idle();
        assertEquals(0, App.Companion.getCurrentBar().getId());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("MainFragment"));
    }

    @Test
    public void drawerBringsBackTheMetronomeOpensHelpAndOffersRemoveAdsWhileUnpaid() {
        MetronomeActivity activity = Screens.launch().get();
        Screens.navigate(activity, R.id.nav_bars);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("BarListFragment"));
        Screens.navigate(activity, R.id.nav_metronome);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BarListFragment"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("MainFragment").isVisible());

        Screens.navigate(activity, R.id.nav_help);
        // Help opens the support page as an ACTION_VIEW intent, which the shadow records instead
        // of starting.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals(activity.getString(R.string.support_url), help.getDataString());

        MenuItem removeAds = removeAdsItem(activity);
        assertTrue(removeAds.isVisible());
        BillingViewModel billing = new ViewModelProvider(activity).get(BillingViewModel.class);
        Screens.await(billing.getSkuDetails(), details -> true);
        Screens.navigate(activity, R.id.nav_remove_ads);
        // The flow ends without a purchase, so ads stay enabled and the item stays visible.
        assertFalse(Preferences.INSTANCE.areAdsDisabled());
        assertTrue(removeAds.isVisible());
    }

    private MetronomeActivity launchWithConsent(ConsentStatus status) throws ReflectiveOperationException {
        ConsentInformation consent = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
        // The EEA debug geography makes the consent status apply. It is set before newProcess so
        // that the fresh launch reads it.
        consent.setDebugGeography(DebugGeography.DEBUG_GEOGRAPHY_EEA);
        consent.setConsentStatus(status);
        newProcess();
        MetronomeActivity activity = Screens.launch().get();
        Screens.idle();
        return activity;
    }

    private static Bundle requestedExtras(MetronomeActivity activity) {
        AdRequest request = ((AdView) activity.findViewById(R.id.adView)).getLoadedRequest();
        // These are the extras the AdMob adapter received with the loaded request. An npa of 1
        // asks for non-personalised ads, and no bundle means personalised.
        return request.getNetworkExtrasBundle(AdMobAdapter.class);
    }

    @Test
    public void consentDecidesTheAdRequestAndAPurchaseHidesTheAdsAfterARelaunchToo() throws Exception {
        assertNull(requestedExtras(launchWithConsent(ConsentStatus.PERSONALIZED)));
        assertEquals("1", requestedExtras(launchWithConsent(ConsentStatus.NON_PERSONALIZED)).getString("npa"));
        // unknown: the consent form is shown; the stand-in closes it keeping the status, which is not personalised
        MetronomeActivity activity = launchWithConsent(ConsentStatus.UNKNOWN);
        assertEquals("1", requestedExtras(activity).getString("npa"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ad_container).getVisibility());

        BillingClient.recordPurchase(new Purchase("{\"productId\":\"" + BillingRepository.NO_ADS_SKU + "\",\"purchaseToken\":\"t\"}", "s"));
        // Recording the purchase is enough: the running activity picks it up and hides the ad
        // container.
        waitFor(() -> activity.findViewById(R.id.ad_container).getVisibility() == View.GONE);
        assertTrue(Preferences.INSTANCE.areAdsDisabled());

        // a relaunch's new billing client is answered from the store's record: the ads stay hidden
        newProcess();
        MetronomeActivity relaunched = Screens.launch().get();
        // The check runs on each of 100 idle rounds, so the ads must stay hidden from the first
        // frame, not just end up hidden.
        for (int i = 0; i < 100; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
            assertEquals(View.GONE, relaunched.findViewById(R.id.ad_container).getVisibility());
        }
        assertTrue(Preferences.INSTANCE.areAdsDisabled());
        assertFalse(removeAdsItem(relaunched).isVisible());
    }

    @Test
    public void ratePromptShowsOnTheTenthLaunchAfterFiveDays() {
        // The counters below are written after this launch so that they survive it.
        Screens.launch(); // the first run wipes the preferences once
        // 6 × 24 × 3600 × 1000 = 518,400,000 ms. The L on the last factor makes the product long,
        // though the int part, 518,400, fits either way.
        long sixDaysAgo = System.currentTimeMillis() - 6 * 24 * 3600 * 1000L;
        Preferences.INSTANCE.putLong("FIRST_LAUNCH_DATE", sixDaysAgo);
        // With the count at 8, the next launch is the ninth and the one after it is the tenth,
        // when the prompt first appears.
        Preferences.INSTANCE.putLong("APP_RATE_LAUNCH_COUNT", 8);
        MetronomeActivity ninth = Screens.launch().get();
        Screens.idle();
        assertNull(ninth.getSupportFragmentManager().findFragmentByTag("DialogRating"));
        MetronomeActivity tenth = Screens.launch().get();
        Screens.idle();
        assertNotNull(tenth.getSupportFragmentManager().findFragmentByTag("DialogRating"));

        // Moving the first launch date to now leaves fewer than five days, so even an eleventh
        // launch gets no prompt.
        Preferences.INSTANCE.putLong("FIRST_LAUNCH_DATE", System.currentTimeMillis());
        MetronomeActivity tooSoon = Screens.launch().get();
        Screens.idle();
        assertNull(tooSoon.getSupportFragmentManager().findFragmentByTag("DialogRating"));

        // rating on a device without a store app opens the listing on the web
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(tenth.getString(R.string.play_store_link)));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(tenth.getPackageManager()).addResolveInfoForIntent(web, browser);
        DialogFragment rate = (DialogFragment) tenth.getSupportFragmentManager().findFragmentByTag("DialogRating");
        ((AlertDialog) rate.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The started intent carries the store page's web address, which shows the web fallback
        // was taken.
        assertEquals(web.getData(), shadowOf(tenth).getNextStartedActivity().getData());
    }
}
