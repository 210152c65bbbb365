/*
 * Handles the reply to a changed-messages request sent by RetrieveChangedTask. A Changed reply
 * becomes one message fetch for each deleted or edited entry, made through the task's sender with
 * the board id of the original request.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.squareup.wire.Message;

import core.bord.type.Changed;
import core.bord.type.ChangedInfo;
import core.comn.type.Failure;

final class RetrieveChangedListener extends MessageSender {
    final RetrieveChangedTask task;

    RetrieveChangedListener(final
                            RetrieveChangedTask parentTask) {
        super();
        task = parentTask;
    }

    @Override
    public final
    void send(final Message received, final Runnable completed) {
        completed.run();

        // Both branches of this switch return: the four listed codes are only logged, and every
        // other code is dropped silently.
        if (received instanceof Failure) {
            Failure failure = (Failure) received;

            switch (failure.code) {
                case INVALID_REQUEST:
                case BOARD_WAS_DESTROYED:
                case USER_NOT_ALLOWED:
                case BOARD_NOT_EXISTS:
                Main.logger.info("Error happened " + failure.code);
                return;
                default:
                    return;
            }
        } else if (received instanceof Changed) {
            Changed result = (Changed) received;

            // An entry with both deleted and edited info triggers two fetches, one for each
            // sequence; an empty change list sends nothing.
            for (ChangedInfo changedInfo : result.changedInfo) {
                if (changedInfo.deletedInfo != null) {
                    long deletedSeq = changedInfo.deletedInfo.seq;
                    task.sender.retrieveMessage(task.request.BID, deletedSeq);
                }

                if (changedInfo.editedInfo != null) {
                    long changedSeq = changedInfo.editedInfo.seq;
                    task.sender.retrieveMessage(task.request.BID, changedSeq);
                }
            }
        }
    }
}
