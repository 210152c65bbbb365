/*
 * Dialog cancel listener that clears MainActivity.linkRequestInProgress, so a cancelled dialog
 * leaves the flag unset just as the click listener does.
 */
package com.pelratia.bisphoneplus.ui;

import android.content.DialogInterface;

final class MainActivity$14 implements DialogInterface.OnCancelListener {
    final MainActivity activity;

    MainActivity$14(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        MainActivity.linkRequestInProgress = false;
    }
}
