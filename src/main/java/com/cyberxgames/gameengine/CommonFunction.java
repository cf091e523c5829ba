/*
 * Receives every result from the Play Games and billing services as static callbacks and turns
 * each into one INFO log line, the callback's name followed by its arguments in parentheses. The
 * test launcher reads exactly these lines back, so their text is what callers observe. It also
 * holds two listening flags, which MainActivity switches on, and checks whether Google Play
 * services can be used.
 */
package com.cyberxgames.gameengine;

import android.util.Log;

import com.cyberxgames.akindosaga.SmartApplication;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.nio.charset.StandardCharsets;

/**
 * The bridge from the Java services to the game. The game's native side is not part of this
 * build, so each callback writes one log line, tag CommonFunction, with its name and arguments.
 */
public class CommonFunction {
    /**
     * Launcher.logs filters on this tag, so renaming it hides every callback from the tests.
     */
    private static final String TAG = "CommonFunction";
    private static CommonFunction instance = null;

    /**
     * Both flags start false; while one is off, the services send nothing on that channel.
     */
    private boolean gamePlayCallback = false;
    private boolean storePurchaseCallback = false;

    /**
     * Created lazily on the first call; synchronized so that concurrent first calls still share
     * one instance.
     */
    public static synchronized CommonFunction getInstance() {
        if (instance == null)
            instance = new CommonFunction();
        return instance;
    }

    public boolean isGoogleApiAvailable() {
        // Uses the Application as its Context, so it needs SmartApplication.onCreate to have run;
        // any status other than SUCCESS, including one asking for an update, counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(SmartApplication.getInstance())
            == ConnectionResult.SUCCESS;
    }

    /** Whether the game listens to the Play Games callbacks. */
    public boolean getGamePlayCallback() {
        return gamePlayCallback;
    }

    public void setGamePlayCallback(boolean listening) {
        gamePlayCallback = listening;
    }

    /** Whether the game listens to the store callbacks. */
    public boolean getStorePurchaseCallback() {
        return storePurchaseCallback;
    }

    public void setStorePurchaseCallback(boolean listening) {
        storePurchaseCallback = listening;
    }

    /**
     * The three flags say whether the score beat the player's all-time, weekly and daily bests, in
     * that order.
     */
    public static void onGamePlayScoreSubmitted(String leaderboardId, long score, boolean newBestAllTime, boolean newBestWeekly, boolean newBestDaily) {
        log("onGamePlayScoreSubmitted", leaderboardId, score, newBestAllTime, newBestWeekly, newBestDaily);
    }

    public static void onGamePlayRankRetrieved(String leaderboardId, long rank) {
        log("onGamePlayRankRetrieved", leaderboardId, rank);
    }

    public static void onGamePlayRankRetrieveFailed(String leaderboardId, int code, String message) {
        log("onGamePlayRankRetrieveFailed", leaderboardId, code, message);
    }

    public static void onGamePlayScoreRetrieved(String leaderboardId, int collection, int time, long score) {
        log("onGamePlayScoreRetrieved", leaderboardId, collection, time, score);
    }

    public static void onGamePlayScoreRetrieveFailed(String leaderboardId, int collection, int time, int code, String message) {
        log("onGamePlayScoreRetrieveFailed", leaderboardId, collection, time, code, message);
    }

    public static void onGamePlayProgressSubmitted(String achievementId, int steps) {
        log("onGamePlayProgressSubmitted", achievementId, steps);
    }

    public static void onGamePlayProgressCompleted(String achievementId) {
        log("onGamePlayProgressCompleted", achievementId);
    }

    public static void onGamePlayDataSaved(String name) {
        log("onGamePlayDataSaved", name);
    }

    public static void onGamePlayDataSaveFailed(String name, int code, String message) {
        log("onGamePlayDataSaveFailed", name, code, message);
    }

    /** data is logged as UTF-8 text. */
    public static void onGamePlayDataLoaded(String name, String deviceName, long lastModifiedTimestamp, byte[] data, int length) {
        // The whole array is decoded as text while length is logged as passed, so a save of
        // {"gold":10} logs that text and 11.
        log("onGamePlayDataLoaded", name, deviceName, lastModifiedTimestamp, new String(data, StandardCharsets.UTF_8), length);
    }

    public static void onGamePlayDataLoadFailed(String name, int code, String message) {
        log("onGamePlayDataLoadFailed", name, code, message);
    }

    public static void onStoreProductsRefreshed(String productsJson) {
        log("onStoreProductsRefreshed", productsJson);
    }

    public static void onStoreProductsRefreshFailed(String message) {
        log("onStoreProductsRefreshFailed", message);
    }

    public static void onStorePurchased(String productsJson) {
        log("onStorePurchased", productsJson);
    }

    public static void onStorePurchaseCompleted() {
        log("onStorePurchaseCompleted");
    }

    public static void onStorePurchaseCanceled(String productJson) {
        log("onStorePurchaseCanceled", productJson);
    }

    public static void onStorePurchaseFailed(String productJson, String message) {
        log("onStorePurchaseFailed", productJson, message);
    }

    public static void onStorePurchaseRestored(String productsJson) {
        log("onStorePurchaseRestored", productsJson);
    }

    /**
     * With an empty message the line ends in a comma and a space, as in
     * onStorePurchaseRestoreCompleted(true, ).
     */
    public static void onStorePurchaseRestoreCompleted(boolean success, String message) {
        log("onStorePurchaseRestoreCompleted", success, message);
    }

    private static void log(String name, Object... arguments) {
        // Arguments go through StringBuilder.append(Object), so null prints as null and numbers
        // and booleans print plainly. For example, onStorePurchaseFailed with productJson and 6
        // Payment declined gives onStorePurchaseFailed(productJson, 6 Payment declined), and no
        // arguments give name().
        final StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < arguments.length; i++)
            line.append((i > 0) ? ", " : "").append(arguments[i]);
        Log.i(TAG, line.append(')').toString());
    }
}
