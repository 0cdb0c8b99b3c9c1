/*
 * Presents the app's settings screen and reacts to changes in its preferences. onCreatePreferences
 * picks the mobile or tablet layout, keeps or removes the ad consent entry depending on the ads
 * flag and the user's region, fills in the list summaries and routes clicks to onPreferenceClick.
 * Between onResume and onPause, onSharedPreferenceChanged refreshes those summaries and applies
 * theme, status bar and analytics changes; on older platforms it also broadcasts theme and status
 * bar changes. Tapping the consent entry builds a consent form, which shows itself once loaded
 * and, when closed, broadcasts whether personalized ads were chosen.
 */
package ch.belleren.sevenmetronome.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;

import ch.belleren.sevenmetronome.R;
import ch.belleren.sevenmetronome.data.Preferences;
import ch.belleren.sevenmetronome.utils.App;
import ch.belleren.sevenmetronome.view.AboutDialogFragment;
import ch.belleren.sevenmetronome.view.CreditsDialogFragment;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public final class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private HashMap viewCache;

    /**
     * Holds the form most recently built by onPreferenceClick; the load callback reads it back
     * from here to show it.
     */
    private ConsentForm consentForm;
    /**
     * Builds a consent form that offers both personalized and non-personalized ads and links to
     * the privacy policy URL string resource; the form is only built here, and loading and showing
     * happen later.
     */
    private ConsentForm createConsentForm() {
        // Stays null if the resource string is not a valid URL; the failure is only printed, and
        // the builder still receives the null value.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        ConsentForm form = new ConsentForm.Builder(getContext(), privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // Consent form loaded successfully.
                        ConsentForm consentForm = SettingsFragment.this.consentForm;
                        if (consentForm != null) {
                            consentForm.show();
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        // Consent form error.
                        Log.e("SettingsFragment", errorDescription);
                    }

                    @Override
                    public void onConsentFormOpened() {
                        // Consent form was opened.
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean aBoolean) {
                        // Unboxes the flag and hands off to the overload below; a null Boolean
                        // would throw on unboxing.
                        onConsentFormClosed(consentStatus, aBoolean.booleanValue());
                    }

                    // Derives the ad choice from consentStatus alone: PERSONALIZED yields true,
                    // and every other status, including an unknown one, yields false.
                    public void onConsentFormClosed(ConsentStatus consentStatus, boolean personalized) {
                        // Consent form was closed, and consent status updated.
                        boolean personalizedAds;

                        switch (consentStatus) {
                            case PERSONALIZED:
                                personalizedAds = true;
                                break;
                            default:
                                personalizedAds = false;
                        }

                        Intent intent = new Intent();
                        intent.setAction("ch.exampledev.sevenmetronome.action.CONSENT_CHANGED");
                        intent.putExtra("CONSENT_PERSONALIZED_KEY", personalizedAds);
                        // Sent through the application context's local broadcast manager, so only
                        // receivers in this process see the result.
                        LocalBroadcastManager.getInstance(App.Companion.getAppContext()).sendBroadcast(intent);
                    }
                }).withPersonalizedAdsOption().withNonPersonalizedAdsOption().build();
        return form;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The portrait_only boolean resource selects the preference layout: true loads the mobile
        // XML and false loads the tablet XML.
        addPreferencesFromResource(getResources().getBoolean(R.bool.portrait_only)
                ? R.xml.mobile_preferences
                : R.xml.tablet_preferences
        );

        Preference adsConsentPref = findPreference("pref_admob_consent");

        // If ads are disabled, remove related preference
        if (Preferences.INSTANCE.areAdsDisabled()) {
            PreferenceCategory category = findPreference("pref_key_about_category");
            if (category != null) {
                category.removePreference(adsConsentPref);
            }
        } else {
            ConsentInformation consentInformation = ConsentInformation.getInstance(getContext());
            // Only users in the EEA, or whose location is unknown, keep the consent entry with a
            // click handler; everyone else has it removed.
            if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                // handle clicks on the consent preference
                if (adsConsentPref != null) {
                    adsConsentPref.setOnPreferenceClickListener(this);
                }
            } else {
                // remove personalized ads settings
                PreferenceCategory category = findPreference("pref_key_about_category");
                if (category != null) {
                    category.removePreference(adsConsentPref);
                }
            }

        }

        // Each list summary starts as the label of its currently selected entry;
        // onSharedPreferenceChanged repeats the same refresh whenever the value changes. These
        // fields are set here, before onResume registers the change listener that reads them.
        accentVisualisationPref = findPreference("pref_key_accent_visualisation");
        accentVisualisationPref.setSummary(accentVisualisationPref.getEntry());

        accentPitchPref = findPreference("pref_key_accent_pitch");
        accentPitchPref.setSummary(accentPitchPref.getEntry());

        mainBeatPitchPref = findPreference("pref_key_main_beat_pitch");
        mainBeatPitchPref.setSummary(mainBeatPitchPref.getEntry());

        subdivisionPitchPref = findPreference("pref_key_subdivision_pitch");
        subdivisionPitchPref.setSummary(subdivisionPitchPref.getEntry());

        themeSettingPref = findPreference("pref_key_theme_setting");
        themeSettingPref.setSummary(themeSettingPref.getEntry());

        // The same local variable is reused so that credits, about and share all route their
        // clicks to onPreferenceClick.
        Preference preference = findPreference("pref_key_credits");

        preference.setOnPreferenceClickListener(this);

        preference = findPreference("pref_key_about");

        preference.setOnPreferenceClickListener(this);

        preference = findPreference("pref_key_share_app_link");

        preference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();

        if (key != null) {

            switch(key) {
            case "pref_key_share_app_link":
                // Builds a plain-text send intent whose text is the promotional string and the
                // store link joined by a space, and starts it directly without a chooser.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.check_out_app) + " " + this.getString(R.string.play_store_link));
                shareIntent.setType("text/plain");
                this.startActivity(shareIntent);
                return true;
            case "pref_key_about":
                this.showDialog(new AboutDialogFragment(), this.getFragmentManager(), "DialogAbout");
                return true;
            case "pref_key_credits":
                this.showDialog(new CreditsDialogFragment(), this.getFragmentManager(), "DialogCredits");
                return true;
            case "pref_admob_consent":
                // A fresh form is built and stored on each tap before load(); its load callback
                // then shows it.
                consentForm = createConsentForm();
                ConsentForm consentForm = SettingsFragment.this.consentForm;
                if (consentForm != null) {
                    consentForm.load();
                }
                break;
            default:
                return false;
            }
        }

        return false;
    }


    private void showDialog(DialogFragment dialog, FragmentManager fragmentManager, String tag) {
        dialog.show(fragmentManager, tag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }

    @Override
    public void onPause() {
        // Unregisters the change listener here, pairing with the registration in onResume, so
        // preference changes are only handled while the fragment is resumed.
        super.onPause();
        Preference screen = this.getPreferenceScreen();
        screen.getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Preference screen = this.getPreferenceScreen();
        screen.getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
        case "pref_key_main_beat_pitch":
            mainBeatPitchPref.setSummary(mainBeatPitchPref.getEntry());
            break;
        case "pref_key_accent_pitch":
            accentPitchPref.setSummary(accentPitchPref.getEntry());
            break;
        case "pref_key_subdivision_pitch":
            subdivisionPitchPref.setSummary(subdivisionPitchPref.getEntry());
            break;
        case "pref_key_accent_visualisation":
            accentVisualisationPref.setSummary(accentVisualisationPref.getEntry());
            break;
        // Hiding or showing the status bar takes effect by recreating the host activity, followed
        // by the theme broadcast for older platforms.
        case "pref_key_status_bar_hidden":
            Activity activity = getActivity();
            activity.recreate();
            sendThemeChangedBroadcast();
            break;

        case "pref_key_theme_setting":
            themeSettingPref.setSummary(themeSettingPref.getEntry());
            // Maps the stored theme string to an AppCompat night mode. The explicit
            // "MODE_NIGHT_NO" and "MODE_NIGHT_YES" values apply their own mode and return early.
            // Any other value, a hash match that fails equals, or null uses follow-system on API
            // 28 (P) and above, or auto-battery below it.
            int mode = AppCompatDelegate.MODE_NIGHT_NO;
            String themeSetting = Preferences.INSTANCE.getThemeSetting();
            if (themeSetting != null) {
                // Switching on the hash code is only a fast path; each case confirms the string
                // with equals before using it.
                switch (themeSetting.hashCode()) {
                case -1061943676:
                    if (themeSetting.equals("MODE_NIGHT_NO")) {
                        mode = AppCompatDelegate.MODE_NIGHT_NO;
                        AppCompatDelegate.setDefaultNightMode(mode);
                        sendThemeChangedBroadcast();
                        return;
                    }
                    mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                            : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                    break;

                case 1439494756:
                    if (themeSetting.equals("MODE_NIGHT_YES")) {
                        mode = AppCompatDelegate.MODE_NIGHT_YES;
                        AppCompatDelegate.setDefaultNightMode(mode);
                        sendThemeChangedBroadcast();
                        return;
                    }
                    mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                            : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                    break;
                default:
                    mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                            ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                            : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
                }

            } else {
                mode = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY);
            }

            // The fallback mode from the non-returning branches is applied here, followed by the
            // same broadcast.
            AppCompatDelegate.setDefaultNightMode(mode);
            sendThemeChangedBroadcast();
            break;
        case "pref_key_analytics_enabled":
            Context context = getContext();
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);

            // Mirrors the stored analytics preference onto Firebase collection, enabling it when
            // the preference is true and disabling it otherwise.
            if (Preferences.INSTANCE.isAnalyticsEnabled()) {
                firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            } else {
                firebaseAnalytics.setAnalyticsCollectionEnabled(false);
            }
            break;
        }
    }

    /**
     * Broadcasts a theme change only on API 23 (M) or lower; on newer platforms nothing is sent.
     */
    private final void sendThemeChangedBroadcast() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction("ch.exampledev.sevenmetronome.action.APP_THEME_CHANGED_IN_SETTINGS");
            FragmentActivity activity = this.getActivity();

            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        }
    }

    /**
     * Each is assigned in onCreatePreferences and must be non-null before
     * onSharedPreferenceChanged runs.
     */
    private ListPreference mainBeatPitchPref;
    private ListPreference accentPitchPref;
    private ListPreference subdivisionPitchPref;
    private ListPreference accentVisualisationPref;
    private ListPreference themeSettingPref;

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }
}
