/*
 * Posts a ThreadWithItems event for the board of the given Invite, carrying the received items.
 * The items must be an ArrayList or the cast throws; of the two fields, only invite.BID is read.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.func.Invite;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public final class InviteResultCallback implements Callback2 {
    final BoardSubscriberManager manager;
    final Invite invite;

    public InviteResultCallback(BoardSubscriberManager boardSubscriberManager, Invite invite) {
        this.manager = boardSubscriberManager;
        this.invite = invite;
    }

    @Override
    public final void onResult(Object items) {
        EventBus.getDefault().post(new ThreadWithItems(invite.BID, (ArrayList) items));
    }
}
