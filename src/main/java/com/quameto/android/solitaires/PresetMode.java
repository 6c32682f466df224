/*
 * Stored by its name under the 'presetMode' pref, as the tests read back.
 */
package com.quameto.android.solitaires;

/** How the deals are chosen. LEGACY means that no preset mode is stored yet.
 */
public enum PresetMode {
    LEGACY, INCREMENTAL, RANDOM, CUSTOM, DIFFICULTY
}
