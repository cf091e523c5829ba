// Stand-in for the Play Billing client: a purchase, read from the store's JSON receipt.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Purchase {
    private final String originalJson;
    private final String signature;
    private final JSONObject json;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        this.json = new JSONObject(jsonPurchaseInfo);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getOrderId() {
        return json.optString("orderId");
    }

    public String getPurchaseToken() {
        return json.optString("purchaseToken");
    }

    public long getPurchaseTime() {
        return json.optLong("purchaseTime");
    }

    public boolean isAcknowledged() {
        return json.optBoolean("acknowledged");
    }

    /** The receipt's purchaseState is 0 when paid and 4 while pending. */
    public int getPurchaseState() {
        return (json.optInt("purchaseState") == 4) ? PurchaseState.PENDING : PurchaseState.PURCHASED;
    }

    /**
     * Only the productIds array is read here, so a receipt with just a productId field gives an
     * empty list; the library falls back to that field.
     */
    public List<String> getProducts() {
        final List<String> products = new ArrayList<>();
        final JSONArray productIds = json.optJSONArray("productIds");
        for (int i = 0; productIds != null && i < productIds.length(); i++)
            products.add(productIds.optString(i));
        return products;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Purchase
            && originalJson.equals(((Purchase) other).originalJson)
            && signature.equals(((Purchase) other).signature);
    }

    @Override
    public int hashCode() {
        return originalJson.hashCode();
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }
}
