/*
 * Asks the server whether one message on a board may be changed. The request is queued with its
 * registered type code, and the reply goes through MessageChangePermissionCallback, which reads
 * the callback from this task.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

import core.bord.func.GetMessageChangePermission;

import java.util.concurrent.Callable;

public final class GetMessageChangePermissionTask implements Callable {
    final BoardManager manager;
    /**
     * Both ids are boxed Longs and go unchanged into the GetMessageChangePermission constructor.
     */
    final Long boardId;
    final Long messageId;
    final Callback2 callback;

    public GetMessageChangePermissionTask(BoardManager manager, Long boardId, Long messageId, Callback2 callback) {
        this.manager = manager;
        this.boardId = boardId;
        this.messageId = messageId;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        GetMessageChangePermission permission = new GetMessageChangePermission(boardId, messageId);

        // Returns right after queueing; the edit permission, or null, arrives later on the
        // callback.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(permission,
                MessageTypeRegistry.getTypeCode(GetMessageChangePermission.class), new MessageChangePermissionCallback(this)));
        return null;
    }
}
