/*
 * Callback for a lookup by link or id. It keeps the progress dialog and the isLink, groupKey and
 * openDirect options for the follow-up step.
 */
package com.pelratia.bisphoneplus.ui;

import android.app.ProgressDialog;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.MessageBoardPair;

final class MainActivity$20 implements Callback2 {
    final MainActivity activity;
    final ProgressDialog dialog;
    final boolean isLink;
    final String groupKey;
    final boolean openDirect;

    MainActivity$20(MainActivity mainactivity, ProgressDialog progressdialog, boolean flag, String s, boolean flag1) {
        activity = mainactivity;
        dialog = progressdialog;
        isLink = flag;
        groupKey = s;
        openDirect = flag1;
    }

    @Override
    public final void onResult(Object obj) {
        MessageBoardPair messageboardpair = (MessageBoardPair) obj;
        // The flag is cleared as soon as the result arrives, before the posted MainActivity$20$1
        // handles it, including for a null result.
        MainActivity.linkRequestInProgress = false;
        Main.mainHandler.post(new MainActivity$20$1(this, messageboardpair));
    }
}
