/*
 * Keeps per-mode game data in the prefs under keys ending in the mode number, so mode 0's moves
 * sit under 'twowaysMoves0' and its bank under 'twowaysBank0'. The mode is read once at
 * construction, and switchMode changes which keys later calls use. loadMoves must run before
 * getCurrentMovesList or writeMoves, which use the list it builds. writeMoves and storeCurrentBank
 * only put values on the shared editor, which stores them when it is next applied or committed.
 */
package com.quameto.android.solitaires;

import java.util.ArrayList;

/** The saved state of the game played with the given params, kept in the user prefs.
 * The game keeps one state per mode; mode 0 is the normal game.
 */
public class GameStates {

    static int _bankValueNew; // the current Vegas bank

    private final InitialGameState _igs;
    private int _currentMode;
    private ArrayList<MoveParameters> _movesList;

    /** One stored move.
     */
    static class MoveParameters {
        int _score;
        int _bankValueNew;
    }

    GameStates(InitialGameState igs) {
        _igs = igs;
        _currentMode = CardGameApplication.getAppPrefs().getInt("twowaysCurrentMode", 0);
    }

    int getCurrentMode() {
        return _currentMode;
    }

    /** Makes the mode current; only with store it is kept as the stored current mode.
     */
    void switchMode(int mode, boolean store) {
        _currentMode = mode;
        if (store) {
            CardGameApplication.getAppPrefsEditor().putInt("twowaysCurrentMode", mode).apply();
        }
    }

    /** Reads the current mode's moves, stored as "score:bank;" pairs.
     */
    void loadMoves() {
        String moves = CardGameApplication.getAppPrefs().getString("twowaysMoves" + _currentMode, "");
        _movesList = new ArrayList<>();
        // Trailing empty parts are dropped by split, so '5:0;30:5;' yields the pairs score 5 bank
        // 0 and score 30 bank 5.
        for (String move : moves.split(";")) {
            // An empty stored string still splits into one empty element; skipping it gives an
            // empty list instead of a parse failure.
            if (move.isEmpty()) continue;
            String[] values = move.split(":");
            MoveParameters mp = new MoveParameters();
            mp._score = Integer.parseInt(values[0]);
            mp._bankValueNew = Integer.parseInt(values[1]);
            _movesList.add(mp);
        }
    }

    ArrayList<MoveParameters> getCurrentMovesList() {
        return _movesList;
    }

    /** Puts the current mode's moves; saveState() writes them.
     */
    void writeMoves() {
        StringBuilder moves = new StringBuilder();
        for (MoveParameters mp : _movesList) {
            moves.append(mp._score).append(':').append(mp._bankValueNew).append(';');
        }
        CardGameApplication.getAppPrefsEditor().putString("twowaysMoves" + _currentMode, moves.toString());
    }

    /** Puts the current mode's bank; saveState() writes it.
     */
    void storeCurrentBank(int bank) {
        CardGameApplication.getAppPrefsEditor().putInt("twowaysBank" + _currentMode, bank);
    }

    /** Stores the game params, and with them all that was put before.
     */
    void saveState() {
        _igs.storeParams();
    }
}
