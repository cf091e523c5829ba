// Stand-in for Google Play Games Services v2: the SDK needs no set-up here.
package com.google.android.gms.games;

import android.content.Context;

public final class PlayGamesSdk {
    private PlayGamesSdk() {
    }

    /**
     * The body is empty in this stub; the real initialize sets up the SDK.
     */
    public static void initialize(Context context) {
    }
}
