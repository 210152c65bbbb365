/*
 * Sends a changed-messages request for a board and leaves the reply to a RetrieveChangedListener,
 * which uses this task's sender and request to fetch the affected messages. call always returns
 * null.
 */
package com.pelratia.bisphoneplus.messaging;

import core.bord.func.RetrieveChangedMessages;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;

import java.util.concurrent.Callable;

final class RetrieveChangedTask implements Callable {
    final com.pelratia.bisphoneplus.messaging.MessageSender sender;
    final RetrieveChangedMessages request;

    RetrieveChangedTask(final
                        MessageSender messageSender, final RetrieveChangedMessages messages) {
        sender = messageSender;
        request = messages;
    }

    @Override
    public final
    Object call() throws Exception {
        // The request is tagged with the registered type code of RetrieveChangedMessages, narrowed
        // to a short.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(request, MessageTypeRegistry.getTypeCode(RetrieveChangedMessages.class).shortValue(), (new RetrieveChangedListener(this)) ));

        return null;
    }
}
