/*
 * Continues a send after the chat row has been saved. It decodes the pending message body and
 * passes it to sendMessageBody with zero attach and forward counts, and ArchiveDoneCallback
 * finishes the chain.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.comn.type.MsgBody;

import java.io.IOException;

final class ArchiveCallback implements Callback2 {
    final SendMessageCallback sendCallback;

    ArchiveCallback(SendMessageCallback sendCallback) {
        this.sendCallback = sendCallback;
    }

    @Override
    public final void onResult(Object arg) {
        Main.logger.debug("ChatConversationArchiver inserted");
        MsgBody msgBody = null;
        try {
            msgBody = MsgBody.ADAPTER.decode(sendCallback.msg.msgBody);
        } catch (IOException e) {
            Main.logger.error(e);
        }
        sendCallback.sender.sendMessageBody(sendCallback.msg.msgInfo,
                msgBody,
                sendCallback.status, sendCallback.send, 0, 0,
                new ArchiveDoneCallback(this));

    }
}
