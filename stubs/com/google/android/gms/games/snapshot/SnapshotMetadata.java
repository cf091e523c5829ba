// Stand-in for Google Play Games Services v2: what is kept of a saved game beside its bytes.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadata {
    private final String uniqueName;
    private final String description;
    private final String deviceName;
    private final long lastModifiedTimestamp;

    public SnapshotMetadata(String uniqueName, String description, String deviceName, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.deviceName = deviceName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getDescription() {
        return description;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }
}
