/*
 * Queues a single-message request and attaches a RetrieveMsgListener that holds this task, which
 * gives the reply access to the sender that receives the message. call returns null, and the
 * message arrives only through the listener.
 */
package com.pelratia.bisphoneplus.messaging;

import core.bord.func.RetrieveMsg;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;

import java.util.concurrent.Callable;

final class RetrieveMsgTask implements Callable {
    final com.pelratia.bisphoneplus.messaging.MessageSender sender;
    final RetrieveMsg request;

    RetrieveMsgTask(final
                    MessageSender messageSender, final RetrieveMsg msg) {
        sender = messageSender;
        request = msg;
    }

    @Override
    public final
    Object call() throws Exception {

        // Tagged with RetrieveMsg's registered type code, narrowed to a short.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry.getTypeCode(RetrieveMsg.class).shortValue(), (new RetrieveMsgListener(this)) ));

        return null;
    }
}
