/* Stand-in for Google Play Games' saved games client: each player's snapshots are kept in memory, in this process. */
package com.google.android.gms.games;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {

    private static final Map<GoogleSignInAccount, Map<String, byte[]>> _savedByPlayer = new HashMap<>();

    private final Map<String, byte[]> _saved;

    SnapshotsClient(GoogleSignInAccount account) {
        _saved = _savedByPlayer.computeIfAbsent(account, player -> new HashMap<>());
    }

    public static class DataOrConflict<T> {
        private final T _data;

        DataOrConflict(T data) {
            _data = data;
        }

        public T getData() {
            return _data;
        }
    }

    /**
     * Completes at once and never reports a conflict, unlike Play Games, whose open can resolve a
     * conflict.
     */
    public Task<DataOrConflict<Snapshot>> open(String fileName, boolean createIfNotFound) {
        byte[] data = _saved.get(fileName);
        if (data == null && !createIfNotFound) {
            return Tasks.forException(new FileNotFoundException(fileName));
        }
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(fileName, data == null ? new byte[0] : data)));
    }

    /**
     * The metadata change is ignored here.
     */
    public Task<Void> commitAndClose(Snapshot snapshot, SnapshotMetadataChange metadataChange) {
        _saved.put(snapshot.getName(), snapshot.getSnapshotContents().getBytes());
        return Tasks.forResult(null);
    }
}
