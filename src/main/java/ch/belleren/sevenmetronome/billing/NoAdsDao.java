/*
 * Room DAO for the no_ads row: insert writes one entitlement, insertItems writes the NoAds found
 * among mixed billing items, and observe yields LiveData of the stored row.
 */
package ch.belleren.sevenmetronome.billing;

import androidx.lifecycle.LiveData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface NoAdsDao {

    void insert(NoAds noAds);

    Object insertItems(BillingItem[] items, Continuation<? super Unit> continuation);

    LiveData<NoAds> observe();

    public final class DefaultImpls {
        // Inserts only the NoAds entries among the given items.
        public static Object insertItems(NoAdsDao dao, BillingItem[] items, Continuation<? super Unit> continuation) {
            // An empty array inserts nothing. Returning Unit.INSTANCE directly, rather than a
            // suspension marker, reports the call as already finished.
            for (BillingItem item : items) {
                if (item instanceof NoAds) {
                    dao.insert((NoAds) item);
                }
            }

            return Unit.INSTANCE;
        }
    }
}
