// Stand-in for Google Play Games Services v2: what a commit changes in a saved game's metadata.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String description;

    private SnapshotMetadataChange(String description) {
        this.description = description;
    }

    /** Null when the commit leaves the description as it is. */
    public String getDescription() {
        return description;
    }

    /**
     * This Builder sets only the description; the real one also sets the cover image, played time
     * and progress.
     */
    public static final class Builder {
        private String description;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description);
        }
    }
}
