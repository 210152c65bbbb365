/*
 * Sends a request to create a group link for one board. It builds the protocol message, tags it
 * with its registered type code, and queues it together with a CreateGroupLinkCallback that later
 * delivers the result.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

import core.bord.func.CreateGroupLink;

import java.util.concurrent.Callable;

final class CreateGroupLinkTask implements Callable {
    final BoardManager manager;
    final long boardId;
    final Callback2 callback;

    CreateGroupLinkTask(BoardManager manager, long boardId, Callback2 callback) {
        this.manager = manager;
        this.boardId = boardId;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // The board id is boxed because the message constructor takes a Long.
        CreateGroupLink link = new CreateGroupLink(Long.valueOf(boardId));

        // Only queues the request; the reply arrives later through CreateGroupLinkCallback, which
        // reads the callback from this task.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(link,
                MessageTypeRegistry.getTypeCode(CreateGroupLink.class), new CreateGroupLinkCallback(this)));

        return null;
    }
}
