/*
 * Turns a list of message sequence numbers into contiguous delete ranges for one user and sends
 * one DelMsg request per range. The shared pending list is sorted and trimmed in place, then
 * walked once to group consecutive numbers. Each range is also recorded as a Notification2 with a
 * "from-to" title, which is saved through PendingChatStore unless skipSave is set. Each request
 * carries a DeleteResponseListener that clears its saved range once the server answers.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.database.store.PendingChatStore;

import core.conv.func.DelMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.Callable;

/*package*/ final class DeleteRangeTask implements Callable<Void> {

    /*package*/ final DeleteRangeCallback outer;

    /*package*/ DeleteRangeTask(DeleteRangeCallback outer) {
        this.outer = outer;
    }

    @Override
    public Void call() throws Exception {
        // Sorting changes the callback's own list. Its elements must be Long, or the casts below
        // throw.
        Collections.sort(outer.pending);

        // After sorting, every negative value sits at the front, so this loop drops all of them.
        for (; ; ) {
            if (outer.pending.size() > 0 && (Long) outer.pending.get(0) < 0) {
                outer.pending.remove(0);
            } else {
                break;
            }
        }

        if (outer.pending.size() == 0) {
            return null;
        }

        // Calculate range
        long seqFrom = (Long) outer.pending.get(0);
        long seqTo = seqFrom;
        outer.pending.remove(0);

        ArrayList<DelMsg> requestList = new ArrayList<>();
        ArrayList<Notification2> notificationList = new ArrayList<>();
        // A lone sequence leaves the list empty, so the loop and the tail block add nothing, and
        // the range seqFrom-seqFrom is added here.
        if (outer.pending.size() == 0) {
            requestList.add(
                    new DelMsg(
                            outer.userId,
                            seqFrom,
                            seqFrom));
            notificationList.add(new Notification2(null,
                    String.format(Locale.getDefault(), "%d-%d", seqFrom, seqFrom),
                    outer.userId,
                    Notification2.NotificationKind.KIND_ONE,
                    2));
        }
        for (Object value : outer.pending) {
            Long seq = (Long) value;
            if (seq < 0) {
                continue;
            }
            // A duplicate is not seqTo + 1, so [3, 3, 4] yields 3-3 and then 3-4.
            if (seq == seqTo + 1) {
                // extend the current range
                seqTo = seq;
            } else {
                requestList.add(
                        new DelMsg(
                                outer.userId,
                                seqFrom,
                                seqTo));
                notificationList.add(new Notification2(null,
                        String.format(Locale.getDefault(), "%d-%d", seqFrom, seqTo),
                        outer.userId,
                        Notification2.NotificationKind.KIND_ONE,
                        2));

                seqFrom = seq;
                seqTo = seq;
            }
        }
        if (outer.pending.size() != 0) {
            // last open range
            requestList.add(
                    new DelMsg(
                            outer.userId,
                            seqFrom,
                            seqTo));
            notificationList.add(new Notification2(null,
                    String.format(Locale.getDefault(), "%d-%d", seqFrom, seqTo),
                    outer.userId,
                    Notification2.NotificationKind.KIND_ONE,
                    2));
        }

        // Saving happens before any request is queued, so each range is stored before its response
        // listener can try to delete it.
        if (!outer.skipSave) {
            PendingChatStore.savePendingRequests(notificationList);
        }

        for (DelMsg request : requestList) {
            NetworkManager
                    .getInstance()
                    .requestQueue
                    .put(new OutboundMessage(
                            request,
                            MessageTypeRegistry
                                    .getTypeCode(
                                            DelMsg
                                                    .class)
                                    .shortValue(),
                            new DeleteResponseListener(this, request)));
        }
        return null;
    }
}
