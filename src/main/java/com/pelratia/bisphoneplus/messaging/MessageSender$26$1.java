/*
 * Background task that builds the board message for the held Msg, with the direction derived from
 * the publisher id and the flag true, and hands the result to MessageSender$26$1$1.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;

import java.util.concurrent.Callable;

final class MessageSender$26$1 implements Callable<Object> {
    final MessageSender$26 parent;

    MessageSender$26$1(MessageSender$26 messageSender$26) {
        parent = messageSender$26;
    }

    @Override
    public final Object call() throws Exception {
        return publish();
    }

    /**
     * Returns null typed as Void so call can hand back an Object; the only work is the
     * buildBoardMessage call.
     */
    private Void publish() throws Exception {
        parent.sender.buildBoardMessage(parent.msg.msgInfo.BID.longValue(), parent.msg, ChatMessage.getDirection(this.parent.msg.msgInfo.publisherIID), true, new MessageSender$26$1$1(this));

        return null;
    }
}
