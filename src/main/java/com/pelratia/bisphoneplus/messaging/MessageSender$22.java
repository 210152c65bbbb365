/*
 * Background task that deletes messages of one board. With remote set, it deletes the stored
 * messages listed in ids and reports true once that is done. Otherwise it sends one DeleteMsg
 * request for each non-negative seq in seqs, and each request has its own reply handler.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.database.store.MessageDao;

import core.bord.func.DeleteMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

final class MessageSender$22 implements Callable<Void> {
    final MessageSender sender;
    final boolean remote;
    final ArrayList ids;
    final long boardId;
    final Callback2 callback;
    final ArrayList seqs;

    MessageSender$22(MessageSender messageSender, boolean remote, ArrayList ids, long boardId,
                     Callback2 callback, ArrayList seqs) {
        sender = messageSender;
        this.remote = remote;
        this.ids = ids;
        this.boardId = boardId;
        this.callback = callback;
        this.seqs = seqs;
    }

    @Override
    public final Void call() throws Exception {
        if (remote) {
            // ids must hold Long values, since they are copied into a Long array for the store.
            MessageDao.deleteMessagesBySeq((Long[]) ids.toArray(new Long[ids.size()]), boardId, new MessageSender$22$1(this));
        } else {
            // Null or empty seqs send nothing and never call the callback.
            if (seqs == null || seqs.size() == 0) {
                return null;
            }
            // Requests go out in ascending seq order. Example: seqs 9, 3, -1, 5 give requests for
            // 3, 5 and 9, and the negative one is dropped.
            Collections.sort(seqs);
            ArrayList deleteMsgs = new ArrayList<DeleteMsg>();
            for (Long seq : (ArrayList<Long>) seqs) {
                if (seq >= 0) {
                    deleteMsgs.add(new DeleteMsg(boardId, seq));
                }
            }
            for (DeleteMsg msg : (ArrayList<DeleteMsg>) deleteMsgs) {
                // Each request gets its own MessageSender$22$2 handler, so the callback may be
                // called once per request.
                NetworkManager.getInstance().requestQueue.put(new OutboundMessage(msg, MessageTypeRegistry.getTypeCode(DeleteMsg.class), new MessageSender$22$2(this)));
            }
        }
        return null;
    }
}
