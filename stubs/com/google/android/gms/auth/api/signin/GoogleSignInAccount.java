/* Stand-in for Google sign-in's account (a sign-in service, not rebuilt here). */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
