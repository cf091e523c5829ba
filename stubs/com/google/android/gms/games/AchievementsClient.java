// Stand-in for Google Play Games Services v2: achievements of StandInGamesServer, and their screen
// as an intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class AchievementsClient {
    public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent(ACTION_SHOW_ACHIEVEMENTS));
    }

    public Task<Void> unlockImmediate(String id) {
        StandInGamesServer.unlock(id);
        return Tasks.forResult(null);
    }

    /** Answers whether the achievement is unlocked. */
    public Task<Boolean> setStepsImmediate(String id, int numSteps) {
        return Tasks.forResult(StandInGamesServer.setSteps(id, numSteps));
    }
}
