// Stand-in for com.android.billingclient.api.BillingFlowParams of the Play Billing Library (4.0 member names): only the members the app calls.
package com.android.billingclient.api;

public class BillingFlowParams {
    private SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * This builds even without SkuDetails, where the real builder throws.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}
