package ch.belleren.sevenmetronome.billing;

import com.android.billingclient.api.Purchase;

/**
 * Helper class for purchase related operations.
 */
public final class PurchaseKeys {

    /**
     * Generate the key to identify a purchase.
     *
     * @param purchase The target purchase.
     * @return The purchase key.
     */
    public final String purchaseKey(Purchase purchase) {
        // The pipe only keeps keys distinct while neither part contains a pipe itself.
        return purchase.getOriginalJson() + "|" + purchase.getSignature();
    }

}
