/*
 * Records whether an account is signed in, then shows the high score table as the activity's
 * content.
 */
package com.quameto.android.solitaires;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

/** The launcher activity: opens the high score table.
 */
public class SolitaireActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CardGameApplication.isSignedIn = GoogleSignIn.getLastSignedInAccount(this) != null;
        if (savedInstanceState == null) { // a recreated activity gets its fragment back
            // Put on the back stack, so the stack holds one entry, as the rotation test checks.
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new HighScoreTableFragment())
                    .addToBackStack(null)
                    .commit();
        }
    }
}
