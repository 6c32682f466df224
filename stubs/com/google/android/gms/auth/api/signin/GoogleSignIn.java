/* Stand-in for Google sign-in (a sign-in service, not rebuilt here): nobody is signed in until a
 * test's own call to setLastSignedInAccount signs an account in. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {

    private static GoogleSignInAccount _lastSignedInAccount;

    /**
     * Context ignored; the real lookup reads stored sign-in.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return _lastSignedInAccount;
    }

    public static void setLastSignedInAccount(GoogleSignInAccount account) {
        _lastSignedInAccount = account;
    }
}
