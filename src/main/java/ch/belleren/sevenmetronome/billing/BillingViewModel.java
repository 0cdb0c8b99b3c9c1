package ch.belleren.sevenmetronome.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;

import kotlinx.coroutines.g0;
import kotlinx.coroutines.h0;
import kotlinx.coroutines.p1;
import kotlinx.coroutines.t0;

/**
 * Exposes the no-ads entitlement and product details to the UI. The repository connection opened
 * in the constructor stays open until b() runs.
 */
public final class BillingViewModel extends androidx.lifecycle.a_2 {
    private final BillingRepository repository;
    private final LiveData<NoAds> noAds;
    private final LiveData<NoAdsSkuDetails> skuDetails;
    private final g0 scope;

    public final void launchBillingFlow(Activity activity, NoAdsSkuDetails mySkuDetails) {
        f.y.d.g_2.b(activity, "activity");
        f.y.d.g_2.b(mySkuDetails, "mySkuDetails");
        this.repository.launchBillingFlow(activity, mySkuDetails);
    }

    @Override
    protected void b() {
        super.b();
        // Ends the connection that the constructor opened.
        this.repository.endConnection();
        p1.a(this.scope.d(), null, 1, null);
    }

    public final LiveData<NoAdsSkuDetails> getSkuDetails() {
        return this.skuDetails;
    }

    public final LiveData<NoAds> getNoAds() {
        return this.noAds;
    }

    public BillingViewModel(Application application) {
        super(application);
        this.scope = h0.a(p1.a_7(null, 1, null).plus(t0.c()));
        BillingRepository instance = BillingRepository.Companion.getInstance(application);
        this.repository = instance;
        // The connection is started before the LiveData are taken from the repository.
        this.repository.startConnection();
        this.noAds = this.repository.getNoAdsLiveData();
        this.skuDetails = this.repository.getSkuDetailsLiveData();
    }
}
