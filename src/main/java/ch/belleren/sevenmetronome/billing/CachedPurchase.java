/*
 * Wraps a Play Billing Purchase for purchase_table; equality and hashing defer to the wrapped
 * purchase, so two wrappers of equal purchases collapse into one entry in hash-based sets.
 */
package ch.belleren.sevenmetronome.billing;

import kotlin.jvm.internal.Intrinsics;

public final class CachedPurchase {
    private final com.android.billingclient.api.Purchase purchase;
    private int state;

    public final com.android.billingclient.api.Purchase getPurchase() {
        return this.purchase;
    }

    public final int getState() {
        return this.state;
    }

    // Also equal to the wrapped purchase itself.
    @Override
    public boolean equals(Object other) {
        if (other instanceof CachedPurchase) {
            return this.purchase.equals(((CachedPurchase) other).purchase);
        } else {
            if (other instanceof com.android.billingclient.api.Purchase) {
                return this.purchase.equals(other);
            } else {
                return false;
            }
        }
    }

    @Override
    public int hashCode() {
        // Uses the purchase's own hash, so wrappers that are equal under equals, including one
        // compared with a bare Purchase, share a hash code.
        return this.purchase.hashCode();
    }

    public CachedPurchase(com.android.billingclient.api.Purchase data) {
        // A null purchase throws here, so the wrapped purchase is never null and equals and
        // hashCode can dereference it.
        Intrinsics.checkParameterIsNotNull(data, "data");
        this.purchase = data;
        this.purchase.getPurchaseToken();
        this.purchase.getSkus();
    }
}
