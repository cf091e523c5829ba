// Stand-in for Google Play Games Services v2: whether a submitted score is a new best, per time
// span.
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
    private final boolean[] newBest;

    /** newBest is indexed by LeaderboardVariant's time spans. */
    public ScoreSubmissionData(boolean[] newBest) {
        this.newBest = newBest.clone();
    }

    public Result getScoreResult(int timeSpan) {
        return new Result(newBest[timeSpan]);
    }

    public static final class Result {
        public final boolean newBest;

        public Result(boolean newBest) {
            this.newBest = newBest;
        }
    }
}
