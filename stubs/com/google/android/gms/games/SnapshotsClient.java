// Stand-in for Google Play Games Services v2: saved games of StandInGamesServer. With one device
// there is never a conflict.
package com.google.android.gms.games;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataBuffer;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public class SnapshotsClient {
    /**
     * In this stub, forceReload is ignored and the listing is always current; the real load serves
     * cached data unless it is true.
     */
    public Task<AnnotatedData<SnapshotMetadataBuffer>> load(boolean forceReload) {
        return Tasks.forResult(new AnnotatedData<>(new SnapshotMetadataBuffer(StandInGamesServer.listSnapshots())));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        try {
            return Tasks.forResult(new DataOrConflict<>(StandInGamesServer.openSnapshot(name, createIfNotFound)));
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        try {
            return Tasks.forResult(StandInGamesServer.commitSnapshot(snapshot, metadataChange));
        } catch (IOException e) {
            return Tasks.forException(e);
        } finally {
            StandInGamesServer.closeSnapshot(snapshot);
        }
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        StandInGamesServer.closeSnapshot(snapshot);
        return Tasks.forResult(null);
    }

    public static class DataOrConflict<T> {
        private final T data;

        public DataOrConflict(T data) {
            this.data = data;
        }

        /**
         * This is always false in this stub, where there is one device; the real DataOrConflict is
         * true when saves of a snapshot conflict.
         */
        public boolean isConflict() {
            return false;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return null;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot snapshot;

        public SnapshotConflict(Snapshot snapshot) {
            this.snapshot = snapshot;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }
    }
}
