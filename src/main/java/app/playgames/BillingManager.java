/*
 * Connects the game to the Play Billing client through one process-wide instance that loads a
 * product catalog from JSON, fetches store details for it and reports purchase events back through
 * the static callbacks on CommonFunction. initialize parses the catalog and starts the connection.
 * A successful setup then fetches product details, takes a snapshot of subscriptions and sweeps
 * existing purchases, while a failed setup or a disconnect schedules a reconnect with a growing
 * delay. Purchases from the purchase flow or from those sweeps go through handlePurchase, which
 * verifies the signature and then consumes or acknowledges the purchase, retrying failures on the
 * main thread. The catalog map, the details cache and the subscription list are shared by all of
 * these paths, and the methods that call billingClient directly expect initialize to have run
 * first.
 */
package app.playgames;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cyberxgames.akindosaga.SmartApplication;
import com.cyberxgames.gameengine.CommonFunction;
import com.google.common.collect.ImmutableList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Serves as its own listener for connection setup and loss, for product-detail query results and
 * for purchase updates, so every store callback lands in one of the overrides below.
 */
public class BillingManager implements BillingClientStateListener, ProductDetailsResponseListener, PurchasesUpdatedListener {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static BillingManager instance;
    /**
     * Bound to the main looper and shared by all instances; retries of consume and acknowledge and
     * every reconnect attempt are posted here.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lets initialize run its body once; a later call with different JSON is ignored.
     */
    private boolean initialized = false;
    /**
     * Starts true, so handlePurchase ignores every purchase until resume is called at least once.
     */
    private boolean paused = true;
    /**
     * Keyed by the game-side name taken from the JSON map key, with the store id and type as the
     * value; that key becomes StoreProduct.name in every report.
     */
    private Map<String, ProductInfo> products;
    /**
     * Keyed by store product id, filled by onProductDetailsResponse and cleared at the start of
     * each queryProductDetails; purchase launches and JSON building skip any id that is missing
     * here.
     */
    private Map<String, ProductDetails> productDetails;
    /**
     * Holds the latest subscription purchases, replaced wholesale by storeActivePurchases and read
     * only by getExpiryTime.
     */
    private List<Purchase> purchases;
    /**
     * Purchases with a consume call in flight; an entry is removed in the response callback, so a
     * later retry can add it again.
     */
    private Set<Purchase> consumingPurchases;
    /**
     * Purchases with an acknowledge call in flight, managed the same way as consumingPurchases.
     */
    private Set<Purchase> acknowledgingPurchases;
    private BillingClient billingClient = null;
    /**
     * Number of product-detail queries still outstanding, 0 to 2; the merged product list is
     * reported only when it falls to zero.
     */
    private int pendingQueries;
    /**
     * Set to 2 by restorePurchases and counted down by each of its two query callbacks.
     */
    private int pendingRestores;
    /**
     * Milliseconds to wait before the next reconnect attempt; scheduleReconnect uses the current
     * value and then doubles it.
     */
    private long retryDelay;
    /**
     * Reflects the last setup or disconnect callback and is exposed through isConnected.
     */
    private boolean connected = false;

    public BillingManager() {
        this.products = new HashMap<>();
        this.productDetails = new HashMap<>();
        this.purchases = new ArrayList<>();
        this.consumingPurchases = new HashSet<>();
        this.acknowledgingPurchases = new HashSet<>();
        this.pendingQueries = 0;
        this.pendingRestores = 0;
        this.retryDelay = 1000L;
    }
    
    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized BillingManager getInstance() {

        if (instance == null)
            instance = new BillingManager();

        return instance;
    }
    
    public boolean isConnected() {
        return connected;
    }

    /**
     * One catalog entry, built by deserializeProductInfo rather than by reflection, so a missing
     * "type" becomes consumable.
     */
    private static final class ProductInfo {
        @SerializedName("id")
        public String productId;

        @SerializedName("type")
        public ProductType productType;
    }

    /**
     * One record in the JSON arrays sent to the game; Gson writes each field under its
     * SerializedName, and because default Gson leaves out null fields, a field never assigned,
     * such as cipheredReceipt in refresh records, does not appear.
     */
    private static final class StoreProduct {
        @SerializedName("name")
        public String name;

        @SerializedName("id")
        public String id;

        @SerializedName("type")
        public String type;

        @SerializedName("title")
        public String title;

        @SerializedName("description")
        public String description;

        @SerializedName("price")
        public String price;

        @SerializedName("currencyCode")
        public String currencyCode;

        @SerializedName("expiryTimestamp")
        public Long expiryTimestamp;

        @SerializedName("transactionId")
        public String transactionId;

        @SerializedName("cipheredReceipt")
        public String cipheredReceipt;

        @SerializedName("receipt")
        public String receipt;
    }

    /**
     * The JSON type strings are turned into constants with valueOf and written back with name(),
     * so catalog values must match these constant names exactly; only consumable leads to
     * consumption, and the other two lead to acknowledgement.
     */
    private enum ProductType {
        @SerializedName("consumable")
        consumable,

        @SerializedName("non_consumable")
        non_consumable,

        @SerializedName("subs")
        subs
    }

    /**
     * Only handlePurchase checks the flag; restore reports and consume or acknowledge responses
     * already in flight still reach the game.
     */
    public void pause() {
        paused = true;
    }

    /**
     * Sweeps purchases again so that any purchase ignored while paused gets processed; the sweep
     * does nothing until the client is ready.
     */
    public void resume() {
        paused = false;
        queryPurchases();
    }

    /**
     * Expects an object with a "products" map from game name to {"id", "type"}; for example
     * {"products":{"coins":{"id":"coins_pack"}}} gives key "coins" with store id coins_pack and
     * the consumable default.
     */
    public synchronized void initialize(String json) {

        if (initialized)
            return;

        // The flag is set before parsing, so a second call is turned away even while the first is
        // still working.
        initialized = true;

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(ProductInfo.class, (JsonDeserializer<ProductInfo>) (jsonElement, type, context) -> deserializeProductInfo(jsonElement, type, context));

        Gson gson = gsonBuilder.create();
        // Parses the whole document as a tree so that only the "products" member goes through the
        // typed conversion below.
        JsonObject jsonObject = gson.fromJson(json, JsonObject.class);

        Type type = new TypeToken<Map<String, ProductInfo>>(){}.getType();
        products = gson.fromJson(jsonObject.get("products"), type);

        BillingClient.Builder builder = BillingClient.newBuilder(SmartApplication.getInstance());
        // With pending purchases enabled, a purchase can arrive in PENDING state; handlePurchase
        // skips it until a later sweep sees it as PURCHASED.
        billingClient = builder.setListener(this).enablePendingPurchases().build();

        // Asynchronous; the outcome arrives in onBillingSetupFinished, which starts every other
        // query.
        billingClient.startConnection(this);
    }

    /**
     * Requires "id", since getAsString on a missing member throws; "type" is optional and defaults
     * to consumable, and a string that matches no constant makes valueOf throw
     * IllegalArgumentException.
     */
    private static ProductInfo deserializeProductInfo(JsonElement jsonElement, Type type, JsonDeserializationContext deserializationContext) {

        JsonObject jsonObject = jsonElement.getAsJsonObject();
        ProductInfo productInfo = new ProductInfo();
        productInfo.productId = jsonObject.get("id").getAsString();

        JsonElement productTypeElement = jsonObject.get("type");
        productInfo.productType = (productTypeElement == null) ? ProductType.consumable : ProductType.valueOf(productTypeElement.getAsString());

        return productInfo;
    }

    /**
     * Looks up by game-side name, not by store id.
     */
    private ProductInfo findProductInfo(String productId) {
        return (ProductInfo) products.get(productId);
    }

    /**
     * Takes the game-side name and returns without any callback when the name is unknown or its
     * details have not been fetched yet, for example before the connection is up or after a failed
     * detail query.
     */
    public void launchPurchaseFlow(String productId) {

        ProductInfo productInfo = findProductInfo(productId);
        if (productInfo == null)
            return;

        ProductDetails productDetails = this.productDetails.get(productInfo.productId);
        if (productDetails == null)
            return;

        BillingFlowParams.ProductDetailsParams productDetailsParams;
        // Subscriptions need an offer token, so the first offer listed by the store is used;
        // one-time products need none.
        if (productInfo.productType == ProductType.subs) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
            // Falls back to an empty token when the store returns no offers.
            String offerToken = (offerDetails != null) ? offerDetails.get(0).getOfferToken() : "";
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).setOfferToken(offerToken).build();
        } else {
            productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build();
        }

        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(productDetailsParams);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        // The flow must start from an Activity on its UI thread, so nothing is launched when the
        // application has no current activity.
        Activity currentActivity = SmartApplication.getInstance().getActivity();
        if (currentActivity != null)
            currentActivity.runOnUiThread(() -> launchBillingFlow(currentActivity, billingFlowParams));
    }

    /**
     * The returned result only says whether the flow started; the outcome of the purchase arrives
     * later in onPurchasesUpdated.
     */
    private void launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {

        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);

        // ITEM_ALREADY_OWNED re-queries purchases so the owned item goes through handlePurchase
        // instead of being reported as a failure.
        if (billingResult.getResponseCode() != BillingResponseCode.OK) {
            if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
                queryPurchases();
            else if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchaseFailed("", "");
        }
    }

    /**
     * Splits the catalog by store type, with consumable and non_consumable both queried as "inapp"
     * and subs as "subs", and fires up to two queries that report back to this object. With 3
     * in-app products and 1 subscription, pendingQueries is 2: the first OK response lowers it to
     * 1 and returns, and the second reaches 0 and reports the merged list. An empty catalog sends
     * no query and no callback.
     */
    public void queryProductDetails() {

        List<QueryProductDetailsParams.Product> inappProducts = new ArrayList<>();
        List<QueryProductDetailsParams.Product> subsProducts = new ArrayList<>();

        Iterator<Map.Entry<String, ProductInfo>> it = products.entrySet().iterator();
        while (it.hasNext()) {

            Map.Entry<String, ProductInfo> pair = it.next();

            String productId = pair.getValue().productId;
            ProductType productType = pair.getValue().productType;

            switch (productType) {
                case consumable:
                case non_consumable:
                    inappProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("inapp").build());
                    break;

                case subs:
                    subsProducts.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType("subs").build());
                    break;
            }
        }

        // Clearing first keeps details of products removed from the catalog out of the merged
        // report.
        productDetails.clear();

        // The count is complete before either request goes out, so a fast first response cannot
        // reach zero too early.
        pendingQueries = 0;

        if (inappProducts.size() > 0)
            pendingQueries++;

        if (subsProducts.size() > 0)
            pendingQueries++;

        if (inappProducts.size() > 0) {
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(inappProducts)
                    .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
        }

        if (subsProducts.size() > 0) {
            QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                    .setProductList(subsProducts)
                    .build();
            billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);
        }
    }

    /**
     * Reports each acknowledged purchase of either type to the game as restored, then reports
     * completion once both queries have answered.
     */
    public void restorePurchases() {

        pendingRestores = 2;

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, list) -> onInAppRestoreResponse(billingResult, list));
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (billingResult, list) -> onSubsRestoreResponse(billingResult, list));
    }

    /**
     * Refreshes the subscription snapshot that getExpiryTime reads.
     */
    private void queryStoredSubs() {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (billingResult, list) -> storeActivePurchases(billingResult, list));
    }

    /**
     * Replaces the snapshot without looking at the result code.
     */
    private void storeActivePurchases(BillingResult billingResult, List list) {
        purchases.clear();
        purchases.addAll(list);
    }

    /**
     * Returns the expiry of the game-side product as a yyyyMMddHHmmss number, or 0 when the name
     * is unknown or no acknowledged subscription for it has cached details. It walks forward from
     * the purchase time by the first offer's billing period until it passes now: a monthly plan
     * bought 40 days ago moves one month, is still in the past, moves a second month, and returns
     * two months after purchase. When several purchases match, the last one walked wins.
     */
    public long getExpiryTime(String productId) {

        ProductInfo productInfo = findProductInfo(productId);
        long expiryTime = 0;
        if (productInfo == null)
            return 0;

        Iterator it = purchases.iterator();
        while (it.hasNext()) {

            Purchase purchase = (Purchase) it.next();
            if (!purchase.isAcknowledged())
                continue;

            List purchaseProductList = purchase.getProducts();
            Iterator it2 = purchaseProductList.iterator();
            while (it2.hasNext()) {

                String purchaseProductId = (String) it2.next();
                if (!Objects.equals(productInfo.productId, purchaseProductId))
                    continue;

                ProductDetails productDetails = (ProductDetails) this.productDetails.get(purchaseProductId);
                if (productDetails == null)
                    continue;

                // Calendar uses the default time zone, so the digits are local wall-clock time.
                Date purchaseTime = new Date(purchase.getPurchaseTime());

                Calendar cal = Calendar.getInstance();
                cal.setTime(purchaseTime);

                Date currentDate = new Date();
                while (cal.getTime().before(currentDate)) {
                    List offerDetails = productDetails.getSubscriptionOfferDetails();
                    if (offerDetails == null)
                        continue;

                    String billingPeriod = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offerDetails.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod();

                    switch(billingPeriod) {
                        case "P1W":
                            cal.add(Calendar.HOUR, 168);
                            break;
                        case "P1M":
                            cal.add(Calendar.MONTH, 1);
                            break;
                        case "P3M":
                            cal.add(Calendar.MONTH, 3);
                            break;
                        case "P6M":
                            cal.add(Calendar.MONTH, 6);
                            break;
                        case "P1Y":
                            cal.add(Calendar.YEAR, 1);
                            break;
                    }

                    // Formats the date as fourteen digits and parses them to a long, so larger
                    // values are later times.
                    CharSequence expiryTimeChar = DateFormat.format("yyyyMMddHHmmss", cal.getTime());
                    expiryTime = Long.parseLong(expiryTimeChar.toString());
                }
            }
        }

        return expiryTime;
    }

    /**
     * Sends every current purchase of both types through handlePurchase so that unfinished ones
     * are consumed or acknowledged; skipped while the client is missing or not ready.
     */
    private void queryPurchases() {

        if (billingClient == null || !billingClient.isReady())
            return;

        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("inapp").build(), (billingResult, list) -> onInAppRestoreQueried(billingResult, list));
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType("subs").build(), (billingResult, list) -> onSubsRestoreQueried(billingResult, list));
    }

    /**
     * Hands each in-app purchase to handlePurchase; the result code is not checked.
     */
    private void onInAppRestoreQueried(BillingResult billingResult, List list) {

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            handlePurchase(purchase);
        }
    }

    /**
     * Same as onInAppRestoreQueried, for subscriptions.
     */
    private void onSubsRestoreQueried(BillingResult billingResult, List list) {

        Iterator it = list.iterator();
        while (it.hasNext()) {
            Purchase purchase = (Purchase) it.next();
            handlePurchase(purchase);
        }
    }

    /**
     * Reports only acknowledged purchases as restored; unacknowledged ones are left to the
     * queryPurchases sweep.
     */
    private void onInAppRestoreResponse(BillingResult billingResult, List list) {

        Iterator it = list.iterator();
        while (it.hasNext()) {

            Purchase purchase = (Purchase) it.next();

            if (!purchase.isAcknowledged())
                continue;

            String productJsonString = buildProductJson(purchase);

            if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchaseRestored(productJsonString);
        }

        finishRestoreStep();
    }

    /**
     * Same as onInAppRestoreResponse, for subscriptions.
     */
    private void onSubsRestoreResponse(BillingResult billingResult, List list) {

        Iterator it = list.iterator();
        while (it.hasNext()) {

            Purchase purchase = (Purchase) it.next();

            if (!purchase.isAcknowledged())
                continue;

            String productJsonString = buildProductJson(purchase);

            if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchaseRestored(productJsonString);
        }

        finishRestoreStep();
    }

    /**
     * Runs once per restore query; the second call drops the count to zero and reports completion
     * with success true.
     */
    private void finishRestoreStep() {

        pendingRestores--;

        if (pendingRestores > 0)
            return;

        CommonFunction.onStorePurchaseRestoreCompleted(true, "");
    }

    /**
     * Filters in order: paused, not yet PURCHASED (for example PENDING), already acknowledged, and
     * failing signature verification, with no callback in any of these cases. A purchase is then
     * treated as consumable unless one of its products maps to a non-consumable catalog type; ids
     * missing from the catalog leave it consumable. For example, a purchase of coins_pack typed
     * consumable is consumed, and one typed non_consumable or subs is acknowledged.
     */
    private void handlePurchase(Purchase purchase) {

        if (paused)
            return;

        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
            return;

        if (purchase.isAcknowledged())
            return;

        // SignatureVerifier.verifyPurchase checks the original JSON against its signature; a
        // purchase that fails is dropped.
        if (!SignatureVerifier.verifyPurchase(purchase.getOriginalJson(), purchase.getSignature()))
            return;

        Boolean isConsumable = true;

        List products = purchase.getProducts();
        Iterator it = products.iterator();

        while (it.hasNext()) {

            String product = (String) it.next();

            Iterator it2 = this.products.values().iterator();
            while (it2.hasNext()) {

                ProductInfo productInfo = (ProductInfo) it2.next();

                if (product.equals(productInfo.productId)) {
                    if (productInfo.productType != ProductType.consumable)
                        isConsumable = false;
                    break;
                }
            }
        }

        if (isConsumable)
            consumePurchase(purchase);
        else {
            if (purchase.isAcknowledged() == false)
                acknowledgePurchase(purchase);
        }
    }

    /**
     * The in-flight set stops repeated sweeps from issuing a second consume for a purchase whose
     * first call has not answered yet.
     */
    private void consumePurchase(Purchase purchase) {

        // Cache consumePurchase to prevent consuming same purchase multiple times
        if (consumingPurchases.contains(purchase))
            return;

        consumingPurchases.add(purchase);

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        ConsumeParams consumeParams = builder.setPurchaseToken(purchase.getPurchaseToken()).build();

        // The lambda keeps the Purchase so the response can build the report JSON from it.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> onConsumeResponse(purchase, billingResult, purchaseToken));
    }

    private void onConsumeResponse(Purchase purchase, BillingResult billingResult, String purchaseToken) {

        // Removed before the retry is posted, or the retried consumePurchase would return at the
        // in-flight check.
        consumingPurchases.remove(purchase);

        if (billingResult.getResponseCode() == BillingResponseCode.OK) {

            // Success reports the purchase to the game only now, after the store confirms the
            // consume.
            String productJsonString = buildProductJson(purchase);
            if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchased(productJsonString);
        }
        else {
            // A failed consume is retried every 3 s with no retry limit.
            mainHandler.postDelayed(() -> retryConsume(purchase), 3000); // 3s
        }
    }

    private void retryConsume(Purchase purchase) {
        consumePurchase(purchase);
    }

    /**
     * Deduplicates in-flight acknowledgements just as consumePurchase does for consumes.
     */
    private void acknowledgePurchase(Purchase purchase) {

        // Cache acknowledgePurchase to prevent acknowledging same purchase multiple times
        if (acknowledgingPurchases.contains(purchase))
            return;

        acknowledgingPurchases.add(purchase);

        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        AcknowledgePurchaseParams acknowledgeParams = builder.setPurchaseToken(purchase.getPurchaseToken()).build();

        billingClient.acknowledgePurchase(acknowledgeParams, billingResult -> onAcknowledgeResponse(purchase, billingResult));
    }

    /**
     * On failure the purchase leaves the in-flight set and a retry is posted every 3 s, as with
     * consumes.
     */
    private void onAcknowledgeResponse(Purchase purchase, BillingResult billingResult) {

        acknowledgingPurchases.remove(purchase);

        if (billingResult.getResponseCode() == BillingResponseCode.OK) {

            // Refreshes the subscription snapshot so getExpiryTime can see the newly acknowledged
            // purchase.
            queryStoredSubs();

            String productJsonString = buildProductJson(purchase);
            if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchased(productJsonString);
        }
        else
            mainHandler.postDelayed(() -> retryAcknowledge(purchase), 3000); // 3s
    }

    private void retryAcknowledge(Purchase purchase) {
        acknowledgePurchase(purchase);
    }

    /**
     * Posts the attempt with the current delay before doubling it, so the first reconnect waits 1
     * s.
     */
    private void scheduleReconnect() {
        mainHandler.postDelayed(() -> connectBillingClient(), retryDelay);
        // Successive delays are 1, 2, 4 and so on up to 512 s, then 900 s from the eleventh
        // reconnect onward.
        retryDelay = Math.min(retryDelay * 2, 900000); // 15m
    }

    /**
     * Restarts the same client instance; the result returns to onBillingSetupFinished.
     */
    private void connectBillingClient() {
        billingClient.startConnection(this);
    }

    /**
     * On success it starts three independent async jobs: fetching details, taking a subscription
     * snapshot and sweeping purchases. On failure it marks the client disconnected and schedules
     * another attempt.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {

        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            connected = true;
            queryProductDetails();
            queryStoredSubs();
            queryPurchases();
        } else {
            connected = false;
            scheduleReconnect();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Marks the client disconnected and schedules a reconnect.
        connected = false;
        scheduleReconnect();
    }

    /**
     * OK responses merge their details into the cache, and the last outstanding one builds the
     * report from the whole cache, matching each store id back to the catalog to get its game name
     * and type; details with no catalog entry are dropped. Any other code reports a failure with
     * the message "<code> <debugMessage>".
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> list) {

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                pendingQueries--;

                Iterator<ProductDetails> it = list.iterator();
                while (it.hasNext()) {

                    ProductDetails productDetails = it.next();
                    this.productDetails.put(productDetails.getProductId(), productDetails);
                }

                if (pendingQueries != 0)
                    return;

                List<StoreProduct> storeProductList = new ArrayList<>();

                // Stays empty if serialization throws, so the game then receives an empty string.
                String productJsonString = "";

                it = productDetails.values().iterator();
                while (it.hasNext()) {

                    ProductDetails productDetails = it.next();

                    String productName = "";

                    ProductType productType = ProductType.consumable;

                    Iterator<Map.Entry<String, ProductInfo>> pit = products.entrySet().iterator();
                    while (pit.hasNext()) {
                        Map.Entry<String, ProductInfo> pair = pit.next();

                        ProductInfo productInfo = pair.getValue();

                        String productId = productInfo.productId;
                        if (productDetails.getProductId().equals(productId)) {
                            productName = pair.getKey();
                            productType = productInfo.productType;
                            break;
                        }
                    }

                    if (productName.isEmpty())
                        continue;

                    StoreProduct storeProduct = new StoreProduct();
                    storeProduct.name = productName;
                    storeProduct.id = productDetails.getProductId();
                    storeProduct.type = productType.name();
                    storeProduct.title = productDetails.getTitle();
                    storeProduct.description = productDetails.getDescription();

                    if (productType == ProductType.subs) {

                        List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
                        // Micros become units: 990000 micros is 0.99 and 5000000 is 5.
                        double price = 0.00D;
                        if (offerDetails != null)
                            price = offerDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceAmountMicros() / 1000000D;

                        // Using pattern "0", English symbols and up to 340 fraction digits prints
                        // "0.99" or "5", with a dot, no grouping and no exponent, whatever the
                        // device locale.
                        DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        decimalFormat.setMaximumFractionDigits(340);

                        storeProduct.price = decimalFormat.format(price);
                        storeProduct.currencyCode = (offerDetails != null) ? offerDetails.get(0).getPricingPhases().getPricingPhaseList().get(0).getPriceCurrencyCode() : "";
                    }
                    else {

                        ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                        double price = 0.00D;
                        if (oneTimePurchaseOfferDetails != null)
                            price = oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000D;

                        DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                        decimalFormat.setMaximumFractionDigits(340);

                        storeProduct.price = decimalFormat.format(price);
                        storeProduct.currencyCode = (oneTimePurchaseOfferDetails != null) ? oneTimePurchaseOfferDetails.getPriceCurrencyCode() : "";
                    }

                    // Refresh records carry no purchase data: expiry 0, empty transaction id and
                    // receipt, and no cipheredReceipt.
                    storeProduct.expiryTimestamp = 0L;
                    storeProduct.transactionId = "";
                    storeProduct.receipt = "";

                    storeProductList.add(storeProduct);
                }

                try {
                    productJsonString = new Gson().toJson(storeProductList);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (CommonFunction.getInstance().getStorePurchaseCallback())
                    CommonFunction.onStoreProductsRefreshed(productJsonString);

                return;
        }

        if (CommonFunction.getInstance().getStorePurchaseCallback())
            CommonFunction.onStoreProductsRefreshFailed(responseCode + " " + debugMessage);
    }

    /**
     * Code 0 is OK and code 1 is user cancellation. The completed callback fires after the loop
     * even if handlePurchase skipped every purchase; the per-product purchased report comes later
     * from the consume or acknowledge response.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        if (responseCode == 0 && list != null) {

            Iterator it = list.iterator();
            while (it.hasNext()) {
                Purchase purchase = (Purchase) it.next();
                handlePurchase(purchase);
            }

            if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchaseCompleted();
        }
        else if (billingResult.getResponseCode() == 1) {
            if (CommonFunction.getInstance().getStorePurchaseCallback()) {
                String productJsonString = "productJson";
                CommonFunction.onStorePurchaseCanceled(productJsonString);
            }
        }
        else {
            String productJsonString = "productJson";
            if (CommonFunction.getInstance().getStorePurchaseCallback())
                CommonFunction.onStorePurchaseFailed(productJsonString, responseCode + " " + debugMessage);
        }
    }

    /**
     * Builds a JSON array with one StoreProduct per product in the purchase, adding price, expiry
     * and receipt data; products without cached details or without a catalog entry are skipped, so
     * the result can be "[]", or "" if serialization throws.
     */
    private String buildProductJson(Purchase purchase) {

        List<StoreProduct> storeProductList = new ArrayList<>();

        List products = purchase.getProducts();
        Iterator it = products.iterator();

        while (it.hasNext()) {

            String product = (String) it.next();

            ProductDetails productDetails = (ProductDetails) this.productDetails.get(product);
            if (productDetails == null)
                continue;

            ProductType productType = ProductType.consumable;

            String productName = "";
            Iterator pit = this.products.entrySet().iterator();
            while (pit.hasNext()) {
                Map.Entry pair = (Map.Entry) pit.next();

                ProductInfo productInfo = (ProductInfo) pair.getValue();

                String productId = productInfo.productId;
                if (product.equals(productId)) {
                    productName = (String) pair.getKey();
                    productType = productInfo.productType;
                    break;
                }
            }
            if (productName.isEmpty())
                continue;

            StoreProduct storeProduct = new StoreProduct();
            storeProduct.name = productName;
            storeProduct.id = productDetails.getProductId();
            storeProduct.type = productType.name();
            storeProduct.title = productDetails.getTitle();
            storeProduct.description = productDetails.getDescription();

            if (productType == ProductType.subs) {

                List offerDetails = productDetails.getSubscriptionOfferDetails();
                double price = 0.00D;
                if (offerDetails != null)
                    price = (double) ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offerDetails.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceAmountMicros() / 1000000D;

                DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                decimalFormat.setMaximumFractionDigits(340);

                storeProduct.price = decimalFormat.format(price);
                storeProduct.currencyCode = (offerDetails != null) ? ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offerDetails.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getPriceCurrencyCode() : "";
            }
            else {

                ProductDetails.OneTimePurchaseOfferDetails oneTimePurchaseOfferDetails = productDetails.getOneTimePurchaseOfferDetails();

                double price = 0.00D;
                if (oneTimePurchaseOfferDetails != null)
                    price = (double) oneTimePurchaseOfferDetails.getPriceAmountMicros() / 1000000D;

                DecimalFormat decimalFormat = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
                decimalFormat.setMaximumFractionDigits(340);

                storeProduct.price = decimalFormat.format(price);
                storeProduct.currencyCode = (oneTimePurchaseOfferDetails != null) ? oneTimePurchaseOfferDetails.getPriceCurrencyCode() : "";
            }

            // Subscriptions get a computed expiry, non-consumables get a fixed far-future value in
            // the same fourteen-digit format, and consumables keep 0.
            long expiryTimestamp = 0;
            if (productType == ProductType.subs) {

                // Uses the same forward walk by billing period as getExpiryTime.
                Date purchaseTime = new Date(purchase.getPurchaseTime());
                Calendar cal = Calendar.getInstance();
                cal.setTime(purchaseTime);

                Date currentDate = new Date();

                while (cal.getTime().before(currentDate)) {

                    List offerDetails = productDetails.getSubscriptionOfferDetails();
                    if (offerDetails == null)
                        continue;

                    String billingPeriod = ((ProductDetails.PricingPhase) ((ProductDetails.SubscriptionOfferDetails) offerDetails.get(0)).getPricingPhases().getPricingPhaseList().get(0)).getBillingPeriod();

                    switch(billingPeriod) {
                        case "P1W":
                            cal.add(Calendar.HOUR, 168);
                            break;
                        case "P1M":
                            cal.add(Calendar.MONTH, 1);
                            break;
                        case "P3M":
                            cal.add(Calendar.MONTH, 3);
                            break;
                        case "P6M":
                            cal.add(Calendar.MONTH, 6);
                            break;
                        case "P1Y":
                            cal.add(Calendar.YEAR, 1);
                            break;
                    }

                    CharSequence expiryTimeChar = DateFormat.format("yyyyMMddHHmmss", cal.getTime());

                    expiryTimestamp = Long.parseLong(expiryTimeChar.toString());
                }
            }
            else if (productType == ProductType.non_consumable)
                expiryTimestamp = 20991231235959L;

            storeProduct.expiryTimestamp = expiryTimestamp;

            // The order id, the signature and the original purchase JSON let the game check the
            // receipt itself.
            storeProduct.transactionId = purchase.getOrderId();
            storeProduct.cipheredReceipt = purchase.getSignature();
            storeProduct.receipt = purchase.getOriginalJson();

            storeProductList.add(storeProduct);
        }

        String productJsonString = "";
        try {
            productJsonString = new Gson().toJson(storeProductList);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return productJsonString;
    }
}
