/*
 * Network callback for a group-link request. Success hands the GroupLink to a MainActivity$15$1
 * posted on Main.mainHandler, and failure clears MainActivity.linkRequestInProgress at once,
 * whatever the FailureCode.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

import core.bord.type.GroupLink;
import core.comn.type.FailureCode;

final class MainActivity$15 implements Callback2 {
    final MainActivity activity;

    MainActivity$15(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public final void onSuccess(Object obj) {
        GroupLink grouplink = (GroupLink) obj;
        Main.mainHandler.post(new MainActivity$15$1(this, grouplink));
    }

    @Override
    public final void onFailure(FailureCode failurecode1) {
        MainActivity.linkRequestInProgress = false;
    }
}
