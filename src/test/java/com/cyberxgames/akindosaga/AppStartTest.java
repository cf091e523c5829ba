package com.cyberxgames.akindosaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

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
        assertEquals(1, Launcher.logs().stream().filter(line -> line.startsWith("onStoreProductsRefreshed([{")).count());
    }
}
