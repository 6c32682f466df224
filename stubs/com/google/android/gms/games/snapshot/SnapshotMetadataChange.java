/* Stand-in for Google Play Games' saved game metadata change: the app changes no metadata. */
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    public static final SnapshotMetadataChange EMPTY_CHANGE = new SnapshotMetadataChange();
}
