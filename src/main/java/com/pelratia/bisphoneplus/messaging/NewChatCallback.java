/*
 * Continues a send once a new conversation has been created. It decodes the pending body and calls
 * sendMessageBody with zero counts, and NewChatDoneCallback finishes the chain. A decode failure
 * is logged, and a null body is passed on.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.comn.type.MsgBody;

import java.io.IOException;

final class NewChatCallback implements Callback2 {
    final SendMessageCallback sendCallback;

    NewChatCallback(SendMessageCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    @Override
    public final void onResult(Object arg) {
        MsgBody msgBody = null;
        try {
            msgBody = MsgBody.ADAPTER.decode(sendCallback.msg.msgBody);
        } catch (IOException e) {
            Main.logger.error(e);
        }
        sendCallback.sender.sendMessageBody(sendCallback.msg.msgInfo,
                msgBody,
                sendCallback.status, sendCallback.send, 0, 0,
                new NewChatDoneCallback(this));

    }
}
