// Stand-in for Google Play Games Services v2: leaderboards of StandInGamesServer, and their
// screens as intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.leaderboard.LeaderboardScoreBuffer;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String ACTION_SHOW_ALL_LEADERBOARDS = "com.google.android.gms.games.SHOW_ALL_LEADERBOARDS";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    public Task<ScoreSubmissionData> submitScoreImmediate(String leaderboardId, long score) {
        return Tasks.forResult(StandInGamesServer.submitScore(leaderboardId, score));
    }

    /** Collections are alike here: the one player is in public and friends alike. */
    public Task<AnnotatedData<LeaderboardScores>> loadPlayerCenteredScores(String leaderboardId, int span, int leaderboardCollection, int maxResults, boolean forceReload) {
        // forceReload is not read, because nothing is cached here; the library skips its local
        // cache when it is true.
        return Tasks.forResult(new AnnotatedData<>(new LeaderboardScores(
            new LeaderboardScoreBuffer(StandInGamesServer.playerCenteredScores(leaderboardId, span, maxResults)))));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId));
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ALL_LEADERBOARDS));
    }

    public static class LeaderboardScores {
        private final LeaderboardScoreBuffer scores;

        public LeaderboardScores(LeaderboardScoreBuffer scores) {
            this.scores = scores;
        }

        public LeaderboardScoreBuffer getScores() {
            return scores;
        }

        public void release() {
            scores.release();
        }
    }
}
