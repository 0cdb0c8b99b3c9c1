/*
 * DAO contract for cached purchases: purchases can be inserted wrapped or bare, and the insertAll
 * default wraps each one so that everything reaches insert(CachedPurchase).
 */
package ch.belleren.sevenmetronome.billing;

import kotlin.jvm.internal.Intrinsics;

public interface PurchaseDao {
    void insert(CachedPurchase purchase);

    void insert(com.android.billingclient.api.Purchase purchase);

    void insertAll(com.android.billingclient.api.Purchase... purchases);

    public final class DefaultImpls {
        // Wraps every purchase in a CachedPurchase before inserting it.
        public static void insertAll(PurchaseDao dao, com.android.billingclient.api.Purchase... purchases) {
            // A null array throws, and an empty one inserts nothing; each wrapper is inserted
            // separately, in array order.
            Intrinsics.checkParameterIsNotNull(purchases, "purchases");
            for (com.android.billingclient.api.Purchase purchase : purchases) {
                dao.insert(new CachedPurchase(purchase));
            }
        }
    }
}
