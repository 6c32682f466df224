package com.quameto.android.solitaires;

import android.content.SharedPreferences;

import com.adwhirl.util.AdWhirlUtil;

/** various game state parameters as contained within the user prefs.
 */
public class InitialGameState {
    /* Game parameters as stored in User Settings */
    public int difficultyLevel; // 1-5
    public long seed;
    public boolean isVegas;     // only for games where vegas mode applies
    public int dealBy;
    public boolean pyramidSimple;   // for P & S
    PresetMode presetMode;

    /** Utility function to migrate the preset-modes for legacy settings
     *
     * @return new value for the difficulty level value
     */
    public int migratePresetModesFromLegacy() {

        CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();
        SharedPreferences.Editor prefsEdit = CardGameApplication.getAppPrefsEditor();

        // The legacy level is stored as a string, default "3". Non-numeric text makes parseInt
        // throw.
        final int gameLevel = Integer.parseInt(prefs.getString("twowaysgameLevel", "3"));
        boolean incrementalMode = prefs.getBoolean("twowaysincSeed", false);

        // The legacy keys are removed, so later reads see the defaults and migration runs on the
        // old values only once.
        prefsEdit
                .remove("twowaysgameLevel")
                .remove("twowaysincSeed")
                .apply();

        // and fill in new values:

        final boolean newRandomMode = (gameLevel == 0);
        // Legacy level 0 maps to RANDOM and 6 to CUSTOM, both with difficulty 3. Any other level
        // becomes the difficulty.
        final boolean newCustomMode = (gameLevel == 6);
        if (incrementalMode) {
            // incremental mode takes precedence over everything else
            presetMode = PresetMode.INCREMENTAL;
        } else if (newRandomMode) {
            presetMode = PresetMode.RANDOM;
            difficultyLevel = 3;
        }
        else if(newCustomMode) {
            presetMode = PresetMode.CUSTOM;
            difficultyLevel = 3;
        }
        else {
            presetMode = PresetMode.DIFFICULTY;
            // Out-of-range values are reset by loadParams.
            difficultyLevel = gameLevel; // range is checked by the caller
        }
        prefsEdit.putString("presetMode", presetMode.name());
        prefsEdit.putInt("difficultyLevel1To5", difficultyLevel).apply();
        return difficultyLevel;
    }


    /** Switches to random preset mode and stores it.
     */
    public void enforceRandomPresetMode() {
        SharedPreferences.Editor prefsEdit = CardGameApplication.getAppPrefsEditor();
        presetMode = PresetMode.RANDOM;
        prefsEdit.putString("presetMode", presetMode.name()).apply();
    }



    /**
     * Store the parameters to the preferences file for persistence across power cycles.
     */
    public void storeParams() {
        SharedPreferences.Editor editor = CardGameApplication.getAppPrefsEditor();

        // dealBy is stored as a string and parsed back in loadParams.
        editor.putString("twowaysdealBy", Integer.toString(dealBy));
        editor.putString("presetMode", presetMode.name());
        editor.putInt("difficultyLevel1To5", difficultyLevel);
        editor.putBoolean("twowaysscoringVegas", isVegas);

        // Written only for pyramid and spider, matching where loadParams reads it.
        if (D.pyramidGame || D.spiderGame) {
            editor.putBoolean("pyramidsimple", pyramidSimple);
        }

        editor.putLong("twowaysseed", seed);
        editor.apply();

    }


    /** Load game params from user-preferences.
     *
     * Missing values fall back to defaults; legacy settings are migrated.
     */
    public void loadParams() {
        final CardGameApplication.SolitairePreferences prefs = CardGameApplication.getAppPrefs();

        // load preset mode and difficultyLevel:
        try {
            // An unknown stored name makes valueOf throw. It then falls back to LEGACY, which
            // triggers migration below.
            presetMode = PresetMode.valueOf( prefs.getString("presetMode", PresetMode.LEGACY.name()));
        } catch (Throwable e) {
            AdWhirlUtil.NonFatalError.collectReport(e);
            presetMode = PresetMode.LEGACY;
        }

        if ( presetMode != PresetMode.LEGACY ) {
            difficultyLevel = prefs.getInt("difficultyLevel1To5", 3); // new format
        } else {
            // no preset mode stored yet: migrate the legacy settings
            difficultyLevel = migratePresetModesFromLegacy();
        }
        // An out-of-range INCREMENTAL level is reset without a report. Other modes get reported by
        // the next check.
        if ( presetMode == PresetMode.INCREMENTAL ) {
            if ( difficultyLevel < 1 || difficultyLevel > 5 ) {
                difficultyLevel = 3;
            }
        }
        if(difficultyLevel <1 || difficultyLevel > 5) {
            AdWhirlUtil.NonFatalError.collectReport("difficultyLevel out of bounds: "+difficultyLevel);
            difficultyLevel = 3;
        }

        // load other commonly required prefs from the user settings (game params):
        dealBy = Integer.parseInt(prefs.getString("twowaysdealBy", "1"));
        // Vegas scoring applies only to Klondike. It is false elsewhere whatever is stored.
        isVegas  = D.klondikeGame && prefs.getBoolean("twowaysscoringVegas",false); // determines whether we are playing Vegas mode.
        // Outside pyramid and spider, simple mode is always true.
        pyramidSimple =  (D.pyramidGame || D.spiderGame) ? prefs.getBoolean("pyramidsimple",true) : true; // indicates whether we're playing Simple mode
        // The seed defaults to 1 when none is stored.
        seed = prefs.getLong("twowaysseed",1);
    } // end of load params method
}
