/*
 * Asks the server for a board's existing group link. The request is queued with its type code, and
 * GetGroupLinkCallback handles the reply, including falling back to a retrieval if no link is
 * defined.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

import core.bord.func.GetGroupLink;

import java.util.concurrent.Callable;

public final class GetGroupLinkTask implements Callable {
    final BoardManager manager;
    /**
     * GetGroupLinkCallback reads this field back when it falls back to retrieveGroupLink.
     */
    final long boardId;
    final Callback2 callback;

    public GetGroupLinkTask(BoardManager manager, long boardId, Callback2 callback) {
        this.manager = manager;
        this.boardId = boardId;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        GetGroupLink link = new GetGroupLink(Long.valueOf(boardId));

        // Only queues the request; the task itself always returns null.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(link,
                MessageTypeRegistry.getTypeCode(GetGroupLink.class), new GetGroupLinkCallback(this)));

        return null;
    }
}
