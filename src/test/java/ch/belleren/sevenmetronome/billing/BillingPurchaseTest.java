/*
 * Walks the no-ads entitlement from unpaid to paid. The view model's details and entitlement are
 * observed; a purchase flow that ends without buying leaves the entitlement off; and a purchase
 * recorded in the billing client's store turns it on.
 */
package ch.belleren.sevenmetronome.billing;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The no-ads entitlement through BillingViewModel and BillingRepository, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BillingPurchaseTest {

    @Test
    public void entitlementFollowsThePurchase() throws Exception {
        BillingViewModel viewModel = new BillingViewModel(RuntimeEnvironment.getApplication());
        // observeForever with an empty observer keeps both LiveData values active without a
        // lifecycle owner, so they load and update.
        Observer<Object> none = value -> { };
        viewModel.getNoAds().observeForever(none);
        viewModel.getSkuDetails().observeForever(none);

        // Unpaid: the details arrive and the entitlement is recorded as off.
        NoAdsSkuDetails details = await(viewModel.getSkuDetails(), d -> d != null);
        assertFalse(await(viewModel.getNoAds(), n -> n != null).isEntitled());

        // A launched purchase flow ends without a purchase.
        viewModel.launchBillingFlow(Robolectric.buildActivity(Activity.class).setup().get(), details);
        // Idling the main looper runs the callbacks the flow posted before the entitlement is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(viewModel.getNoAds().getValue().isEntitled());

        BillingClient.recordPurchase(new Purchase("{\"productId\":\"" + BillingRepository.NO_ADS_SKU + "\",\"purchaseToken\":\"t\"}", "s"));
        assertTrue(await(viewModel.getNoAds(), n -> n != null && n.isEntitled()).isEntitled());
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s in all, and idles the main looper each
     * round so posted updates land. On timeout it returns the current value, and the caller's
     * assertion fails.
     */
    private static <T> T await(LiveData<T> data, Predicate<T> condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.test(data.getValue()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return data.getValue();
    }
}
