package com.quameto.android.solitaires;

import android.app.Fragment;

/** Base class of the app's screens.
 */
public class SolitaireStubFragment extends Fragment {
}
