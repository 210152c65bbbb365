/*
 * Handles the server's reply to an edit request. It runs the given task first, then passes any
 * returned Msg back to the edit task's sender as an incoming message. Other replies, failures
 * included, go no further.
 */
package com.pelratia.bisphoneplus.messaging;

import com.squareup.wire.Message;


import core.bord.type.Msg;
import core.comn.type.Failure;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;

final class EditMsgCallback extends MessageSender {
    private final EditMsgTask task;

    EditMsgCallback(EditMsgTask task) {
        this.task = task;
    }

    @Override
    public final void send(Message message, Runnable toRun) {
        // toRun runs before the reply type is checked, so it runs for every reply.
        toRun.run();
        if (message instanceof Failure) {
            Failure failure = (Failure) message;

            // No failure code is handled here.
            switch (failure.code) {
                default:
                    break;
            }
        }

        if (!(message instanceof Msg)) return;
        task.sender.onMessageReceived((Msg) message, false);
    }
}
