/*
 * Exercises PlayGamesService against StandInGamesServer under Robolectric. Each test resets state
 * and starts MainActivity so the service signs in, calls one service method and compares the
 * newest CommonFunction log line, or matches it with a regex where the device name and timestamp
 * vary.
 */
package app.playgames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import com.cyberxgames.akindosaga.Launcher;
import com.cyberxgames.akindosaga.MainActivity;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.StandInGamesServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Each PlayGamesService call, from the started launcher to its CommonFunction line. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesServiceTest {
    @Before
    public void setUp() {
        Launcher.freshInstall();
    }

    private MainActivity start() {
        // setup runs the activity through create, start and resume, so the service is initialized
        // and resumed before the test calls it.
        return Launcher.start().get();
    }

    private static String lastLog() {
        final List<String> logs = Launcher.logs();
        return logs.get(logs.size() - 1);
    }

    @Test
    public void signedInAtStartWithThePlayersId() {
        start();

        assertTrue(PlayGamesService.getInstance().isSignedIn());
        assertEquals(StandInGamesServer.PLAYER_ID, PlayGamesService.getInstance().getPlayerId2());
    }

    @Test
    public void aFailedPlayerFetchLeavesTheIdEmpty() {
        StandInGamesServer.setReachable(false);
        start();

        // Sign-in and the player fetch are separate: an unreachable server still leaves the player
        // signed in, with an empty id.
        assertTrue(PlayGamesService.getInstance().isSignedIn());
        assertEquals("", PlayGamesService.getInstance().getPlayerId2());
    }

    @Test
    public void signInReachesPlayGamesWhenSignedOut() {
        StandInGamesServer.setSignedIn(false);
        start();
        final PlayGamesService service = PlayGamesService.getInstance();
        assertFalse(service.isSignedIn());
        assertEquals("", service.getPlayerId2());

        service.signIn();

        // The assertion reads the server's recorded sign-in, not the service's own state.
        assertTrue(StandInGamesServer.isSignedIn());
    }

    @Test
    public void submitScoreReportsNewBestsOnlyForAHigherScore() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();

        service.submitScore("total_assets", 500);
        // The first score beats every empty best, so all three flags are true; 300 after 500 beats
        // none.
        assertEquals("onGamePlayScoreSubmitted(total_assets, 500, true, true, true)", lastLog());

        service.submitScore("total_assets", 300);
        assertEquals("onGamePlayScoreSubmitted(total_assets, 300, false, false, false)", lastLog());
    }

    @Test
    public void loadRankGivesThePlayersRank() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();
        service.submitScore("total_assets", 500);

        service.loadRank("total_assets");

        // With one submitted score the player ranks first.
        assertEquals("onGamePlayRankRetrieved(total_assets, 1)", lastLog());
    }

    @Test
    public void loadScoresGivesTheTopScore() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();
        service.submitScore("total_assets", 500);
        service.submitScore("total_assets", 800);

        // The callback echoes collection 0 and time span 2 and reports 800, the higher of the two
        // submitted scores.
        service.loadScores("total_assets", 0, 2, true, 1);

        assertEquals("onGamePlayScoreRetrieved(total_assets, 0, 2, 800)", lastLog());
    }

    @Test
    public void leaderboardErrorsReachTheirOwnCallbacks() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();

        service.loadRank("richest_rival");
        // An unconfigured name fails with code 0 and the message shown, and the failure callback
        // keeps the game's name.
        assertEquals("onGamePlayRankRetrieveFailed(richest_rival, 0, Leaderboard not found.)", lastLog());

        service.loadRank("total_assets");
        // A configured leaderboard with no scores fails differently, with No scores.
        assertEquals("onGamePlayRankRetrieveFailed(total_assets, 0, No scores.)", lastLog());

        service.loadScores("richest_rival", 0, 2, true, 1);
        // Score failures echo the collection and time span before code 0 and the message.
        assertEquals("onGamePlayScoreRetrieveFailed(richest_rival, 0, 2, 0, Null.)", lastLog());

        service.loadScores("total_assets", 1, 0, true, 1);
        assertEquals("onGamePlayScoreRetrieveFailed(total_assets, 1, 0, 0, No scores.)", lastLog());
    }

    @Test
    public void updateAchievementSendsWholeStepsOrUnlocks() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();

        service.updateAchievement("master_merchant", 42.9);
        // The percentage is truncated to whole steps, so 42.9 sends 42.
        assertEquals("onGamePlayProgressSubmitted(master_merchant, 42)", lastLog());

        service.updateAchievement("first_sale", 100);
        // 100 unlocks the achievement instead of sending steps.
        assertEquals("onGamePlayProgressCompleted(first_sale)", lastLog());

        final int lines = Launcher.logs().size();
        service.updateAchievement("master_merchant", 0.9);
        service.updateAchievement("unknown_feat", 50);
        // 0.9 truncates to 0 steps and an unconfigured id is dropped; neither logs anything.
        assertEquals(lines, Launcher.logs().size());
    }

    @Test
    public void screensStartForResult() {
        final ShadowActivity activity = shadowOf(start());
        final PlayGamesService service = PlayGamesService.getInstance();

        service.showAchievements();
        ShadowActivity.IntentForResult started = activity.getNextStartedActivityForResult();
        // The achievements screen opens with request code 9003 and both leaderboard screens with
        // 9004.
        assertEquals(9003, started.requestCode);
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, started.intent.getAction());

        service.showLeaderboard("total_assets");
        started = activity.getNextStartedActivityForResult();
        assertEquals(9004, started.requestCode);
        // The game's name total_assets is mapped to the Play leaderboard id
        // leaderboard_total_assets.
        assertEquals("leaderboard_total_assets", started.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        service.showAllLeaderboards();
        started = activity.getNextStartedActivityForResult();
        assertEquals(9004, started.requestCode);
        assertEquals(LeaderboardsClient.ACTION_SHOW_ALL_LEADERBOARDS, started.intent.getAction());
    }

    @Test
    public void saveSnapshotReportsTheName() {
        start();

        PlayGamesService.getInstance().saveSnapshot("slot1", "{\"gold\":10}".getBytes(StandardCharsets.UTF_8));

        assertEquals("onGamePlayDataSaved(slot1)", lastLog());
    }

    @Test
    public void loadSnapshotGivesTheSavedBytes() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();
        final long before = System.currentTimeMillis();
        service.saveSnapshot("slot1", "{\"gold\":10}".getBytes(StandardCharsets.UTF_8));

        service.loadSnapshot("slot1");

        // The pattern fixes the name, the data text and length 11, the byte count of {"gold":10},
        // and captures the device name and timestamp.
        final Matcher loaded = Pattern.compile("onGamePlayDataLoaded\\(slot1, (.*), (\\d+), \\{\"gold\":10\\}, 11\\)").matcher(lastLog());
        assertTrue(lastLog(), loaded.matches());
        assertEquals(Build.MODEL, loaded.group(1));
        // The device name is Build.MODEL and the modified time is no earlier than the save.
        assertTrue(Long.parseLong(loaded.group(2)) >= before);

        // The loaded save was closed, so it can be saved again.
        service.saveSnapshot("slot1", "{\"gold\":20}".getBytes(StandardCharsets.UTF_8));
        assertEquals("onGamePlayDataSaved(slot1)", lastLog());
    }

    @Test
    public void loadSnapshotWithNoNameLoadsEverySave() {
        start();
        final PlayGamesService service = PlayGamesService.getInstance();
        service.saveSnapshot("slot1", new byte[] {'a'});
        service.saveSnapshot("slot2", new byte[] {'b', 'c'});
        final int lines = Launcher.logs().size();

        service.loadSnapshot("");

        final List<String> logs = Launcher.logs();
        // An empty name loads every save, one line each, in the order they were saved.
        assertEquals(lines + 2, logs.size());
        assertTrue(logs.get(lines), logs.get(lines).matches("onGamePlayDataLoaded\\(slot1, .*, \\d+, a, 1\\)"));
        assertTrue(logs.get(lines + 1), logs.get(lines + 1).matches("onGamePlayDataLoaded\\(slot2, .*, \\d+, bc, 2\\)"));

        service.saveSnapshot("slot2", new byte[] {'d'});
        // Saving after the load succeeds, so the bulk load also closed each save.
        assertEquals("onGamePlayDataSaved(slot2)", lastLog());
    }
}
