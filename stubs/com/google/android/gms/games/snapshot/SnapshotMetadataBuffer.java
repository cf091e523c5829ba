// Stand-in for Google Play Games Services v2: a listing of saved games.
package com.google.android.gms.games.snapshot;

import java.util.Iterator;
import java.util.List;

public class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> items;

    public SnapshotMetadataBuffer(List<SnapshotMetadata> items) {
        this.items = items;
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return items.iterator();
    }

    public void release() {
        items.clear();
    }
}
