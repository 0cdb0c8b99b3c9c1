/*
 * Base activity that watches billing state and switches ads on or off in its subclasses. It
 * observes the entitlement and product details from a view model tied to the activity's lifecycle,
 * stores the ads flag in preferences, and calls the abstract hooks. The latest details are kept so
 * a subclass can start a purchase later.
 */
package ch.belleren.sevenmetronome.controller;

import android.os.Bundle;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import ch.belleren.sevenmetronome.billing.BillingViewModel;
import ch.belleren.sevenmetronome.billing.NoAds;
import ch.belleren.sevenmetronome.billing.NoAdsSkuDetails;
import ch.belleren.sevenmetronome.data.Preferences;

public abstract class BillingActivity extends OrientationLockActivity{

    private BillingViewModel billingViewModel;
    private boolean adsDisabled;
    private NoAdsSkuDetails purchase;

    public abstract void onAdsEnabled();
    public abstract void onAdsDisabled();

    /**
     * A true argument stores the disabled flag if needed and calls onAdsDisabled on every such
     * update. False calls onAdsEnabled only when the stored flag was set, so it fires just on a
     * change.
     */
    private void applyAdsSetting(final boolean enabled){
        if (enabled){
            //Update the preferences only if they were changed
            if (!Preferences.INSTANCE.areAdsDisabled()){
                Preferences.INSTANCE.putBoolean("ADS_DISABLED", true);
            }

            onAdsDisabled();
        }
        else {
            if (Preferences.INSTANCE.areAdsDisabled()){
                Preferences.INSTANCE.putBoolean("ADS_DISABLED", false);
                onAdsEnabled();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        billingViewModel = new ViewModelProvider(this).get(BillingViewModel.class);

        billingViewModel.getNoAds().observe(this, new Observer<NoAds>() {
            @Override
            public void onChanged(final NoAds noAds) {

                if (noAds != null){
                    applyAdsSetting(noAds.isEntitled());
                }
            }
        });

        billingViewModel.getSkuDetails().observe(this, new Observer<NoAdsSkuDetails>() {
            @Override
            public void onChanged(final NoAdsSkuDetails skuDetails) {
                if (skuDetails != null){
                    // Null updates are ignored, so the last non-null details are kept.
                    purchase = skuDetails;
                }
            }
        });
    }


    protected final void launchPurchase(){
        // Does nothing until product details have arrived.
        if (purchase != null){
            billingViewModel.launchBillingFlow(this, purchase);
        }
    }

    protected final boolean applyWindowFlags() {
        return adsDisabled;
    }
}
