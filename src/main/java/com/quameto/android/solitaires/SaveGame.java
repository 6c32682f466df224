/*
 * Mirrors the score and statistics prefs to the signed-in player's Play Games snapshot. init picks
 * the client from the last signed-in account and clears the loaded copy; loadFromSnapshotAsyncThen
 * fills _loaded, then runs the callback; writeSnapshot serializes the matching prefs as
 * 'key=value' lines. Call init first, since a freshly made instance has no client and skips all
 * cloud work.
 */
package com.quameto.android.solitaires;

import android.content.Context;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Save games snapshot controller: keeps the score records and statistics in the signed-in
 * player's cloud snapshot.
 */
public class SaveGame {

    private static final String SNAPSHOT_NAME = "twowaysScores";
    private static SaveGame _instance;

    private SnapshotsClient _snapshotsClient; // null when nobody is signed in
    private byte[] _loaded;                   // what the loaded snapshot holds

    static SaveGame getInstance() {
        if (_instance == null) {
            _instance = new SaveGame();
        }
        return _instance;
    }

    /** Connects to the signed-in player's snapshots; without an account there is no cloud copy.
     */
    void init() {
        final Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        _snapshotsClient = account == null ? null : Games.getSnapshotsClient(context, account);
        // Cleared so a later unforced write does not go by data loaded for an earlier account.
        _loaded = null;
    }

    /** Loads the snapshot, then runs then on the main thread; at once when not signed in.
     */
    void loadFromSnapshotAsyncThen(Runnable then) {
        if (_snapshotsClient == null) {
            then.run();
            return;
        }
        _snapshotsClient.open(SNAPSHOT_NAME, true).addOnCompleteListener(task -> {
            try {
                // If the open failed, getResult throws; the error is reported and _loaded keeps
                // its previous value, and then still runs.
                _loaded = task.getResult().getData().getSnapshotContents().readFully();
            } catch (Exception e) {
                AdWhirlUtil.NonFatalError.collectReport(e);
            }
            then.run();
        });
    }

    /** Writes the score records and statistics, as they are when the snapshot opens; force writes
     * over what the loaded snapshot holds.
     */
    void writeSnapshot(boolean force) {
        if (_snapshotsClient == null) return;
        // Unforced, a non-empty loaded cloud copy wins and nothing is written; with nothing
        // loaded, null or zero bytes, the local values are uploaded.
        if (!force && _loaded != null && _loaded.length > 0) return; // the cloud copy stays
        _snapshotsClient.open(SNAPSHOT_NAME, true).addOnSuccessListener(result -> {
            StringBuilder data = new StringBuilder();
            for (Map.Entry<String, ?> entry : CardGameApplication.getAppPrefs().getAll().entrySet()) {
                // matches needs the whole key, so 'twowaysHiScoreVegasBy1', 'twowaysPlayed',
                // 'twowaysWon' and 'twowaysmultiWin' are kept while 'twowaysBank0' and
                // 'twowaysMoves0' are not.
                if (entry.getKey().matches("twoways(HiScore.*|Played|Won|multiWin)")) {
                    data.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
                }
            }
            Snapshot snapshot = result.getData();
            // Replaces the whole contents; with no matching prefs zero bytes are written, as the
            // bank reset test expects.
            snapshot.getSnapshotContents().writeBytes(data.toString().getBytes(StandardCharsets.UTF_8));
            _snapshotsClient.commitAndClose(snapshot, SnapshotMetadataChange.EMPTY_CHANGE);
        });
    }
}
