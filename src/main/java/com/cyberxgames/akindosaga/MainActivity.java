/*
 * Starts the game's Java side: it reads the settings asset once, switches on both callback
 * channels and hands the same settings text to Play Games and billing. It then keeps both services
 * in step with the activity's resume and pause.
 */
package com.cyberxgames.akindosaga;

import android.app.Activity;
import android.os.Bundle;

import com.cyberxgames.gameengine.CommonFunction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.playgames.BillingManager;
import app.playgames.PlayGamesService;

/**
 * The launcher. It turns the game's callbacks on and starts Play Games and billing with the
 * settings shipped in the app's assets, then forwards resume and pause to both.
 */
public class MainActivity extends Activity {
    static final String SETTINGS_FILE = "settings.json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final String settings = readSettings();
        // The listening flags are set before either service starts, so results reported during
        // start-up, such as the first product refresh, reach CommonFunction.
        CommonFunction.getInstance().setGamePlayCallback(true);
        CommonFunction.getInstance().setStorePurchaseCallback(true);
        PlayGamesService.getInstance().initialize(settings);
        BillingManager.getInstance().initialize(settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BillingManager.getInstance().resume();
        PlayGamesService.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        BillingManager.getInstance().pause();
        PlayGamesService.getInstance().onPause();
        super.onPause();
    }

    private String readSettings() {
        // A missing or unreadable asset becomes an IllegalStateException, so onCreate fails rather
        // than starting the services without settings.
        try (InputStream in = getAssets().open(SETTINGS_FILE)) {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            final byte[] buffer = new byte[4096];
            for (int count; (count = in.read(buffer)) > 0; )
                out.write(buffer, 0, count);
            return out.toString("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
        }
    }
}
