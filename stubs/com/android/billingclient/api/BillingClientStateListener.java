// Stand-in for com.android.billingclient.api.BillingClientStateListener of the Play Billing Library (4.0 member names).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
