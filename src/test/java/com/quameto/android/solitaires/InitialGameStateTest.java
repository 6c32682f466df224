/*
 * Checks how InitialGameState loads and stores deal params in the default prefs: a round trip,
 * which params each game honours, migration from the legacy level and incremental-seed prefs to a
 * preset mode, and enforceRandomPresetMode. Every case builds a fresh object and calls loadParams,
 * so results come from the prefs and the D flags alone.
 */
package com.quameto.android.solitaires;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitialGameStateTest {

    private final SharedPreferences _prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // The game flags are static, so each case starts with none set and a flag left by an
        // earlier case cannot change what loadParams accepts.
        D.klondikeGame = D.spideretteGame = D.spiderGame = D.gladiatorGame = D.pyramidGame = false;
    }

    private static InitialGameState loaded() {
        InitialGameState igs = new InitialGameState();
        igs.loadParams();
        return igs;
    }

    /** Loads the params from legacy settings: level and incremental mode. */
    private InitialGameState migrated(String gameLevel, boolean incremental) {
        // Clearing first removes any presetMode stored by an earlier migration, which would
        // otherwise stop the legacy prefs from being read.
        _prefs.edit().clear().putString("twowaysgameLevel", gameLevel).putBoolean("twowaysincSeed", incremental).commit();
        return loaded();
    }

    @Test
    public void storedParamsLoadBack() {
        D.klondikeGame = D.spiderGame = true;
        InitialGameState stored = new InitialGameState();
        stored.difficultyLevel = 4;
        stored.seed = 77;
        stored.isVegas = true;
        stored.dealBy = 3;
        stored.pyramidSimple = false;
        stored.presetMode = PresetMode.CUSTOM;
        stored.storeParams();

        InitialGameState igs = loaded();
        assertEquals(4, igs.difficultyLevel);
        assertEquals(77, igs.seed);
        assertTrue(igs.isVegas);
        assertEquals(3, igs.dealBy);
        assertFalse(igs.pyramidSimple);
        assertEquals(PresetMode.CUSTOM, igs.presetMode);
    }

    @Test
    public void vegasOnlyForKlondikeAndSimpleOnlyForPyramidAndSpider() {
        _prefs.edit().putString("presetMode", "DIFFICULTY").putBoolean("twowaysscoringVegas", true)
                .putBoolean("pyramidsimple", false).commit();
        // With no game flag set, the stored Vegas true and simple false are ignored, and the other
        // params fall back to difficulty 3, deal by 1 and seed 1.
        InitialGameState igs = loaded();
        assertFalse(igs.isVegas);
        assertTrue(igs.pyramidSimple);
        assertEquals(3, igs.difficultyLevel);
        assertEquals(1, igs.dealBy);
        assertEquals(1, igs.seed);

        // Klondike allows Vegas and Pyramid allows the non-simple game, so both stored prefs now
        // apply.
        D.klondikeGame = D.pyramidGame = true;
        igs = loaded();
        assertTrue(igs.isVegas);
        assertFalse(igs.pyramidSimple);
    }

    @Test
    public void legacySettingsMigrate() {
        // Level '0' maps to RANDOM with the default difficulty 3; the legacy key is removed and
        // the mode is stored by name.
        InitialGameState igs = migrated("0", false);
        assertEquals(PresetMode.RANDOM, igs.presetMode);
        assertEquals(3, igs.difficultyLevel);
        assertFalse(_prefs.contains("twowaysgameLevel"));
        assertEquals("RANDOM", _prefs.getString("presetMode", null));

        igs = migrated("6", false);
        assertEquals(PresetMode.CUSTOM, igs.presetMode);
        assertEquals(3, igs.difficultyLevel);

        // The incremental flag wins over the level, giving INCREMENTAL with difficulty 3.
        igs = migrated("2", true);
        assertEquals(PresetMode.INCREMENTAL, igs.presetMode);
        assertEquals(3, igs.difficultyLevel);

        // Level '2' without the incremental flag becomes DIFFICULTY at level 2.
        igs = migrated("2", false);
        assertEquals(PresetMode.DIFFICULTY, igs.presetMode);
        assertEquals(2, igs.difficultyLevel);

        // An out-of-range level such as '9' falls back to difficulty 3.
        assertEquals(3, migrated("9", false).difficultyLevel);

        // An unknown stored mode name does not block migration: legacy level '4' is still read as
        // difficulty 4.
        _prefs.edit().putString("presetMode", "UNKNOWN").putString("twowaysgameLevel", "4").commit();
        assertEquals(4, loaded().difficultyLevel);
    }

    @Test
    public void enforceRandomPresetModeStoresIt() {
        _prefs.edit().putString("presetMode", "DIFFICULTY").commit();
        // The mode is stored, not just set, since a newly loaded object sees RANDOM.
        loaded().enforceRandomPresetMode();
        assertEquals(PresetMode.RANDOM, loaded().presetMode);
    }
}
