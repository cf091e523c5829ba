// Stand-in for the Play Store's billing service, kept in memory. Its catalogue holds only what a
// call placed there, it owns no purchase unless a call adds one, and a purchase flow ends unpaid
// (the user cancels) unless a call set its answer. It signs no receipt. Consume and acknowledge
// change what it owns. Tests call the public members; BillingClient calls the rest.
package com.android.billingclient.api;

import com.android.billingclient.api.BillingClient.BillingResponseCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    private static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    /** Purchase token to the purchase as it stands now. */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static final List<BillingClient> clients = new ArrayList<>();
    private static int connectionResponse;
    private static BillingResult productDetailsResult;
    private static BillingResult purchaseFlowResult;
    private static int orders;

    static {
        reset();
    }

    private StandInStore() {
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        clients.clear();
        connectionResponse = BillingResponseCode.OK;
        productDetailsResult = new BillingResult(BillingResponseCode.OK, "");
        purchaseFlowResult = null;
        orders = 0;
    }

    /** billingPeriod is null for an in-app product, an ISO 8601 duration such as P1M for subs. */
    public static void addProduct(String productId, String productType, String title, String description,
                                               long priceAmountMicros, String priceCurrencyCode, String billingPeriod) {
        final ProductDetails product;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            final ProductDetails.PricingPhase phase = new ProductDetails.PricingPhase(priceAmountMicros, priceCurrencyCode, billingPeriod);
            final ProductDetails.SubscriptionOfferDetails offer = new ProductDetails.SubscriptionOfferDetails(
                productId + ":base", new ProductDetails.PricingPhases(Collections.singletonList(phase)));
            product = new ProductDetails(productId, productType, title, description, null, Collections.singletonList(offer));
        } else {
            product = new ProductDetails(productId, productType, title, description,
                new ProductDetails.OneTimePurchaseOfferDetails(priceAmountMicros, priceCurrencyCode), null);
        }
        catalogue.put(productId, product);
    }

    /** Adds an owned purchase of a catalogue product, as bought at purchaseTime. */
    public static Purchase addPurchase(String productId, long purchaseTime, boolean acknowledged) {
        // A purchase stays owned here until it is consumed, however old purchaseTime is. The Play
        // Store refunds and removes an unacknowledged purchase after three days and ends a
        // subscription that has lapsed.
        if (!catalogue.containsKey(productId))
            throw new IllegalArgumentException("Not in the catalogue: " + productId);
        orders++;
        try {
            final JSONObject json = new JSONObject()
                .put("orderId", "GPA.0000-" + orders)
                .put("productIds", new JSONArray().put(productId))
                .put("purchaseTime", purchaseTime)
                .put("purchaseState", 0)
                .put("purchaseToken", "token-" + orders)
                .put("acknowledged", acknowledged);
            final Purchase purchase = new Purchase(json.toString(), "");
            owned.put(purchase.getPurchaseToken(), purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Every purchase owned now, in the order they were made. */
    public static List<Purchase> getPurchases() {
        return new ArrayList<>(owned.values());
    }

    /** The answer to the next connections. */
    public static void setConnectionResponse(int responseCode) {
        connectionResponse = responseCode;
    }

    /** The answer to the next product details queries. */
    public static void setProductDetailsResponse(int responseCode, String debugMessage) {
        productDetailsResult = new BillingResult(responseCode, debugMessage);
    }

    /** The answer to the next purchase flow: OK completes it with a new purchase. */
    public static void setPurchaseFlowResponse(int responseCode, String debugMessage) {
        purchaseFlowResult = new BillingResult(responseCode, debugMessage);
    }

    /** Drops every connected client's connection, as when the store's service goes away. */
    public static void disconnect() {
        final List<BillingClient> connected = new ArrayList<>(clients);
        clients.clear();
        for (BillingClient client : connected)
            client.disconnect();
    }

    static BillingResult connect(BillingClient client) {
        if (connectionResponse == BillingResponseCode.OK && !clients.contains(client))
            clients.add(client);
        return new BillingResult(connectionResponse, (connectionResponse == BillingResponseCode.OK) ? "" : "Connection refused.");
    }

    static void queryProductDetails(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        final List<ProductDetails> found = new ArrayList<>();
        if (productDetailsResult.getResponseCode() == BillingResponseCode.OK) {
            for (QueryProductDetailsParams.Product wanted : params.getProductList()) {
                final ProductDetails product = catalogue.get(wanted.getProductId());
                if (product != null && product.getProductType().equals(wanted.getProductType()))
                    found.add(product);
            }
        }
        listener.onProductDetailsResponse(productDetailsResult, found);
    }

    static List<Purchase> ownedPurchases(String productType) {
        final List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned.values()) {
            if (catalogue.get(purchase.getProducts().get(0)).getProductType().equals(productType))
                found.add(purchase);
        }
        return found;
    }

    static BillingResult launchBillingFlow(BillingFlowParams params, PurchasesUpdatedListener listener) {
        final BillingFlowParams.ProductDetailsParams item = params.getProductDetailsParamsList().get(0);
        final ProductDetails product = item.getProductDetails();
        if (product.getSubscriptionOfferDetails() != null
            && !product.getSubscriptionOfferDetails().get(0).getOfferToken().equals(item.getOfferToken()))
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token.");
        for (Purchase purchase : owned.values()) {
            if (purchase.getProducts().contains(product.getProductId()))
                return new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned.");
        }
        final BillingResult answer = (purchaseFlowResult != null)
            ? purchaseFlowResult
            : new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled.");
        purchaseFlowResult = null;
        listener.onPurchasesUpdated(answer, (answer.getResponseCode() == BillingResponseCode.OK)
            ? Collections.singletonList(addPurchase(product.getProductId(), System.currentTimeMillis(), false))
            : null);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    static BillingResult consume(String purchaseToken) {
        if (owned.remove(purchaseToken) == null)
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        return new BillingResult(BillingResponseCode.OK, "");
    }

    static BillingResult acknowledge(String purchaseToken) {
        final Purchase purchase = owned.get(purchaseToken);
        if (purchase == null)
            return new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned.");
        try {
            final JSONObject json = new JSONObject(purchase.getOriginalJson()).put("acknowledged", true);
            owned.put(purchaseToken, new Purchase(json.toString(), purchase.getSignature()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }
}
