/*
 * freshInstall must run before start in each test: it clears the singletons that would otherwise
 * carry over between tests, resets both servers' state and loads the catalogue. start then builds
 * MainActivity, and logs returns the CommonFunction lines in order.
 */
package com.cyberxgames.akindosaga;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.StandInStore;
import com.cyberxgames.gameengine.CommonFunction;
import com.google.android.gms.games.StandInGamesServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import app.playgames.BillingManager;
import app.playgames.PlayGamesService;

/**
 * Starts the launcher from the manifest as a fresh install would: new singletons, fresh stand-ins
 * and a store catalogue with the three products that settings.json names and one that it doesn't.
 * Reads back the CommonFunction log lines.
 */
public final class Launcher {
    private Launcher() {
    }

    public static void freshInstall() {
        // Clearing the private static instance fields by name makes the next getInstance build new
        // objects; renaming one of those fields makes this call fail.
        ReflectionHelpers.setStaticField(PlayGamesService.class, "instance", null);
        ReflectionHelpers.setStaticField(BillingManager.class, "instance", null);
        ReflectionHelpers.setStaticField(CommonFunction.class, "instance", null);
        StandInGamesServer.reset();
        StandInStore.reset();
        // Prices are in micros, so 1990000 is 1.99; only merchant_pass has a billing period, P1M,
        // from which the subscription expiry is computed.
        StandInStore.addProduct("gold_pouch", BillingClient.ProductType.INAPP, "Gold pouch", "100 gold", 1990000L, "USD", null);
        StandInStore.addProduct("shop_expansion", BillingClient.ProductType.INAPP, "Shop expansion", "A second counter", 2000000L, "USD", null);
        StandInStore.addProduct("merchant_pass", BillingClient.ProductType.SUBS, "Merchant pass", "Daily bonus", 4990000L, "EUR", "P1M");
        StandInStore.addProduct("retired_bundle", BillingClient.ProductType.INAPP, "Retired", "Not sold", 990000L, "USD", null);
        // Echoes every log line to standard output while the tests run.
        ShadowLog.stream = System.out;
    }

    public static ActivityController<MainActivity> start() {
        // setup takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static List<String> logs() {
        // Only INFO entries with the CommonFunction tag count, and only their message text, in
        // logging order.
        return ShadowLog.getLogsForTag("CommonFunction").stream()
            .filter(item -> item.type == Log.INFO)
            .map(item -> item.msg)
            .collect(Collectors.toList());
    }
}
