/*
 * Bridges a network reply to a Callback2. The retry check always runs first, and the callback
 * receives the reply only when it is a Conv; any other message type returns without calling it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.squareup.wire.Message;

import core.conv.type.Conv;

final class ConvNetworkCallback extends MessageSender {
    final Callback2 callback;
    final ChatManager chatManager;

    ConvNetworkCallback(ChatManager chatManager, Callback2 callback) {
        this.chatManager = chatManager;
        this.callback = callback;
    }

    @Override
    public void send(Message msg, Runnable retryCheck) {
        retryCheck.run();

        if (!(msg instanceof Conv)) {
            return;
        }

        Conv conv = (Conv) msg;
        callback.onResult(conv);
    }
}
