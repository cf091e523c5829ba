/*
 * Drives BillingManager end to end on Robolectric. Each test resets the singletons and the
 * StandInStore catalogue, may seed owned purchases or set store responses, starts MainActivity,
 * and then asserts on the CommonFunction log lines, parsing the JSON they carry where needed. The
 * reconnection tests advance the main looper's clock to check the retry delays.
 */
package app.playgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.StandInStore;
import com.cyberxgames.akindosaga.Launcher;
import com.cyberxgames.akindosaga.MainActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Each BillingManager call, from the started launcher to its CommonFunction line. */
@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    /**
     * One day in milliseconds; seeded purchases are dated a day back so they fall inside a current
     * one-month period.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void setUp() {
        Launcher.freshInstall();
    }

    private static String lastLog() {
        final List<String> logs = Launcher.logs();
        // Throws if nothing has been logged yet, so call it only after Launcher.start.
        return logs.get(logs.size() - 1);
    }

    /** The JSON array that a callback's log line carries. */
    private static JsonArray products(String line, String callback) {
        assertTrue(line, line.startsWith(callback + "("));
        // Strips the callback name with its opening parenthesis and the final closing one, leaving
        // the JSON array text that Gson parses.
        return new Gson().fromJson(line.substring(callback.length() + 1, line.length() - 1), JsonArray.class);
    }

    private static JsonObject single(String line, String callback) {
        final JsonArray products = products(line, callback);
        assertEquals(1, products.size());
        return products.get(0).getAsJsonObject();
    }

    /** One month after purchaseTime, as yyyyMMddHHmmss in the local time zone. */
    private static long monthAfter(long purchaseTime) {
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(purchaseTime);
        // Calendar.add clamps to the end of a shorter month, and the pattern packs year through
        // second into one 14-digit long, the form the expiry fields use.
        cal.add(Calendar.MONTH, 1);
        return Long.parseLong(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(cal.getTime()));
    }

    @Test
    public void refreshListsTheConfiguredProducts() {
        Launcher.start();

        // retired_bundle is in the store catalogue but is not configured, so the list holds only
        // three entries.
        final JsonArray products = products(lastLog(), "onStoreProductsRefreshed");
        assertEquals(3, products.size());
        for (int i = 0; i < products.size(); i++) {
            final JsonObject product = products.get(i).getAsJsonObject();
            final String name = product.get("name").getAsString();
            assertEquals(name, product.get("id").getAsString());
            switch (name) {
                // type is the game's category, not the store's: gold_pouch and shop_expansion are
                // both INAPP in the catalogue yet come back as consumable and non_consumable.
                case "gold_pouch":
                    assertEquals("consumable", product.get("type").getAsString());
                    assertEquals("Gold pouch", product.get("title").getAsString());
                    assertEquals("100 gold", product.get("description").getAsString());
                    // Prices come from micros: 1990000 gives 1.99 and 2000000 gives 2, with no
                    // trailing zeros.
                    assertEquals("1.99", product.get("price").getAsString());
                    assertEquals("USD", product.get("currencyCode").getAsString());
                    break;
                case "shop_expansion":
                    assertEquals("non_consumable", product.get("type").getAsString());
                    assertEquals("2", product.get("price").getAsString());
                    break;
                case "merchant_pass":
                    assertEquals("subs", product.get("type").getAsString());
                    assertEquals("4.99", product.get("price").getAsString());
                    assertEquals("EUR", product.get("currencyCode").getAsString());
                    break;
                default:
                    throw new AssertionError("Not configured: " + name);
            }
        }
    }

    @Test
    public void failedDetailsQueryReportsCodeAndMessage() {
        StandInStore.setProductDetailsResponse(BillingResponseCode.ERROR, "Store unavailable");
        Launcher.start();

        // BillingResponseCode.ERROR is 6; the failure text is the response code, a space and the
        // debug message.
        assertEquals("onStoreProductsRefreshFailed(6 Store unavailable)", lastLog());
    }

    @Test
    public void unpaidPurchaseFlowIsCanceled() {
        Launcher.start();
        final BillingManager billing = BillingManager.getInstance();

        billing.launchPurchaseFlow("gold_pouch");
        // With no purchase-flow response set, the flow ends as canceled for both a product and a
        // subscription and leaves nothing owned.
        assertEquals("onStorePurchaseCanceled(productJson)", lastLog());

        billing.launchPurchaseFlow("merchant_pass");
        assertEquals("onStorePurchaseCanceled(productJson)", lastLog());
        assertTrue(StandInStore.getPurchases().isEmpty());
    }

    @Test
    public void purchaseFlowFailuresStartNothingOrReportTheError() {
        StandInStore.addPurchase("shop_expansion", System.currentTimeMillis() - DAY, true);
        Launcher.start();
        final BillingManager billing = BillingManager.getInstance();
        final int lines = Launcher.logs().size();

        billing.launchPurchaseFlow("diamond_chest");
        billing.launchPurchaseFlow("shop_expansion");
        // An unconfigured product id and an already-owned non-consumable both stop before any
        // callback, so the log does not grow.
        assertEquals(lines, Launcher.logs().size());

        StandInStore.setPurchaseFlowResponse(BillingResponseCode.ERROR, "Payment declined");
        billing.launchPurchaseFlow("gold_pouch");
        // A failed flow reports the same code-and-message text as a failed details query.
        assertEquals("onStorePurchaseFailed(productJson, 6 Payment declined)", lastLog());
    }

    @Test
    public void unverifiedPurchaseCompletesButIsNeitherConsumedNorAcknowledged() {
        Launcher.start();
        final BillingManager billing = BillingManager.getInstance();

        StandInStore.setPurchaseFlowResponse(BillingResponseCode.OK, "");
        billing.launchPurchaseFlow("gold_pouch");
        assertEquals("onStorePurchaseCompleted()", lastLog());
        StandInStore.setPurchaseFlowResponse(BillingResponseCode.OK, "");
        billing.launchPurchaseFlow("shop_expansion");
        assertEquals("onStorePurchaseCompleted()", lastLog());

        // Both purchases fail verification, so neither is consumed, acknowledged or reported
        // through onStorePurchased even though the flow completed; that is why the consumable is
        // still owned and two purchases remain.
        final List<Purchase> owned = StandInStore.getPurchases();
        assertEquals(2, owned.size());
        assertFalse(owned.get(0).isAcknowledged());
        assertFalse(owned.get(1).isAcknowledged());
        assertTrue(Launcher.logs().stream().noneMatch(line -> line.startsWith("onStorePurchased(")));
    }

    @Test
    public void restoreReportsEachAcknowledgedPurchase() {
        final long purchaseTime = System.currentTimeMillis() - DAY;
        final Purchase consumable = StandInStore.addPurchase("gold_pouch", purchaseTime, true);
        StandInStore.addPurchase("shop_expansion", purchaseTime, true);
        StandInStore.addPurchase("merchant_pass", purchaseTime, true);
        StandInStore.addPurchase("retired_bundle", purchaseTime, false);
        Launcher.start();
        final int lines = Launcher.logs().size();

        BillingManager.getInstance().restorePurchases();

        final List<String> logs = Launcher.logs();
        // Three restored lines and one completion line: retired_bundle, unacknowledged and not
        // configured, yields nothing, and the lines follow the order in which the purchases were
        // added.
        assertEquals(lines + 4, logs.size());
        final JsonObject gold = single(logs.get(lines), "onStorePurchaseRestored");
        assertEquals(consumable.getOrderId(), gold.get("transactionId").getAsString());
        assertEquals(consumable.getOriginalJson(), gold.get("receipt").getAsString());
        // expiryTimestamp is 0 for a consumable, the fixed 20991231235959 for a non-consumable,
        // and one month after purchase for the P1M subscription; the completion line then carries
        // true and an empty message.
        assertEquals(0, gold.get("expiryTimestamp").getAsLong());
        assertEquals(20991231235959L, single(logs.get(lines + 1), "onStorePurchaseRestored").get("expiryTimestamp").getAsLong());
        assertEquals(monthAfter(purchaseTime), single(logs.get(lines + 2), "onStorePurchaseRestored").get("expiryTimestamp").getAsLong());
        assertEquals("onStorePurchaseRestoreCompleted(true, )", logs.get(lines + 3));
    }

    @Test
    public void expiryTimeIsTheEndOfTheCurrentPeriod() {
        final long purchaseTime = System.currentTimeMillis() - DAY;
        StandInStore.addPurchase("merchant_pass", purchaseTime, true);
        Launcher.start();
        final BillingManager billing = BillingManager.getInstance();

        assertEquals(monthAfter(purchaseTime), billing.getExpiryTime("merchant_pass"));
        // An unknown product and a configured but unowned one both give 0.
        assertEquals(0, billing.getExpiryTime("diamond_chest"));
        assertEquals(0, billing.getExpiryTime("shop_expansion"));
    }

    @Test
    public void reconnectsAfterDisconnectOnceTheDelayHasPassed() {
        final ActivityController<MainActivity> app = Launcher.start();
        // The pause and resume cycle must not add a refresh; only the start and the reconnect
        // produce the two lines counted below.
        app.pause().resume();
        final BillingManager billing = BillingManager.getInstance();

        StandInStore.disconnect();
        assertFalse(billing.isConnected());

        // The first reconnect is scheduled one second after the disconnect, and a successful
        // connection refreshes the products again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(billing.isConnected());
        assertEquals(2, Launcher.logs().stream().filter(line -> line.startsWith("onStoreProductsRefreshed(")).count());
    }

    @Test
    public void failedReconnectWaitsTwiceAsLong() {
        Launcher.start();
        final BillingManager billing = BillingManager.getInstance();
        StandInStore.setConnectionResponse(BillingResponseCode.ERROR);
        StandInStore.disconnect();

        // The first retry at one second fails, so the next one waits 2000 ms: after 1999 ms the
        // client is still unconnected, and one more millisecond connects it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(billing.isConnected());
        StandInStore.setConnectionResponse(BillingResponseCode.OK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertFalse(billing.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertTrue(billing.isConnected());
    }
}
