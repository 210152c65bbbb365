/*
 * Callback that takes the ChatMessage built for an incoming message, attaches the encoded change
 * info of that message, and posts it with the board id as an ItemWithId event.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ItemWithId;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import core.bord.type.ChangeInfo;

final class MessageSender$26$1$1 implements Callback2 {
    final MessageSender$26$1 parent;

    MessageSender$26$1$1(MessageSender$26$1 messageSender$261) {
        parent = messageSender$261;
    }

    @Override
    public final void onResult(Object obj) {
        ChatMessage chatMessage = (ChatMessage) obj;
        // changeBytes is set before the post so listeners receive the message with its change
        // info.
        chatMessage.changeBytes = ChangeInfo.ADAPTER.encode(parent.parent.msg.msgInfo.changeInfo);
        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemWithId(chatMessage, parent.parent.msg.msgInfo.BID));
    }
}
