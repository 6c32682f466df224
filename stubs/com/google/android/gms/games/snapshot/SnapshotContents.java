/* Stand-in for Google Play Games' saved game contents: the bytes of a snapshot. */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class SnapshotContents {

    private byte[] _data;

    SnapshotContents(byte[] data) {
        _data = data;
    }

    public byte[] readFully() throws IOException {
        return _data.clone();
    }

    public boolean writeBytes(byte[] content) {
        _data = content.clone();
        return true;
    }

    /**
     * The real class has no getBytes method.
     */
    public byte[] getBytes() {
        return _data;
    }
}
