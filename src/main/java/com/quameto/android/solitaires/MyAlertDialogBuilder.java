/*
 * Builds an AlertDialog that gets a title only when one is given; a null title leaves it untitled.
 */
package com.quameto.android.solitaires;

import android.app.AlertDialog;
import android.content.Context;

/** The app's alert dialog builder, with an optional title.
 */
public class MyAlertDialogBuilder extends AlertDialog.Builder {

    public MyAlertDialogBuilder(Context context, CharSequence title) {
        super(context);
        if (title != null) {
            setTitle(title);
        }
    }
}
