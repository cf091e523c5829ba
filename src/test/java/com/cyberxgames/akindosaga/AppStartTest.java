/*
 * Checks start-up as a whole: the manifest's Application is SmartApplication and tracks the
 * launcher, both services come up, and the listening flags in CommonFunction gate every callback.
 */
package com.cyberxgames.akindosaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cyberxgames.gameengine.CommonFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.playgames.BillingManager;
import app.playgames.PlayGamesService;

/** The start: the launcher, built from the manifest, under SmartApplication. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Before
    public void setUp() {
        Launcher.freshInstall();
    }

    @Test
    public void launcherStartsBothServices() {
        final MainActivity activity = Launcher.start().get();

        assertTrue(activity.getApplication() instanceof SmartApplication);
        assertSame(activity, SmartApplication.getInstance().getActivity());
        assertTrue(PlayGamesService.getInstance().isSignedIn());
        assertTrue(BillingManager.getInstance().isConnected());
        // There is exactly one refresh at start, and its list is not empty, as the [{ prefix
        // shows.
        assertEquals(1, Launcher.logs().stream().filter(line -> line.startsWith("onStoreProductsRefreshed([{")).count());
    }

    @Test
    public void destroyedLauncherIsNoLongerTheActivity() {
        Launcher.start().pause().stop().destroy();

        // The destroyed launcher was the current activity, so the reference is cleared.
        assertNull(SmartApplication.getInstance().getActivity());
    }

    @Test
    public void gameThatDoesNotListenGetsNoCallbacks() {
        Launcher.start();
        // The flags are switched off after start, so the start-up lines are still logged and only
        // later calls are silenced.
        CommonFunction.getInstance().setGamePlayCallback(false);
        CommonFunction.getInstance().setStorePurchaseCallback(false);
        final int lines = Launcher.logs().size();

        // A score, a rank failure and a canceled purchase would each log a line if the game were
        // listening.
        PlayGamesService.getInstance().submitScore("total_assets", 500);
        PlayGamesService.getInstance().loadRank("richest_rival");
        BillingManager.getInstance().launchPurchaseFlow("gold_pouch");

        assertEquals(lines, Launcher.logs().size());
    }
}
