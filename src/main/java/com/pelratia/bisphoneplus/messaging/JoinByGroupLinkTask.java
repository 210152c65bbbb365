/*
 * Joins a group through a link code. It queues a JoinByGroupLink request whose reply, whatever its
 * type, is passed to BoardManager.onSubscribeResponse together with the board id and notify flag.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.squareup.wire.Message;

import core.bord.func.JoinByGroupLink;

import java.util.concurrent.Callable;

public final class JoinByGroupLinkTask implements Callable<Object>
{
    final BoardManager manager;
    final String linkCode;
    /**
     * Not part of the request; it is only passed on to onSubscribeResponse, and it may be null
     * because it is a boxed Long.
     */
    final Long boardId;
    /**
     * Passed through unchanged to onSubscribeResponse as its last argument.
     */
    final boolean notify;

    public JoinByGroupLinkTask(BoardManager manager, String linkCode, Long boardId, boolean notify) {
        this.manager = manager;
        this.linkCode = linkCode;
        this.boardId = boardId;
        this.notify = notify;
    }

    @Override
    public final Object call()
            throws Exception
    {
        final JoinByGroupLink link = new JoinByGroupLink(this.linkCode);

        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(link,
                MessageTypeRegistry.getTypeCode(JoinByGroupLink.class),
                new MessageSender()
                {
                    // Unlike the other senders shown, this one hands every reply, Failure
                    // included, to onSubscribeResponse instead of sorting replies itself.
                    @Override
                    public final void send(Message message, Runnable callback)
                    {
                        // The fourth argument is always true for link joins; the manager, board id
                        // and notify flag come from the enclosing task.
                        BoardManager.onSubscribeResponse(JoinByGroupLinkTask.this.manager, message, JoinByGroupLinkTask.this.boardId, true, JoinByGroupLinkTask.this.notify);
                    }
                }));
        return null;
    }
}
