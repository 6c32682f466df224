/*
 * Holds one mutable FeaturesConfig per instance; callers get it and flip its public flags
 * directly, as the high score test does.
 */
package com.quameto.android.solitaires;

/** The app's configuration.
 */
public class CardAppConfig {

    /** Optional features of the app.
     */
    public static class FeaturesConfig {
        public boolean gPlusEnabled = true; // Google Play Games: sign-in, global scores, cloud snapshot
    }

    private final FeaturesConfig _featuresConfig = new FeaturesConfig();

    public FeaturesConfig getFeaturesConfig() {
        return _featuresConfig;
    }
}
