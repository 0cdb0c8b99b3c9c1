// Stand-in for com.android.billingclient.api.PurchasesUpdatedListener of the Play Billing Library (4.0 member names).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
