/*
 * Reports the outcome of a mute request for one board to a caller-supplied callback. A Failure
 * reply calls onFailure with its code, is logged whatever the code is, and posts a group failure
 * alert. A Done reply calls onSuccess with null, and any other reply is dropped. onFlush only
 * posts the alert and never touches the callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.Failure;

public final class MuteTask extends MessageSender {

    final BoardManager boardManager;
    final Callback2 callback;
    final long boardId;

    public MuteTask(BoardManager boardManager, Callback2 callback, long boardId) {
        this.boardManager = boardManager;
        this.callback = callback;
        this.boardId = boardId;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void send(Message message, Runnable retryTask) {
        // retryTask runs before the reply is inspected, for every reply.
        retryTask.run();
        if (message instanceof Failure) {
            Failure failure = (Failure) message;
            callback.onFailure(failure.code);

            Main.logger.error("Error happened " + failure.code);
            AlertMessage.postGroupFailure(boardId);
            return;
        }

        if (!(message instanceof Done)) {
            return;
        }

        // Success carries no payload; the callback receives null.
        callback.onSuccess(null);
    }

    @Override
    public void onFlush() {
        AlertMessage.postGroupFailure(boardId);
    }
}
