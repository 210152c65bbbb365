/*
 * Handles the server reply to one DelMsg. On a Done response it removes the matching saved range
 * from PendingChatStore and then runs the requeue callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.database.store.PendingChatStore;

import com.squareup.wire.Message;

import core.comn.type.Done;
import core.conv.func.DelMsg;

import java.util.Locale;

/*package*/ final class DeleteResponseListener extends MessageSender {

    /*package*/ final DeleteRangeTask task;
    /*package*/ final DelMsg request;

    /*package*/ DeleteResponseListener(DeleteRangeTask task, DelMsg request) {
        this.task = task;
        this.request = request;
    }

    @Override
    public void send(Message response, Runnable requeue) {
        // Any other response returns here without running requeue.
        if (!(response instanceof Done)) {
            return;
        }

        // Rebuilt with the same "%d-%d" title, user id and kind values that DeleteRangeTask saved,
        // for example "5-7", so the store can find the entry.
        Notification2 pending = new Notification2(null,
                String.format(Locale.getDefault(), "%d-%d", request.seqFrom, request.seqTo),
                task.outer.userId,
                Notification2.NotificationKind.KIND_ONE,
                2);
        PendingChatStore.deletePendingRequests(new SingleNotificationList(this, pending));
        requeue.run();
    }
}
