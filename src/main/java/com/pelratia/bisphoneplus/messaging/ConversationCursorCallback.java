/*
 * Replays pending peer actions read from a database cursor. The cursor goes to a background pool
 * task, which turns its rows into Notification2 items through MessageSender2.readPeerStatuses. For
 * each item, its kind decides the action: re-send a seen or received marker, remove a range of
 * messages, or delete a conversation through ChatManager.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Notification2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/*package*/ final class ConversationCursorCallback implements CursorCallback {
    /*package*/ final MessageSender2 sender;

    /*package*/ ConversationCursorCallback(MessageSender2 sender) {
        this.sender = sender;
    }

    @Override
    public void onResult(final Cursor cursor) {
        // The cursor is read and the requests are issued off the calling thread, so the cursor has
        // to stay open until this task has read it.
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<Notification2> notificationList = MessageSender2.readPeerStatuses(cursor);
                for (Notification2 item : notificationList) {
                    ConversationItem oldItem = ChatManager.getInstance().findMessageByPeer(item.targetId);
                    // Kinds 0 and 1 need the peer's existing conversation entry to get the
                    // contact's user id. If no entry is found, the item is skipped.
                    switch (item.kind) {
                        case 0:
                            // send seq as seen
                            if (oldItem != null) {
                                ChatManager.getInstance().sendSeen(item.targetId, oldItem.contact.userId, true);
                            }
                            break;
                        case 1:
                            // send seq as recv
                            if (oldItem != null) {
                                ChatManager.getInstance().sendRecv(item.targetId, oldItem.contact.userId, true);
                            }
                            break;
                        case 2:
                            // remove deleted-range from conversation
                            long rangeFrom = Long.parseLong(item.title.substring(0, item.title.indexOf("-")));
                            long rangeTo = Long.parseLong(item.title.substring(item.title.indexOf("-") + 1));
                            ArrayList<Long> sequenceList = new ArrayList<>();
                            for (long sequence = rangeFrom; sequence <= rangeTo; sequence++) {
                                sequenceList.add(sequence);
                            }
                            sender.removeMessages(item.targetId, sequenceList, true);
                            break;
                        case 3:
                            // For this kind the title is a single number, passed as the second
                            // argument to deleteConversation.
                            ChatManager.getInstance().deleteConversation(item.targetId, Long.parseLong(item.title), true);
                            break;
                        // Unknown kinds are ignored.
                        default:
                            break;
                    }
                }
                return null;
            }
        });
    }
}
