/*
 * Builds a high-score screen as a table. Stored scores for the current game variant are read from
 * preferences into a vector of {score, label} pairs. Header, title, statistics, score rows and a
 * button row are then appended to a TableLayout. The buttons open the platform leaderboards or ask
 * to clear records. Clearing removes preference keys, may show a second dialog that resets the
 * Vegas bank, rewrites the cloud snapshot and pops the back stack. Both dialog references are kept
 * so onSaveInstanceState can dismiss and flag them and onViewCreated can show them again.
 */
package com.quameto.android.solitaires;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.adwhirl.util.AdWhirlUtil;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.Games;
import com.quameto.android.solitaire.twoways.R;

import java.util.ArrayList;
import java.util.Vector;

public class HighScoreTableFragment extends SolitaireStubFragment {

    /**
     * Request code passed with the leaderboard intent in onButtonGlobalScores.
     */
    static final int RC_UNUSED = 5001;

    /**
     * Filled by getScoresForGame with {displayed score, label} pairs. initTable replaces it on
     * every build and clears it once the rows exist.
     */
    private Vector<String[]> _scoresVector;
    /**
     * These three layout params are taken from the header views in the inflated layout and reused
     * for every row, so the cells line up under the headers.
     */
    private ViewGroup.LayoutParams _col1Layout;
    private ViewGroup.LayoutParams _col2Layout;
    private ViewGroup.LayoutParams _col3Layout;
    private TableLayout _content;
    private CardGameApplication.SolitairePreferences _prefs;
    private Dialog clearDialog; // we keep a reference to the dialog just to dismiss it when the state is saved
    private Dialog bankClearDialog; // we keep a reference to the dialog just to dismiss it when the state is saved
    private SaveGame saveGame; // Save games snapshot controller, used to clear the state of the cloud snapshot

    /**
     * Adds a score record to the vector, if one is stored
     */
    private void addScoresToVector(String mode, String gameStyle, String gameMode, String addTimed, String addTimedOpt) {
        // The key concatenates its parts, e.g. "twowaysHiScoreStandardBy2Timed". Integer.MIN_VALUE
        // is the sentinel for "no record", so a stored MIN_VALUE is shown as absent.
        int score = _prefs.getInt(mode + gameStyle + addTimed, Integer.MIN_VALUE);
        if (score != Integer.MIN_VALUE) {
            // It generates the Vector; for convenience the one that will have the
            // Graphical elements is a table, since the order must match (See initTable())

            if ( gameStyle.contains("Vegas") )
                _scoresVector.add(new String[]{"$" + score, gameMode + addTimedOpt});
            else
                _scoresVector.add(new String[]{Integer.toString(score), gameMode + addTimedOpt});
        }
    }

    /**
     * Adds the timed and the untimed score records
     */
    private void addScoresToVector(String mode, String gameStyle, String gameMode) {
        // The timed record is added before the untimed one, so in the table each timed row comes
        // first. The empty suffix is the key of the untimed record.
        addScoresToVector(mode, gameStyle, gameMode, "Timed", "(" + getString(R.string.timed) + ")");
        addScoresToVector(mode, gameStyle, gameMode, "", "");
    }

    /**
     * Generates the score table
     */
    private void getScoresForGame() {
        // Only the first matching flag branch runs. This branch reads Standard and Vegas, timed
        // and untimed, for deal counts 1 to 4, so up to 16 entries.
        if (D.klondikeGame) {
            for (int i = 1; i <= 4; i++) {    // viewing dealing options
                addScoresToVector("twoways", "HiScoreStandardBy" + i, getString(R.string.dealby) + " " + i);
                addScoresToVector("twoways", "HiScoreVegasBy" + i, getString(R.string.vegas) + " " + getString(R.string.dealby) + " " + i);
            }
        } else if (D.spideretteGame) {
            // This branch and the next two read only the Standard keys for counts 1 to 4, so up to
            // eight entries each. Only the labels differ.
            for (int i = 1; i <= 4; i++) {    // viewing dealing options for spidertte
                addScoresToVector("twoways", "HiScoreStandardBy" + i, "Suits: " + i);
            }
        } else if (D.spiderGame) {
            for (int i = 1; i <= 4; i++) {    // viewing dealing options for spider
                addScoresToVector("twoways", "HiScoreStandardBy" + i, "Suits: " + i);
            }
        } else if (D.gladiatorGame) {
            for (int i = 1; i <= 4; i++) {    // viewing dealing options for gladiator
                addScoresToVector("twoways", "HiScoreStandardBy" + i, getString(R.string.dealby) + " " + i);
            }
        } else {
            // The fallback reads only the count-1 keys: Standard with an empty label, then Simple.
            addScoresToVector("twoways", "HiScoreStandardBy1", "");
            addScoresToVector("twoways", "HiScoreSimpleBy1", getString(R.string.simple));
        }
    }

    /**
     * columnType 0 gives primary_text_dark at 16dip, 1 gives the accent colour at 12dip, and 2
     * gives colorPrimary at 18dip.
     */
    private TextView createColumnText(String label, int columnType) {      // for creating sub-table (dynamic)
        final AppCompatTextView text = new AppCompatTextView(getActivity());
        text.setText(label);
        text.setTextColor(ContextCompat.getColor(getActivity(), columnType==0 ? android.R.color.primary_text_dark : columnType == 2 ? R.color.colorPrimary : R.color.colorAccent));
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, columnType == 0 ? 16 : columnType == 1 ? 12 : 18);
        return text;
    }

    /**
     * Created once per fragment and shared by every button the table builds.
     */
    private final View.OnClickListener globalScoresListener = v -> {
        onButtonGlobalScores();
    };

    private final View.OnClickListener clearListener = v -> {
        onButtonClear();
    };

    /**
     * rowType 0 is a content row, 1 the button row and 2 the header row. Null column views are
     * skipped, so a row may hold fewer cells. gameMode is only stored as the buttons' tag.
     */
    private void createTableRow(int rowType, TextView col1View, TextView col2View, TextView col3View, String gameMode) {
        TableRow row = new TableRow(getActivity());
        if (rowType == 1){  // Here is where the buttons are generated
            CardAppConfig.FeaturesConfig features = CardGameApplication.getAppConfig().getFeaturesConfig();
            AppCompatButton button = new AppCompatButton(getActivity());
            button.setText(R.string.globalScores);
            button.setTag(gameMode);
            // Whether the button is enabled is read once, when the row is built, and its
            // visibility comes from the features config. A later sign-in does not change the
            // button until the table is rebuilt.
            button.setEnabled(CardGameApplication.isSignedIn);
            button.setVisibility(features.gPlusEnabled ? View.VISIBLE : View.GONE);
            button.setOnClickListener(globalScoresListener);
            row.addView(button);

            button = new AppCompatButton(getActivity());
            button.setText(R.string.pref_ResetSt);
            button.setTag(gameMode);
            button.setOnClickListener(clearListener);
            row.addView(button);
        }

        if (col1View != null) {
            row.addView(col1View, _col1Layout);
        }
        if (col2View != null) {
            // The score column is end-aligned with 60 px of right padding, and it is bold only in
            // content rows.
            col2View.setPadding(0, 0, 60, 0);
            col2View.setGravity(Gravity.END);
            if (rowType == 0) {
                col2View.setTypeface(Typeface.DEFAULT_BOLD); // add bold to the text
            }
            row.addView(col2View, _col2Layout);
        }
        if (col3View != null) {
            row.addView(col3View, _col3Layout);
        }

        row.setMinimumHeight(30);

        // 16dp converted to pixels, e.g. 32 px at density 2.0. The header row gets bottom padding
        // only, the button row gets top and bottom padding, and content rows get none.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics());

        if (rowType == 2) {
            row.setPadding(0, 0, 0, padding);
        } else if (rowType == 1) {
            row.setPadding(0, padding, 0, padding);
        }

        _content.addView(row);
    }

    private void onButtonGlobalScores() {
        // Both guards must pass: the sign-in flag and a last signed-in account. The intent is
        // launched only from the success listener.
        if (!CardGameApplication.isSignedIn) return;
        final Context context = CardGameApplication.getAppContext();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null) return;

        Games.getLeaderboardsClient(context, account)
                .getAllLeaderboardsIntent()
                .addOnSuccessListener(intent -> {
                    startActivityForResult(intent, RC_UNUSED);
                });
    }


    private void onButtonClear() {
        clearDialog = showClearDialog();
    }

    /**
     * Each record lives under an untimed key and the same key plus "Timed", so both are removed
     * together.
     */
    private void removeTimedAndNotTimed(SharedPreferences.Editor editor, String token) {
        editor.remove(token).remove(token + "Timed");
    }

    /**
     * Clear the score tables and game statistics, then rewrite the cloud snapshot
     * and return to the previous screen.
     */
    private void clearStats() {
        // saveGame is set before the bank dialog is created, because that dialog's buttons call
        // clearSnapshot, which uses it.
        saveGame = SaveGame.getInstance();
        saveGame.init();

        // The dialog does not block. The records below are removed and the snapshot is reloaded
        // while it is still on screen.
        if (D.klondikeGame) {
            bankClearDialog = showClearBankDialog();    // set bank for the current preset
        }

        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();

        /* Clear records */
        for (int i = 1; i <= 4; i++) {
            removeTimedAndNotTimed(editor, "twowaysHiScoreStandardBy"+i);
            removeTimedAndNotTimed(editor, "twowaysHiScoreSimpleBy"+i);
            editor.remove("twowaysPlayed").remove("twowaysWon");
        }

        /* Clear stats from the preferences: editor.apply() */
        editor.apply();

        /* Load the snapshot, then overwrite it */
        saveGame.loadFromSnapshotAsyncThen(() -> {
            saveGame.writeSnapshot(true);
            //noinspection ConstantConditions
            try { // return to the previous screen
                getActivity().getFragmentManager()
                        .popBackStack();
            } catch (Throwable e) {
                AdWhirlUtil.NonFatalError.collectReport(e);
            }});
    }

    /**
     * Clears bank value for the currently selected preset-mode.
     */
    private void clearBankValue() {
        // Builds a game-state object from the parameters currently stored in preferences.
        InitialGameState igs = new InitialGameState();
        igs.loadParams();
        GameStates game = new GameStates(igs);
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();

        // The Vegas records are removed whether or not the current setting is Vegas.
        for (int i = 1; i <= 4; i++)
            removeTimedAndNotTimed(editor, "twowaysHiScoreVegasBy"+i);
        editor.apply();

        // The current mode is saved so that both exit paths can switch back to it after working in
        // mode 0.
        int current = game.getCurrentMode();

        game.switchMode(0, false);
        if ( !igs.isVegas ) { // not playing in vegas mode
            game.switchMode(current, false);
            return;
        }

        game.loadMoves();
        ArrayList<GameStates.MoveParameters> movesOld = game.getCurrentMovesList();

        // Each saved move gets its score as its new bank value, and the static field takes that
        // value. After the loop it holds the last move's value, e.g. scores 10 then 25 leave 25,
        // and 208 is replaced by 0. With no saved moves the bank is set to -52.
        if (movesOld != null && !movesOld.isEmpty()) {    // reset bank
            for (GameStates.MoveParameters mp : movesOld) {
                /* bank value of the move becomes its score */
                mp._bankValueNew = mp._score;
                GameStates._bankValueNew = mp._bankValueNew;
                if (GameStates._bankValueNew == 208) GameStates._bankValueNew = 0;
            }
            game.writeMoves();  // write parameters
       } else {
           GameStates._bankValueNew = -52; // start with -52
       }
        // The bank and the state are stored while in mode 0, before the original mode is restored.
        game.storeCurrentBank(GameStates._bankValueNew);
        game.saveState();

        game.switchMode(current, false);
    }

    /**
     * Overwrites the cloud snapshot when signed in.
     */
    private void clearSnapshot() {
        // It does nothing when not signed in. It relies on saveGame having been set by clearStats
        // or onViewCreated.
        if (!CardGameApplication.isSignedIn)
            return;

        saveGame.writeSnapshot(true);
    }

    /**
     *Shows bank clear dialogue.
     */
    private Dialog showClearBankDialog() {
        MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(R.string.clearBank);
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            clearBankValue();
            clearSnapshot();
            if (!isAdded()) return; // clearStats may already have returned to the previous screen
            // The old rows are removed before initTable runs; otherwise the rebuilt table would be
            // appended under them.
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });

        // Both answers rewrite the snapshot; "no" only skips the bank reset.
        builder.setNegativeButton(R.string.no, (dialog, which) -> clearSnapshot()).create();

        return builder.show();
    }

    private Dialog showClearDialog() {
        MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity(), null);
        builder.setMessage(getString(R.string.pref_ResetStConfirm));
        builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            // clearStats returns at once while the snapshot reload runs asynchronously, so the
            // table is rebuilt before the screen is popped.
            clearStats();
            _scoresVector = null;
            _content.removeAllViews();
            initTable();
        });

        builder.setNegativeButton(R.string.no, null).create();

        return builder.show();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Sets a fade transition for the activity change.
        getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.hiscoretable,container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Must be set before initTable reads scores from it.
        _prefs = CardGameApplication.getAppPrefs();

        Toolbar toolbar = view.findViewById(R.id.solitaireToolbar);
        if (toolbar != null) toolbar.setVisibility(View.GONE);

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The gradient radius is 0.75 of the shorter screen side, e.g. 810 px on a 1080x1920
        // display.
        float radius = Math.min(metrics.widthPixels, metrics.heightPixels);

        GradientDrawable background = (GradientDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.scores_back_light);
        if (background != null) {
            background.setGradientRadius(0.75f  // how to distribute colors over the background.
                                        * radius);
            view.findViewById(R.id.highscoresLayout).setBackgroundDrawable(background);
        }

        _col1Layout = view.findViewById(R.id.tableName).getLayoutParams(); // here is where the columns are located
        _col2Layout = view.findViewById(R.id.tableScore).getLayoutParams();
        _col3Layout = view.findViewById(R.id.tableOptions).getLayoutParams();

        _content = view.findViewById(R.id.tableContent);
        // _prefs, the column layouts and _content must all be set before this call.
        initTable();

        // Restores the dialogs flagged in onSaveInstanceState. On a recreated fragment the fields
        // are null, so the dialogs are built again. The bank dialog needs saveGame first.
        if ( savedInstanceState != null ) {
            if ( savedInstanceState.getBoolean("clear_dialog_showing", false) ) {
                if ( clearDialog != null ) {
                    clearDialog.show();
                } else {
                    clearDialog = showClearDialog();
                }
            }
            if ( savedInstanceState.getBoolean("bank_dialog_showing", false) ) {
                if ( bankClearDialog != null ) {
                    bankClearDialog.show();
                } else {
                    saveGame = SaveGame.getInstance(); // its buttons call clearSnapshot
                    saveGame.init();
                    bankClearDialog = showClearBankDialog();
                }
            }
        }
    }

    /**
     * Builds the score table
     */
    private void initTable() {
        String title;
        _scoresVector = new Vector<>();

        // The title is the application label of the hosting activity. Any failure is reported and
        // the title is left null.
        try {
            ComponentName cn = getActivity().getComponentName();
            ActivityInfo info = getActivity().getPackageManager().getActivityInfo(cn, 0);
            title = (String) info.applicationInfo.loadLabel(getActivity().getPackageManager());
        } catch (Throwable e) {
            AdWhirlUtil.NonFatalError.collectReport(e);
            title = null;
        }

        getScoresForGame();
        int won = _prefs.getInt("twowaysWon",0);
        // The stored count is taken minus one, and a missing key gives 0. It is raised to at least
        // the number won, e.g. stored 11 with 4 won gives 10 played and 40%. The percentage uses
        // integer division, so 2 of 3 shows 66.
        int played = _prefs.getInt("twowaysPlayed", 1) - 1;
        if (played < won) {
            played = won;
        }
        String stats = String.format(getString(R.string.playedwon), played, won, (played > 0 ? (won * 100 / played) : 0));
        int multi = _prefs.getInt("twowaysmultiWin", 0);
        if (multi > 0) {
            stats += String.format(getString(R.string.multiPlayedWons), multi);
        }
        int size = _scoresVector.size();

        // Game table as a whole
        createTableRow(2, createColumnText(getString(R.string.game), 2), createColumnText(getString(R.string.score), 2), createColumnText(getString(R.string.options), 2), null);
        // With no score records and nothing played, a toast is shown and the method returns after
        // the header, so no button row is added.
        if (size == 0) {
            if (played > 0 ) {
                // There are no score records yet, only the statistics
                createTableRow(0, createColumnText(title, 0), null, null, null);
                createTableRow(0, createColumnText(stats,1), null, null, null);
            } else {  // no games played yet
                Toast.makeText(getActivity(), R.string.norecords, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            // The game table
            createTableRow(0, createColumnText(title, 0), null, null, null);
            // The first score shares the statistics row; later rows have an empty first column.
            String[] res = _scoresVector.get(0);
            createTableRow(0, createColumnText(stats,1), createColumnText(res[0], 0), createColumnText(res[1], 0), null);
            for (int i = 1; i < size; i++) {
                res = _scoresVector.get(i);
                createTableRow(0, createColumnText("", 1), createColumnText(res[0], 0), createColumnText(res[1], 0), null);
            }
            createTableRow(0, createColumnText("",1), null, null, null);
            _scoresVector.clear();
        }

        // Buttons
        createTableRow(1, null, createColumnText("",1), createColumnText("",1), "twoways");

        // A trailing empty row spaces the table from the footer.
        createTableRow(0, createColumnText("",1), null, null, null); // spacer for the footer
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Each showing dialog is dismissed and flagged, so onViewCreated can show it again after
        // recreation.
        if ( clearDialog != null && clearDialog.isShowing() ) {
            outState.putBoolean("clear_dialog_showing", true);
            clearDialog.dismiss();
        }
        if ( bankClearDialog != null && bankClearDialog.isShowing() ) {
            outState.putBoolean("bank_dialog_showing", true);
            bankClearDialog.dismiss();
        }
    }
}
