// Stand-in for the Play Billing client: one connection to StandInStore, which answers every call
// at once on the caller's thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private BillingClientStateListener stateListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        stateListener = listener;
        final BillingResult result = StandInStore.connect(this);
        ready = result.getResponseCode() == BillingResponseCode.OK;
        listener.onBillingSetupFinished(result);
    }

    void disconnect() {
        if (!ready)
            return;
        ready = false;
        stateListener.onBillingServiceDisconnected();
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready)
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected.");
        return StandInStore.launchBillingFlow(params, purchasesUpdatedListener);
    }

    /**
     * Neither this call nor the three below check readiness here; the library answers
     * SERVICE_DISCONNECTED through the listener when not connected.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        StandInStore.queryProductDetails(params, listener);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), StandInStore.ownedPurchases(params.getProductType()));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        listener.onConsumeResponse(StandInStore.consume(params.getPurchaseToken()), params.getPurchaseToken());
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        listener.onAcknowledgePurchaseResponse(StandInStore.acknowledge(params.getPurchaseToken()));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** Pending purchases are always allowed here. */
        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Nothing is checked here, and neither the context from newBuilder nor a call to
         * enablePendingPurchases() is needed; the library's build() throws
         * IllegalArgumentException for a null context, a null listener, or pending purchases never
         * enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }
}
