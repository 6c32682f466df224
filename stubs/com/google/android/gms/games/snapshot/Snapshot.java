/* Stand-in for Google Play Games' saved game: a named snapshot and its contents. */
package com.google.android.gms.games.snapshot;

public class Snapshot {

    private final String _name;
    private final SnapshotContents _contents;

    public Snapshot(String name, byte[] data) {
        _name = name;
        _contents = new SnapshotContents(data);
    }

    public String getName() {
        return _name;
    }

    public SnapshotContents getSnapshotContents() {
        return _contents;
    }
}
