// Stand-in for Google Play Games Services v2: the bytes of an opened saved game.
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {
    private byte[] data;

    public SnapshotContents(byte[] data) {
        this.data = data;
    }

    public byte[] readFully() throws IOException {
        return data.clone();
    }

    /** Replaces the whole contents. */
    public boolean writeBytes(byte[] content) {
        data = content.clone();
        return true;
    }
}
