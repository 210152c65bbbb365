/*
 * Runs once a completed upload batch has been inserted into the message store, and turns the batch
 * into event-bus events. It reads the chat-message list, the Msg list and the edited flag of the
 * UploadDoneCallback that created it. An edit posts one event for the first chat message. A new
 * batch first posts a list event if the board id equals the user's id, then a list event tagged
 * with the board's conversation type.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.concurrent.ItemWithId;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;

import core.bord.type.BoardType;
import core.bord.type.Msg;

final class AllUploadedCallback implements Callback2 {
    final com.pelratia.bisphoneplus.messaging.UploadDoneCallback outer;

    AllUploadedCallback(final com.pelratia.bisphoneplus.messaging.UploadDoneCallback callback) {
        outer = callback;
    }

    @Override
    public final
    void onResult(final Object ignored) {
        // Both lists are non-empty here, because the owning callback inserts only after at least
        // one add has made the two counts match.
        if (outer.edited) {
            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemWithId(
                    (ChatMessage) outer.chatMessages.get(0), ((Msg) outer.msgs.get(0)).msgInfo.BID));

        } else {
            if (MessageRepository.getInstance().userIid == ((Msg) outer.msgs.get(0)).msgInfo.BID.longValue()) {
                org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithId(
                        outer.chatMessages,
                        ((Msg) outer.msgs.get(0)).msgInfo.BID));
            }

            // Stays GROUP unless the first message's board is found and its type is CHANNEL.
            ConversationType conversationType = ConversationType.GROUP;

            SubscriberInfo info = BoardManager.getInstance().getBoard(
                    ((Msg) outer.msgs.get(0)).msgInfo.BID.longValue());
            if (info != null) {
                if (info.subscriber.boardType == BoardType.CHANNEL) {
                    conversationType = ConversationType.CHANNEL;
                } else {
                    conversationType = ConversationType.GROUP;
                }
            }

            // The type is sent as its enum ordinal, so reordering the ConversationType constants
            // changes the value that subscribers receive.
            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithCount(
                    outer.chatMessages,
                    conversationType.ordinal()));
        }
    }
}
