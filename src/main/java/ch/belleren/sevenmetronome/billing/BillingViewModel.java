/*
 * Reads the no-ads entitlement and its product details as LiveData from BillingRepository and
 * passes purchase requests on to it, so UI code deals only with this class. Both LiveData fields
 * are captured once in the constructor, so observers keep the same objects for the whole lifetime
 * of the view model.
 */
package ch.belleren.sevenmetronome.billing;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * Exposes the no-ads entitlement and product details to the UI. The repository connection opened
 * in the constructor stays open until onCleared() runs.
 */
public final class BillingViewModel extends AndroidViewModel {
    private final BillingRepository repository;
    private final LiveData<NoAds> noAds;
    private final LiveData<NoAdsSkuDetails> skuDetails;
    private final CoroutineScope scope;

    /**
     * Both arguments are checked for null first, so a null never reaches the repository.
     */
    public final void launchBillingFlow(Activity activity, NoAdsSkuDetails mySkuDetails) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        Intrinsics.checkParameterIsNotNull(mySkuDetails, "mySkuDetails");
        this.repository.launchBillingFlow(activity, mySkuDetails);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        this.repository.endConnection();
        // Cancelling the scope's job stops any coroutine launched in this scope; it runs after
        // endConnection, so the repository is closed first.
        JobKt.cancel(this.scope.getCoroutineContext(), null);
    }

    public final LiveData<NoAdsSkuDetails> getSkuDetails() {
        return this.skuDetails;
    }

    public final LiveData<NoAds> getNoAds() {
        return this.noAds;
    }

    public BillingViewModel(Application application) {
        super(application);
        // A fresh Job on the main dispatcher: coroutines in this scope run on the main thread and
        // can all be cancelled together in onCleared.
        this.scope = CoroutineScopeKt.CoroutineScope(JobKt.Job(null).plus(Dispatchers.getMain()));
        BillingRepository instance = BillingRepository.Companion.getInstance(application);
        this.repository = instance;
        this.repository.startConnection();
        this.noAds = this.repository.getNoAdsLiveData();
        this.skuDetails = this.repository.getSkuDetailsLiveData();
    }
}
