/*
 * Dialog click listener that clears the shared static MainActivity.linkRequestInProgress flag,
 * then dismisses the dialog it was called for.
 */
package com.pelratia.bisphoneplus.ui;

import android.content.DialogInterface;

final class MainActivity$13 implements DialogInterface.OnClickListener {
    final MainActivity activity;

    MainActivity$13(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        MainActivity.linkRequestInProgress = false;
        dialoginterface.dismiss();
    }
}
