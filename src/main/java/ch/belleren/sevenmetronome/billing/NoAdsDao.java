package ch.belleren.sevenmetronome.billing;

import androidx.lifecycle.LiveData;

import f.r;

public interface NoAdsDao {

    void insert(NoAds noAds);

    Object insertItems(BillingItem[] items, f.v.c_2<? super r> continuation);

    LiveData<NoAds> observe();

    public final class DefaultImpls {
        // Inserts only the NoAds entries among the given items.
        public static Object insertItems(NoAdsDao dao, BillingItem[] items, f.v.c_2<? super r> continuation) {
            // Items that are not NoAds are skipped silently, and an empty array writes nothing.
            for (BillingItem item : items) {
                if (item instanceof NoAds) {
                    dao.insert((NoAds) item);
                }
            }

            return r.a;
        }
    }
}
