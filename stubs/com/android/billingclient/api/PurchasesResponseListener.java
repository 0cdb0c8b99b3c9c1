// Stand-in for com.android.billingclient.api.PurchasesResponseListener of the Play Billing Library (4.0 member names).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
