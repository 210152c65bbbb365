/*
 * Handles the reply to one DeleteMsg request. A Msg reply deletes the matching local message by
 * its seq and then reports success. A Failure with one of the five listed codes, a non-Msg reply
 * or a flush reports false to the owning MessageSender$22's callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.squareup.wire.Message;

import core.bord.type.Msg;
import core.comn.type.Failure;

final class MessageSender$22$2 extends MessageSender {

    final MessageSender$22 parent;

    MessageSender$22$2(MessageSender$22 messageSender$22) {
        super();
        parent = messageSender$22;
    }

    @Override
    public final void send(Message m, Runnable onDone) {
        // onDone runs first for every reply, failed or not.
        onDone.run();
        if (m instanceof Failure) {
            Failure fail = (Failure)m;
            switch (fail.code) {
            // Failure codes outside the list below return without calling the callback at all.
            default:
                return;

            case CHANGE_TIMER_REACHED:
            case INVALID_REQUEST:
            case BOARD_WAS_DESTROYED:
            case USER_NOT_ALLOWED:
            case BOARD_NOT_EXISTS:
                parent.callback.onResult(false);
                break;
            }
            return;
        }
        if (!(m instanceof Msg)) {
            parent.callback.onResult(false);
            return;
        }
        Msg msg = (Msg) m;
        // The seq comes from the reply and the board id from the owner; success is reported only
        // after the local delete finishes, through MessageSender$22$2$1.
        MessageDao.deleteMessagesBySeq(new Long[]{ msg.msgInfo.seq }, parent.boardId, new MessageSender$22$2$1(this));
    }

    @Override
    public final void onFlush() {
        // After the base flush handling, the request counts as failed.
        super.onFlush();
        parent.callback.onResult(false);
    }
}
