// Stand-in for com.android.billingclient.api.BillingClient of the Play Billing Library (4.0 member names): only
// the members the app calls. It answers unpaid: the account owns no purchase, product details carry only the asked
// product id and type, and a launched purchase flow ends as cancelled (USER_CANCELED), without a purchase.
// recordPurchase is not in the real library: only a test's own call records a purchase with it. The store's record
// is held once for the process, so every client, also one built later, owns the recorded purchases.
// Answers and setup results reach the listeners on the main thread, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class BillingClient {
    private static final Set<BillingClient> connectedClients = Collections.newSetFromMap(new WeakHashMap<BillingClient, Boolean>());

    private static final List<Purchase> purchases = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored; the real builder needs it to connect to the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Not in the real library: only a test calls it. The store records the purchase for the account, and each
     * connected client reports it to its PurchasesUpdatedListener, as at the end of a completed purchase flow.
     */
    public static void recordPurchase(Purchase purchase) {
        synchronized (purchases) {
            purchases.add(purchase);
        }
        List<BillingClient> clients;
        synchronized (connectedClients) {
            clients = new ArrayList<>(connectedClients);
        }
        for (BillingClient client : clients) {
            client.purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        synchronized (connectedClients) {
            connectedClients.add(this);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void endConnection() {
        ready = false;
        synchronized (connectedClients) {
            connectedClients.remove(this);
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> skuDetailsList = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            try {
                skuDetailsList.add(new SkuDetails(new org.json.JSONObject().put("productId", sku).put("type", params.getSkuType()).toString()));
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), skuDetailsList);
            }
        });
    }

    /**
     * The type is ignored, so every recorded purchase is returned whatever type is asked, where
     * the real client returns only purchases of that type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> owned;
        synchronized (purchases) {
            owned = new ArrayList<>(purchases);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // Neither readiness nor the params are checked, so this returns OK even before
        // startConnection, where the real client reports a disconnected service.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * This always builds, with a null listener if none was set, where the real builder throws
         * without a listener or without enablePendingPurchases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public @interface SkuType {
        String INAPP = "inapp";
    }
}
