/* Stand-in for the AdWhirl ad SDK (served by no registry): only its non-fatal error report, which logs. */
package com.adwhirl.util;

import android.util.Log;

public class AdWhirlUtil {

    public static class NonFatalError {

        public static void collectReport(Throwable e) {
            Log.w("AdWhirl", "non-fatal error", e);
        }

        public static void collectReport(String message) {
            Log.w("AdWhirl", "non-fatal error: " + message);
        }
    }
}
