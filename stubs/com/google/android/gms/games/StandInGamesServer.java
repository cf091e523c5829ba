// Stand-in for the Google Play Games Services back end, kept in memory: one device and one player,
// who is signed in when the app starts. Leaderboards keep the player's best score per time span,
// achievements keep their steps and unlocks, snapshots keep named saves, and a save that is open
// can't be opened again until it is committed or discarded. The clients call into it; tests call
// reset(), setSignedIn() and setReachable().
package com.google.android.gms.games;

import android.os.Build;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.android.gms.games.leaderboard.ScoreSubmissionData;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StandInGamesServer {
    public static final String PLAYER_ID = "stand-in-player";
    /** Steps at which an achievement unlocks. */
    static final int TOTAL_STEPS = 100;

    private static boolean signedIn = true;
    /** False while the network is down: the sign-in state is known but the player can't be fetched. */
    private static boolean reachable = true;
    /** Leaderboard id to the best score and its time, indexed by time span. */
    private static final Map<String, long[][]> bests = new HashMap<>();
    private static final Map<String, Integer> achievementSteps = new HashMap<>();
    private static final Set<String> unlocked = new HashSet<>();
    private static final Map<String, SnapshotMetadata> snapshots = new LinkedHashMap<>();
    private static final Map<String, byte[]> snapshotData = new HashMap<>();
    private static final Set<String> openSnapshots = new HashSet<>();

    private StandInGamesServer() {
    }

    public static void reset() {
        signedIn = true;
        reachable = true;
        bests.clear();
        achievementSteps.clear();
        unlocked.clear();
        snapshots.clear();
        snapshotData.clear();
        openSnapshots.clear();
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static void setSignedIn(boolean value) {
        signedIn = value;
    }

    public static boolean isReachable() {
        return reachable;
    }

    public static void setReachable(boolean value) {
        reachable = value;
    }

    static ScoreSubmissionData submitScore(String leaderboardId, long score) {
        final long now = System.currentTimeMillis();
        final long[][] best = bests.computeIfAbsent(leaderboardId, id -> new long[3][]);
        final boolean[] newBest = new boolean[3];
        for (int span = 0; span < 3; span++) {
            final long[] current = currentBest(best, span, now);
            newBest[span] = current == null || score > current[0];
            if (newBest[span])
                best[span] = new long[] {score, now};
        }
        return new ScoreSubmissionData(newBest);
    }

    /** The one player's entry for the span, or none when the player has no score in it. */
    static List<LeaderboardScore> playerCenteredScores(String leaderboardId, int span, int maxResults) {
        final List<LeaderboardScore> scores = new ArrayList<>();
        final long[][] best = bests.get(leaderboardId);
        final long[] current = (best == null) ? null : currentBest(best, span, System.currentTimeMillis());
        if (current != null && maxResults > 0)
            scores.add(new LeaderboardScore(1, current[0]));
        return scores;
    }

    private static long[] currentBest(long[][] best, int span, long now) {
        final long[] entry = best[span];
        return (entry != null && entry[1] >= periodStart(span, now)) ? entry : null;
    }

    /** Daily scores count from midnight, weekly ones from the first day of the week. */
    private static long periodStart(int span, long now) {
        if (span == LeaderboardVariant.TIME_SPAN_ALL_TIME)
            return Long.MIN_VALUE;
        // Here the day and week boundaries come from the device's default Calendar, so its time
        // zone and first day of week decide them; the real service resets leaderboards on its own
        // clock.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        if (span == LeaderboardVariant.TIME_SPAN_WEEKLY)
            cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal.getTimeInMillis();
    }

    /** Steps never go down; reaching TOTAL_STEPS unlocks. Answers whether it is unlocked. */
    static boolean setSteps(String achievementId, int steps) {
        // In this stub every achievement shares a TOTAL_STEPS of 100; the real service keeps a
        // total for each incremental achievement, set when it is defined.
        if (achievementSteps.merge(achievementId, steps, Math::max) >= TOTAL_STEPS)
            unlocked.add(achievementId);
        return unlocked.contains(achievementId);
    }

    static void unlock(String achievementId) {
        achievementSteps.put(achievementId, TOTAL_STEPS);
        unlocked.add(achievementId);
    }

    /** Fails when the snapshot is already open, or missing and may not be created. */
    static Snapshot openSnapshot(String name, boolean createIfNotFound) throws IOException {
        if (openSnapshots.contains(name))
            throw new IOException("Snapshot is already open.");
        if (!snapshots.containsKey(name)) {
            if (!createIfNotFound)
                throw new IOException("Snapshot not found.");
            snapshots.put(name, new SnapshotMetadata(name, "", Build.MODEL, System.currentTimeMillis()));
            snapshotData.put(name, new byte[0]);
        }
        openSnapshots.add(name);
        return new Snapshot(snapshots.get(name), new SnapshotContents(snapshotData.get(name).clone()));
    }

    static void closeSnapshot(Snapshot snapshot) {
        openSnapshots.remove(snapshot.getMetadata().getUniqueName());
    }

    static SnapshotMetadata commitSnapshot(Snapshot snapshot, SnapshotMetadataChange change) throws IOException {
        final SnapshotMetadata old = snapshot.getMetadata();
        final String description = (change.getDescription() != null) ? change.getDescription() : old.getDescription();
        final SnapshotMetadata metadata = new SnapshotMetadata(old.getUniqueName(), description, Build.MODEL, System.currentTimeMillis());
        snapshotData.put(old.getUniqueName(), snapshot.getSnapshotContents().readFully());
        snapshots.put(old.getUniqueName(), metadata);
        return metadata;
    }

    static List<SnapshotMetadata> listSnapshots() {
        return new ArrayList<>(snapshots.values());
    }
}
