// Stand-in for Google Play Games Services v2: StandInGamesServer's one player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Answers the fixed PLAYER_ID, checking sign-in before reachability.
 */
public class PlayersClient {
    public Task<Player> getCurrentPlayer() {
        if (!StandInGamesServer.isSignedIn())
            return Tasks.forException(new IllegalStateException("Not signed in."));
        if (!StandInGamesServer.isReachable())
            return Tasks.forException(new IOException("Network error."));
        return Tasks.forResult(new Player(StandInGamesServer.PLAYER_ID));
    }
}
