/*
 * Builds the app-wide singletons when the process starts: onCreate stores the instance, wraps the
 * default shared preferences in the read-only SolitairePreferences, opens one shared Editor and
 * makes a fresh CardAppConfig. The static getters hand these out to the rest of the app, so they
 * return null until onCreate has run. Writes go through the single editor and reads through the
 * wrapper, both over the same preferences, so a value put on the editor is not seen by the getters
 * until apply() or commit() runs.
 */
package com.quameto.android.solitaires;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/** The application: holds the user prefs, the app config and the sign-in state.
 */
public class CardGameApplication extends Application {

    static boolean isSignedIn; // set by the launcher activity from the last signed-in account

    private static CardGameApplication _instance;
    private static SolitairePreferences _prefs;
    private static SharedPreferences.Editor _prefsEditor;
    private static CardAppConfig _appConfig;

    /** Read access to the app's user prefs.
     */
    public static class SolitairePreferences {
        private final SharedPreferences _sharedPrefs;

        SolitairePreferences(SharedPreferences sharedPrefs) {
            _sharedPrefs = sharedPrefs;
        }

        public int getInt(String key, int defValue) {
            return _sharedPrefs.getInt(key, defValue);
        }

        public String getString(String key, String defValue) {
            return _sharedPrefs.getString(key, defValue);
        }

        public boolean getBoolean(String key, boolean defValue) {
            return _sharedPrefs.getBoolean(key, defValue);
        }

        public long getLong(String key, long defValue) {
            return _sharedPrefs.getLong(key, defValue);
        }

        public Map<String, ?> getAll() {
            return _sharedPrefs.getAll();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        _instance = this;
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        _prefs = new SolitairePreferences(sharedPrefs);
        // One editor for the whole app: values put without apply() are written by the next apply().
        _prefsEditor = sharedPrefs.edit();
        // A new config on every onCreate, so feature flags changed at run time return to their
        // defaults whenever the application object is created again.
        _appConfig = new CardAppConfig();
    }

    public static Context getAppContext() {
        return _instance;
    }

    public static SolitairePreferences getAppPrefs() {
        return _prefs;
    }

    public static SharedPreferences.Editor getAppPrefsEditor() {
        return _prefsEditor;
    }

    public static CardAppConfig getAppConfig() {
        return _appConfig;
    }
}
