// Stand-in for Google Play Games Services v2: the sign-in state of StandInGamesServer's one player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(StandInGamesServer.isSignedIn()));
    }

    /** The interactive sign-in, which the one player always completes. */
    public Task<AuthenticationResult> signIn() {
        StandInGamesServer.setSignedIn(true);
        return Tasks.forResult(new AuthenticationResult(true));
    }
}
