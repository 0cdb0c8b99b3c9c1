/*
 * Room DAO contract for product details, read by the UI as LiveData. DefaultImpls holds bodies
 * that implementations can call: insertPurchase turns a Play SkuDetails into a NoAdsSkuDetails
 * row, and deleteBySku forwards to delete.
 */
package ch.belleren.sevenmetronome.billing;

import androidx.lifecycle.LiveData;

import com.android.billingclient.api.SkuDetails;

/**
 * The stored product details, one row per sku.
 */
public interface SkuDetailsDao {

    LiveData<NoAdsSkuDetails> observe();

    SkuDetails insertPurchase(SkuDetails purchase);

    void insert(NoAdsSkuDetails noAdsSkuDetails);

    void delete(String sku);

    void deleteBySku(String sku);

    public final class DefaultImpls {
        // Stores the product details under their sku, replacing the details stored before.
        public static SkuDetails insertPurchase(SkuDetailsDao dao, SkuDetails skuDetails) {
            // originalJson is kept so that BillingRepository.launchBillingFlow can rebuild
            // SkuDetails from the cached row.
            dao.insert(new NoAdsSkuDetails(skuDetails.getSku(), skuDetails.getType(), skuDetails.getPrice(), skuDetails.getTitle(), skuDetails.getDescription(), skuDetails.getOriginalJson()));
            // Returns the argument unchanged; BillingRepository ignores the result.
            return skuDetails;
        }

        public static void deleteBySku(SkuDetailsDao dao, String sku) {
            // Only an alias: it forwards the sku to delete.
            dao.delete(sku);
        }
    }
}
