/*
 * Runs the real launcher activity under Robolectric and checks the high score table, its buttons
 * and the reset dialogs against prefs committed before each start. Each case sets D flags, sign-in
 * and prefs, then calls start(). Rows are read back as cell texts joined by '|', buttons come from
 * the second-last table row, and dialogs are answered through ShadowDialog. Snapshots come from
 * the stub SnapshotsClient, which keeps data in memory per account object.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.quameto.android.solitaire.twoways.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HighScoreTableFragmentTest {

    private final Context _app = RuntimeEnvironment.getApplication();
    private final SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(_app);
    private ActivityController<? extends Activity> _controller;

    @Before
    public void setUp() {
        // D's flags and the stub's signed-in account are static and outlive a test, so each case
        // clears them before setting its own.
        D.klondikeGame = D.spideretteGame = D.spiderGame = D.gladiatorGame = D.pyramidGame = false;
        GoogleSignIn.setLastSignedInAccount(null);
    }

    /** Starts the app from the manifest's launch intent. */
    private Activity start() throws Exception {
        Intent launch = _app.getPackageManager().getLaunchIntentForPackage(_app.getPackageName());
        // Builds whatever activity the manifest launches; setup() drives it through create, start
        // and resume, so the table exists when read.
        _controller = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        return _controller.get();
    }

    /** The table's rows, their cells joined by "|". */
    private static List<String> rows(TableLayout table) {
        List<String> rows = new ArrayList<>();
        // A row with no children joins to an empty string, which is how spacer rows appear as ''
        // in the expected lists.
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            List<String> cells = new ArrayList<>();
            for (int c = 0; c < row.getChildCount(); c++) {
                cells.add(((TextView) row.getChildAt(c)).getText().toString());
            }
            rows.add(String.join("|", cells));
        }
        return rows;
    }

    private static List<String> rows(Activity activity) {
        return rows((TableLayout) activity.findViewById(R.id.tableContent));
    }

    /** The button row's buttons: 0 is global scores, 1 is reset statistics. */
    private static View button(Activity activity, int index) {
        TableLayout table = activity.findViewById(R.id.tableContent);
        // The button row is second-last: the Klondike case ends with '', the button row, then ''.
        return ((ViewGroup) table.getChildAt(table.getChildCount() - 2)).getChildAt(index);
    }

    private static String snapshot(SnapshotsClient snapshots) throws Exception {
        // Opens with createIfNotFound false, so in the stub a snapshot never committed fails the
        // task and getResult throws instead of giving empty bytes.
        byte[] saved = snapshots.open("twowaysScores", false).getResult().getData().getSnapshotContents().readFully();
        return new String(saved, StandardCharsets.UTF_8);
    }

    /** Answers the latest dialog and lets the main looper run what it started. */
    private static void answer(int whichButton) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(whichButton).performClick();
        // Idling runs every task the click posted to the main looper before the test checks prefs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void resetStatistics(Activity activity) {
        button(activity, 1).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void startOpensTheHighScoreTable() throws Exception {
        Activity activity = start();

        assertTrue(activity.getFragmentManager().findFragmentById(android.R.id.content) instanceof HighScoreTableFragment);
        assertEquals("Game|Score|Options", rows(activity).get(0));
    }

    @Test
    public void klondikeShowsVegasWithDollarAndTimedBeforeUntimed() throws Exception {
        D.klondikeGame = true;
        _prefs.edit().putInt("twowaysHiScoreVegasBy1", -52).putInt("twowaysHiScoreVegasBy1Timed", 100)
                .putInt("twowaysHiScoreStandardBy2", 500).putInt("twowaysPlayed", 4).putInt("twowaysWon", 2)
                .putInt("twowaysmultiWin", 1).commit();

        // Stored played 4 shows as 3, and won 2 of 3 gives 66% rounded down; the Timed Vegas
        // record 100 comes before the untimed -52, Vegas scores carry a $ even when negative,
        // 'By1' reads 'Deal by 1', and a Standard record gets no label. The statistics share the
        // first score row.
        assertEquals(Arrays.asList("Game|Score|Options", "Solitaire",
                "Played: 3, won: 2 (66%), multi wins: 1|$100|Vegas Deal by 1(Timed)",
                "|$-52|Vegas Deal by 1", "|500|Deal by 2", "", "Global scores|Reset statistics||", ""),
                rows(start()));
    }

    @Test
    public void otherGamesShowTheirOwnRecords() throws Exception {
        D.spiderGame = true;
        _prefs.edit().putInt("twowaysHiScoreStandardBy3Timed", 7).commit();
        // For Spider, 'By3' reads as 'Suits: 3'; with no played count stored the statistics show 0
        // games and 0%.
        assertEquals("Played: 0, won: 0 (0%)|7|Suits: 3(Timed)", rows(start()).get(2));

        D.spiderGame = false;
        // With no game flag set, a Standard record has an empty options cell, a Simple one shows
        // 'Simple', and a score of 0 still counts as a record.
        _prefs.edit().putInt("twowaysHiScoreStandardBy1", 40).putInt("twowaysHiScoreSimpleBy1", 0).commit();
        assertEquals(Arrays.asList("Played: 0, won: 0 (0%)|40|", "|0|Simple"), rows(start()).subList(2, 4));
    }

    @Test
    public void emptyTableShowsNoRecordsOrOnlyTheStatistics() throws Exception {
        // With no prefs only the header is built and a toast says there is nothing to show.
        assertEquals(Arrays.asList("Game|Score|Options"), rows(start()));
        assertEquals("No records yet", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        _prefs.edit().putInt("twowaysPlayed", 3).commit();
        // A played count alone brings the game name, the statistics and the buttons but no score
        // rows; stored 3 shows as 2.
        assertEquals(Arrays.asList("Game|Score|Options", "Solitaire", "Played: 2, won: 0 (0%)",
                "Global scores|Reset statistics||", ""), rows(start()));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void globalScoresNeedSignInAndTheFeature() throws Exception {
        _prefs.edit().putInt("twowaysPlayed", 2).commit();
        assertFalse(button(start(), 0).isEnabled());

        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
        Activity activity = start();
        button(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts the stub LeaderboardsClient's intent for a result once the looper has
        // run.
        assertEquals(LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // With the feature off the button is hidden even while signed in; the flag lives on the
        // application's config object, which the next start reads.
        CardGameApplication.getAppConfig().getFeaturesConfig().gPlusEnabled = false;
        assertEquals(View.GONE, button(start(), 0).getVisibility());
    }

    @Test
    public void resetStatisticsClearsTheRecordsOnlyOnYesAndReturns() throws Exception {
        _prefs.edit().putInt("twowaysHiScoreStandardBy1", 300).putInt("twowaysHiScoreSimpleBy2Timed", 200)
                .putInt("twowaysPlayed", 5).putInt("twowaysWon", 3).commit();
        Activity activity = start();
        TableLayout table = activity.findViewById(R.id.tableContent);

        button(activity, 1).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(4, _prefs.getAll().size());

        resetStatistics(activity);
        // Yes removes every pref, empties the table to its header and removes the table fragment,
        // leaving the content empty.
        assertTrue(_prefs.getAll().isEmpty());
        assertEquals(Arrays.asList("Game|Score|Options"), rows(table));
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void resetStatisticsOverwritesTheCloudSnapshot() throws Exception {
        GoogleSignInAccount player = new GoogleSignInAccount();
        GoogleSignIn.setLastSignedInAccount(player);
        SnapshotsClient snapshots = Games.getSnapshotsClient(_app, player);
        Snapshot old = snapshots.open("twowaysScores", true).getResult().getData();
        old.getSnapshotContents().writeBytes("twowaysHiScoreStandardBy1=300\n".getBytes(StandardCharsets.UTF_8));
        snapshots.commitAndClose(old, SnapshotMetadataChange.EMPTY_CHANGE);
        _prefs.edit().putInt("twowaysHiScoreStandardBy1", 300).putInt("twowaysPlayed", 5)
                .putInt("twowaysmultiWin", 2).commit();
        Activity activity = start();

        resetStatistics(activity);

        // Only 'twowaysmultiWin' is written, so when the snapshot was written the record and
        // played count were already gone, and the old line was replaced.
        assertEquals("twowaysmultiWin=2\n", snapshot(snapshots));
        assertNull(activity.getFragmentManager().findFragmentById(android.R.id.content));
    }

    @Test
    public void aShowingResetOrBankDialogComesBackAfterRotation() throws Exception {
        D.klondikeGame = true;
        GoogleSignIn.setLastSignedInAccount(new GoogleSignInAccount());
        _prefs.edit().putInt("twowaysPlayed", 2).putBoolean("twowaysscoringVegas", true)
                .putInt("twowaysHiScoreVegasBy1", 9).commit();
        button(start(), 1).performClick();
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();

        _controller.recreate();

        AlertDialog after = (AlertDialog) ShadowDialog.getLatestDialog();
        // Recreating the activity builds and shows a new dialog with the same question.
        assertNotSame(before, after);
        assertTrue(after.isShowing());
        assertEquals("Clear all records and statistics?", shadowOf(after).getMessage());
        // Still one back stack entry: the recreated launcher sees a saved state and adds no second
        // table.
        assertEquals(1, _controller.get().getFragmentManager().getBackStackEntryCount());

        // Yes shows the bank dialog while the snapshot still loads; rotated, it comes back and works.
        after.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
        _controller.recreate();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(_prefs.contains("twowaysHiScoreVegasBy1"));
    }

    @Test
    public void bankResetRemovesVegasRecordsAndResetsTheBankOfMode0() throws Exception {
        D.klondikeGame = true;
        GoogleSignInAccount player = new GoogleSignInAccount();
        GoogleSignIn.setLastSignedInAccount(player);
        // Current mode 2 is stored, yet the reset works on mode 0's moves and bank, and mode 2
        // stays current.
        _prefs.edit().putBoolean("twowaysscoringVegas", true).putInt("twowaysCurrentMode", 2)
                .putString("twowaysMoves0", "5:0;30:5;").putInt("twowaysHiScoreVegasBy1", -52)
                .putInt("twowaysHiScoreVegasBy3Timed", 80).putInt("twowaysPlayed", 3).commit();
        Activity activity = start();

        resetStatistics(activity);
        assertEquals(-52, _prefs.getInt("twowaysHiScoreVegasBy1", 0));
        answer(DialogInterface.BUTTON_POSITIVE);

        assertFalse(_prefs.contains("twowaysHiScoreVegasBy1") || _prefs.contains("twowaysHiScoreVegasBy3Timed"));
        // Each move's bank becomes its own score: '5:0;30:5;' turns into '5:5;30:30;', and mode
        // 0's bank is stored as 30.
        assertEquals("5:5;30:30;", _prefs.getString("twowaysMoves0", null));
        assertEquals(30, _prefs.getInt("twowaysBank0", 0));
        assertEquals(2, _prefs.getInt("twowaysCurrentMode", 0));
        // The snapshot is written after all records and counts were removed, so it holds zero
        // bytes.
        assertEquals("", snapshot(Games.getSnapshotsClient(_app, player)));
    }

    /** Reset statistics, Yes, then answers the bank dialog. */
    private void resetBank(SharedPreferences.Editor stored, int whichButton) throws Exception {
        stored.putInt("twowaysPlayed", 2).commit();
        resetStatistics(start());
        answer(whichButton);
    }

    @Test
    public void bankResetBranches() throws Exception {
        D.klondikeGame = true;
        resetBank(_prefs.edit().putBoolean("twowaysscoringVegas", true).putString("twowaysMoves0", "100:0;208:100;"),
                DialogInterface.BUTTON_POSITIVE);
        // These moves, '100:0;208:100;', leave the bank at 0, so the bank is not simply the last
        // score.
        assertEquals(0, _prefs.getInt("twowaysBank0", 1));

        resetBank(_prefs.edit().remove("twowaysMoves0"), DialogInterface.BUTTON_POSITIVE);
        // With no moves stored, mode 0's bank is set to -52.
        assertEquals(-52, _prefs.getInt("twowaysBank0", 0));

        resetBank(_prefs.edit().putInt("twowaysHiScoreVegasBy2", 9).putString("twowaysMoves0", "5:0;"),
                DialogInterface.BUTTON_NEGATIVE);
        // No on the bank dialog keeps the Vegas record 9 and the bank of -52 from the call before.
        assertEquals(9, _prefs.getInt("twowaysHiScoreVegasBy2", 0));
        assertEquals(-52, _prefs.getInt("twowaysBank0", 0));

        resetBank(_prefs.edit().putBoolean("twowaysscoringVegas", false), DialogInterface.BUTTON_POSITIVE);
        // With Vegas scoring off, Yes still removes the Vegas record, while mode 0's bank and
        // moves stay as they were.
        assertFalse(_prefs.contains("twowaysHiScoreVegasBy2"));
        assertEquals(-52, _prefs.getInt("twowaysBank0", 0));
        assertEquals("5:0;", _prefs.getString("twowaysMoves0", null));
    }
}
