/*
 * Handles the reply to a single-message request sent by RetrieveMsgTask and hands a received Msg
 * to the task's sender. A Failure ends processing with no effect beyond a possible log line.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.squareup.wire.Message;

import core.bord.type.Msg;
import core.comn.type.Failure;

final class RetrieveMsgListener extends MessageSender {
    final RetrieveMsgTask task;

    RetrieveMsgListener(final
                        RetrieveMsgTask parentTask) {
        super();
        task = parentTask;
    }

    @Override
    public final
    void send(final Message response, final Runnable completed) {
        // Runs before the response is inspected, so it also runs when a failure comes back.
        completed.run();

        if (response instanceof Failure) {
            final Failure failure = (Failure) response;
            // failure codes are matched by their ordinal
            final int ordinal = failure.code.ordinal();

            // Four ordinals are logged along with the failure code's name, and any other failure
            // is ignored; both paths return.
            switch (ordinal) {
                case 5:
                case 6:
                case 10:
                case 23:
                Main.logger.info("Error happened " + failure.code);
                return;
                default:
                    return;
            }
        } else if (response instanceof Msg) {
            Msg result = (Msg) response;

            task.sender.onMessageReceived(result, false);
        }
    }
}
