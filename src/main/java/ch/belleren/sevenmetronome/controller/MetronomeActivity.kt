/*
 * Runs the metronome's main screen: a navigation drawer switches between the main and bar-list
 * fragments or opens settings, help and the purchase flow, while a banner ad area follows the
 * user's consent state. A drawer pick is only recorded in onNavigationItemSelected and carried out
 * in onDrawerClosed, with selectedNavItem holding the choice in between and 0 meaning none. While
 * the drawer is open the toolbar shows the app name and options items are hidden, and the fragment
 * title kept in actionBarTitle comes back on close. Ads flow from requestConsentInfo either
 * straight into applyAdsSetting or through a consent form into applyConsent. Local broadcasts
 * registered in onCreate and removed in onDestroy let settings force a recreate or a consent
 * change.
 */
package ch.belleren.sevenmetronome.controller

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityOptionsCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager

import ch.belleren.sevenmetronome.R
import ch.belleren.sevenmetronome.data.Preferences.INSTANCE as Settings
import ch.belleren.sevenmetronome.utils.RatingHelper
import ch.belleren.sevenmetronome.utils.TapTimer

import com.google.ads.consent.ConsentForm
import com.google.ads.consent.ConsentFormListener
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import java.net.MalformedURLException
import java.net.URL

/**
 * Listens to the tap timer for tempo and messages, to fragments for title and index changes, and
 * to the drawer for item selection.
 */
class MetronomeActivity : BillingActivity(),
    TapTimer.OnTapTimerTempoUpdateListener,
    TitledFragment.TitleListener,
    NavigationView.OnNavigationItemSelectedListener {

    /**
     * Stays null until applyAdsSetting first runs, which is why the lifecycle methods check it
     * before forwarding pause, resume and destroy.
     */
    private var adView: AdView? = null

    private var adContainer: View? = null

    private var drawerLayout: DrawerLayout? = null

    private var navView: NavigationView? = null

    private var actionBarTitle: CharSequence? = null

    /**
     * Set only by the drawer toggle callbacks; onTitleChanged and onPrepareOptionsMenu read it.
     */
    private var drawerOpen = false

    /**
     * Holds the id of the drawer item picked while the drawer was open; 0 means no pending
     * navigation.
     */
    private var selectedNavItem = 0

    /**
     * Makes MobileAds.initialize run once per activity instance, even though applyAdsSetting can
     * run again after consent or purchase changes.
     */
    private var adsInitialized = false

    /**
     * True while a tap snackbar is on screen, so further messages replace its text instead of
     * stacking new snackbars.
     */
    private var snackbarShown = false

    private var snackbar: Snackbar? = null

    /**
     * Kept in a field because the form is shown later, from the asynchronous onConsentFormLoaded
     * callback.
     */
    private var consentForm: ConsentForm? = null

    /**
     * True between onStart and onStop; applyConsent ignores form results that arrive outside that
     * window.
     */
    private var started = false

    private val consentReceiver = ConsentReceiver()

    private inner class ConsentReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The extra defaults to false, so a broadcast without it loads non-personalized ads.
            val personalisedAds = intent.getBooleanExtra("CONSENT_PERSONALIZED_KEY", false)
            if (!Settings.areAdsDisabled()) {
                applyAdsSetting(personalisedAds)
            }
        }
    }

    private val recreateReceiver = RecreateReceiver()

    private inner class RecreateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Registered for the theme-changed action; recreate() runs onCreate again, so setTheme
            // and the layout are applied anew.
            recreate()
        }
    }

    /**
     * Called as the drawer opens, before the title is replaced by the app name, so
     * applyStoredTitle can restore it on close.
     */
    private fun saveActionBarTitle() {
        if (supportActionBar != null) {
            actionBarTitle = supportActionBar!!.title
        }
    }

    private fun setAppNameTitle() {
        if (supportActionBar != null) {
            supportActionBar!!.setTitle(R.string.app_name)
        }
    }

    private fun showVersionText() {
        val textView = findViewById<View>(R.id.ad_placeholder_version_text) as TextView
        var versionName = ""
        try {
            // versionName may be null, in which case the empty string is kept.
            versionName = packageManager.getPackageInfo(packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("MetronomeActivity", e.message!!)
        } finally {
            // Because this is in finally, the text is written even when the package lookup fails,
            // then with an empty version.
            setVersionText(textView, versionName)
        }
    }

    private fun setVersionText(textView: TextView, versionNumber: String) {
        val appName = getString(R.string.app_name)
        val versionTemplate = getString(R.string.version_number)
        // The version goes into the template's placeholder; for example a template "v%s" and
        // version "2.1" give the app name followed by " v2.1".
        textView.text = appName + " " + String.format(versionTemplate, versionNumber)
    }

    /**
     * Reuses the tagged fragment if the manager still has it; an already added fragment is not
     * replaced, only the saved title is put back.
     */
    private fun showBarListFragment() {
        var barListFragment: BarListFragment? = supportFragmentManager.findFragmentByTag(
            "BarListFragment"
        ) as BarListFragment?
        if (barListFragment == null) {
            barListFragment = BarListFragment()
        }
        if (!barListFragment.isAdded) {
            replaceFragment(R.id.main_container, barListFragment, "BarListFragment")
        } else {
            applyStoredTitle()
        }
    }

    /**
     * Same pattern as showBarListFragment; after a recreate the restored fragment is found by tag
     * and already added, so it is not replaced again.
     */
    private fun showMainFragment() {
        var mainFragment = supportFragmentManager.findFragmentByTag(
            "MainFragment"
        ) as MainFragment?
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        if (!mainFragment.isAdded) {
            replaceFragment(R.id.main_container, mainFragment, "MainFragment")
        } else {
            applyStoredTitle()
        }
    }

    /**
     * Sends the tapped tempo under the same action used for slider and key changes, so receivers
     * treat a tap like any other tempo change.
     */
    override fun onTempoUpdate(bpm: Int) {
        val intent = Intent("ch.exampledev.sevenmetronome.action.TEMPO_WITH_SLIDE_OR_KEY_CHANGED")
        intent.putExtra("ch.exampledev.sevenmetronome.BPM_CHANGE_EXTRA_INT", bpm)
        LocalBroadcastManager.getInstance(this.applicationContext)
            .sendBroadcast(intent)
    }

    override fun onTitleChanged(title: String) {
        // While the drawer is open the title is neither shown nor stored, so closing restores the
        // title saved when the drawer opened.
        if (!drawerOpen) {
            setActionBarTitle(title)
        }
    }

    override fun onIndexChanged(navItemId: Int) {
        checkNavItem(navItemId)
    }

    /**
     * Only records the choice and closes the drawer; onDrawerClosed does the navigation. Unknown
     * ids clear the choice and return false so the item is not shown as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var implemented = true
        when (item.itemId) {
            R.id.nav_metronome, R.id.nav_bars, R.id.nav_settings, R.id.nav_help, R.id.nav_remove_ads -> selectedNavItem =
                item.itemId
            else -> {
                selectedNavItem = 0
                implemented = false
            }
        }
        drawerLayout!!.closeDrawers()
        return implemented
    }

    /**
     * Counterpart of registerReceivers, called from onDestroy.
     */
    private fun unregisterReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.unregisterReceiver(recreateReceiver)
        localBroadcastManager.unregisterReceiver(consentReceiver)
    }

    private fun replaceFragment(res: Int, fragment: Fragment, tag: String) {
        val fm = supportFragmentManager
        val ft = fm.beginTransaction()
        ft.replace(res, fragment, tag)
        ft.commit()
    }

    private fun setAllUnchecked(menu: Menu) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isChecked = false
        }
    }

    private fun setMenuVisible(menu: Menu, visible: Boolean) {
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            item.isVisible = visible
        }
    }

    /**
     * A new snackbar is made only when none is showing; otherwise the visible one gets the new
     * text, which keeps rapid taps from queueing messages.
     */
    override fun onTapMessage(messageToShow: String) {
        if (!snackbarShown) {
            snackbar = Snackbar.make(findViewById<View>(android.R.id.content)!!, messageToShow, Snackbar.LENGTH_SHORT)
            snackbar?.addCallback(object : Snackbar.Callback() {
                override fun onShown(transientBottomBar: Snackbar) {
                    // nothing to do
                }

                // Clearing the flag here lets the next message create a fresh snackbar.
                override fun onDismissed(transientBottomBar: Snackbar, event: Int) {
                    snackbarShown = false
                }
            })
            // Anchoring to the bottom sheet makes the snackbar appear above it rather than behind
            // it.
            snackbar?.setAnchorView(findViewById<View>(R.id.bottom_sheet))
            snackbar?.show()
            snackbarShown = true
        } else {
            snackbar?.setText(messageToShow)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate and setContentView so the inflated views use
        // it.
        setTheme(R.style.MetronomeTheme)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        registerReceivers()

        // With ads disabled the container is hidden and no consent request is made; otherwise the
        // consent lookup starts and the version text is filled in.
        if (Settings.areAdsDisabled()) {
            adContainer = findViewById(R.id.ad_container)
            adContainer!!.visibility = View.GONE
        } else {
            requestConsentInfo()
            showVersionText()
        }

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        if (Settings.isAnalyticsEnabled()) {
            firebaseAnalytics.setAnalyticsCollectionEnabled(true)
        } else {
            firebaseAnalytics.setAnalyticsCollectionEnabled(false)
        }

        // With false as last argument, defaults are written only if they were never applied; phone
        // and tablet layouts use separate preference files.
        if (resources.getBoolean(R.bool.portrait_only)) {
            PreferenceManager.setDefaultValues(this, R.xml.mobile_preferences, false)
        } else {
            PreferenceManager.setDefaultValues(this, R.xml.tablet_preferences, false)
        }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        setupToolbar(toolbar)
        setupDrawer(toolbar)

        val fragmentManager = supportFragmentManager
        RatingHelper.instance.showIfDue(fragmentManager)
        showMainFragment()
    }

    private fun setupToolbar(toolbar: Toolbar) {
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
    }

    /**
     * The metronome screen is shown first, so its item starts checked.
     */
    private fun setupDrawer(toolbar: Toolbar) {
        navView = findViewById<View>(R.id.navigation_view) as NavigationView
        val metronomeItem = navView!!
            .menu
            .findItem(R.id.nav_metronome)
        metronomeItem.isChecked = true
        updateRemoveAdsItem()
        navView!!.setNavigationItemSelectedListener(this)
        drawerLayout = findViewById<View>(R.id.drawer) as DrawerLayout
        drawerOpen = false
        val drawerToggle = object : ActionBarDrawerToggle(
            this@MetronomeActivity,
            drawerLayout,
            toolbar,
            R.string.open_drawer,
            R.string.close_drawer
        ) {
            // drawerOpen is set before invalidateOptionsMenu so onPrepareOptionsMenu hides the
            // items, and the title is saved before being overwritten.
            override fun onDrawerOpened(drawerView: View) {
                drawerOpen = true
                invalidateOptionsMenu()
                saveActionBarTitle()
                setAppNameTitle()
                super.onDrawerOpened(drawerView)
            }

            override fun onDrawerClosed(drawerView: View) {
                super.onDrawerClosed(drawerView)
                drawerOpen = false
                invalidateOptionsMenu()
                // Closing without a pick just restores the fragment title.
                if (selectedNavItem == 0) {
                    applyStoredTitle()
                } else {
                    when (selectedNavItem) {
                        R.id.nav_metronome -> showMainFragment()
                        R.id.nav_bars -> showBarListFragment()
                        R.id.nav_settings -> openSettings()
                        R.id.nav_help -> openSupportUrl()
                        R.id.nav_remove_ads -> launchPurchase()
                        else -> {
                        }
                    }
                    // Cleared so a later close without a pick does not repeat this navigation.
                    selectedNavItem = 0
                }
            }
        }

        drawerLayout!!.addDrawerListener(drawerToggle)
        // Matches the toolbar's drawer indicator to the drawer's current state.
        drawerToggle.syncState()
    }

    /**
     * Null titles are ignored; the stored value is what applyStoredTitle restores after the drawer
     * closes.
     */
    private fun setActionBarTitle(title: String?) {
        if (supportActionBar != null && title != null) {
            actionBarTitle = title
            supportActionBar!!.title = actionBarTitle
        }
    }

    /**
     * Unchecks every item first so only the given item stays checked.
     */
    private fun checkNavItem(navItemId: Int) {
        val menu = navView!!.menu
        setAllUnchecked(menu)
        val item = menu.findItem(navItemId)
        item.isChecked = true
    }

    override fun onDestroy() {
        super.onDestroy()
        if (adView != null) {
            adView!!.destroy()
        }
        unregisterReceivers()
    }

    override fun onPause() {
        super.onPause()
        if (adView != null) {
            adView!!.pause()
        }
    }

    /**
     * Every options item is hidden while the drawer is open and shown again after
     * invalidateOptionsMenu on close.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        setMenuVisible(menu, !drawerOpen)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        if (adView != null) {
            adView!!.resume()
        }
    }

    private fun registerReceivers() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        localBroadcastManager.registerReceiver(
            recreateReceiver,
            IntentFilter("ch.exampledev.sevenmetronome.action.APP_THEME_CHANGED_IN_SETTINGS")
        )
        localBroadcastManager.registerReceiver(
            consentReceiver,
            IntentFilter("ch.exampledev.sevenmetronome.action.CONSENT_CHANGED")
        )
    }

    override fun onStart() {
        super.onStart()
        started = true
    }

    override fun onStop() {
        super.onStop()
        started = false
    }

    /**
     * If the policy string is not a valid URL the form is built with a null URL. The form offers
     * personalized, non-personalized and ad-free choices.
     */
    private fun buildConsentForm(): ConsentForm {
        var privacyUrl: URL? = null
        try {
            privacyUrl = URL(getString(R.string.privacy_policy_url))
        } catch (e: MalformedURLException) {
            e.printStackTrace()
        }

        val form = ConsentForm.Builder(this, privacyUrl)
            .withListener(object : ConsentFormListener() {
                // Forwards the user's choice to applyConsent.
                override fun onConsentFormClosed(consentStatus: ConsentStatus?, userPrefersAdFree: Boolean?) {
                    applyConsent(consentStatus!!, userPrefersAdFree!!)
                }

                // load() is called in requestConsentInfo; the form is shown only once it has
                // loaded.
                override fun onConsentFormLoaded() {
                    consentForm?.show()
                }

                override fun onConsentFormError(errorDescription: String?) {
                    Log.e("MetronomeActivity", errorDescription!!)

                }

                override fun onConsentFormOpened() {

                }
            })
            .withPersonalizedAdsOption()
            .withNonPersonalizedAdsOption()
            .withAdFreeOption()
            .build()
        return form
    }

    /**
     * An ad-free choice starts the purchase flow and then falls through to non-personalized ads;
     * PERSONALIZED returns early with personalized ads; any other status also ends with
     * non-personalized ads. For example, status NON_PERSONALIZED with ad-free false reaches
     * applyAdsSetting(false).
     */
    private fun applyConsent(status: ConsentStatus, userPrefersAdFree: Boolean) {
        if (started) {
            if (userPrefersAdFree) {
                launchPurchase()
            } else {
                if (status == ConsentStatus.PERSONALIZED) {
                    applyAdsSetting(true)
                    return
                }
            }
            applyAdsSetting(false)
        }
    }

    /**
     * Looks up the ad view, attaches the listener and loads a request; for non-personalized ads
     * the "npa" network extra set to "1" is added to the request.
     */
    private fun applyAdsSetting(personalizedAds: Boolean) {
        Log.e("MetronomeActivity", "admob loading personalized: $personalizedAds")
        if (!adsInitialized) {
            MobileAds.initialize(applicationContext, "ca-app-pub-0000000000000000~0000000000")
            adsInitialized = true
        }

        adView = findViewById<View>(R.id.adView) as AdView

        adView!!.setAdListener(object : AdListener() {
            override fun onAdFailedToLoad(errorCode: Int) {
                super.onAdFailedToLoad(errorCode)
                // INVISIBLE rather than GONE keeps the ad's space in the layout after a failed
                // load.
                adView!!.visibility = View.INVISIBLE
                Log.w("MetronomeActivity", "Error code: $errorCode")
            }

            override fun onAdLoaded() {
                super.onAdLoaded()
                adView?.visibility = View.VISIBLE
                adContainer = findViewById(R.id.ad_container)
            }
        })

        val builder = AdRequest.Builder()
        if (!personalizedAds) {
            val extras = Bundle()
            extras.putString("npa", "1")
            builder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        }

        val request = buildAdRequest(builder)
        adView!!.loadAd(request)
    }

    private fun buildAdRequest(builder: AdRequest.Builder): AdRequest {
        addAdKeywords(builder)
        return builder.build()
    }

    /**
     * Inside the EEA or with unknown location the stored status decides: PERSONALIZED and
     * NON_PERSONALIZED load ads directly, UNKNOWN builds and loads the consent form. Outside it
     * personalized ads load, and a failed lookup falls back to non-personalized ads.
     */
    private fun requestConsentInfo() {
        val consentInformation = ConsentInformation.getInstance(this)
        val publisherIds = arrayOf("pub-0000000000000000")
        consentInformation.requestConsentInfoUpdate(publisherIds, object : ConsentInfoUpdateListener {
            override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                val consentInformation = ConsentInformation.getInstance(this@MetronomeActivity)

                if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                    when (consentStatus) {
                        ConsentStatus.PERSONALIZED -> applyAdsSetting(true)
                        ConsentStatus.NON_PERSONALIZED -> applyAdsSetting(false)
                        ConsentStatus.UNKNOWN -> {
                            consentForm = buildConsentForm()
                            consentForm?.load()
                        }
                    }
                } else {
                    applyAdsSetting(true)
                }

            }

            override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                applyAdsSetting(false)
            }
        })
    }

    /**
     * Reverses onAdsDisabled: shows the container, updates the menu item and restarts the consent
     * flow, which loads an ad.
     */
    override fun onAdsEnabled() {
        if (!Settings.areAdsDisabled()) {
            adContainer = findViewById(R.id.ad_container)
            adContainer!!.visibility = View.VISIBLE
            updateRemoveAdsItem()
            requestConsentInfo()
        }
    }

    private fun updateRemoveAdsItem() {
        val removeAdsItem = navView!!
            .menu
            .findItem(R.id.nav_remove_ads)
        val adsDisabled = Settings.areAdsDisabled()
        // The remove-ads item is visible only while ads are enabled and applyWindowFlags() returns
        // false.
        removeAdsItem.isVisible = !adsDisabled && !applyWindowFlags()
    }

    /**
     * Hides the container and destroys the ad view, then hides the remove-ads item through
     * updateRemoveAdsItem.
     */
    override fun onAdsDisabled() {
        if (Settings.areAdsDisabled()) {
            adContainer = findViewById(R.id.ad_container)
            adContainer!!.visibility = View.GONE
            if (adView != null) {
                adView!!.destroy()
            }
            updateRemoveAdsItem()
        }
    }

    private fun applyStoredTitle() {
        // Writes the title only when a saved one exists and differs from what the toolbar shows.
        if (actionBarTitle != null && supportActionBar != null && actionBarTitle != supportActionBar!!.title) {
            supportActionBar!!.title = actionBarTitle
        }
    }

    private fun openSupportUrl() {
        val url = getString(R.string.support_url)
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun openSettings() {
        // Settings slides in from below while this screen holds still.
        val bundle = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_in_up, R.anim.hold).toBundle()
        val intent = Intent(this, SettingsActivity::class.java)
        startActivity(intent, bundle)
    }

    /**
     * Each keyword from the ad_keywords array is added to the request.
     */
    private fun addAdKeywords(builder: AdRequest.Builder) {
        val app = application
        val resources = app.resources
        val adKeywords = resources.getStringArray(R.array.ad_keywords)
        for (adKeyword in adKeywords) {
            builder.addKeyword(adKeyword)
        }
    }
}
