/*
 * Handles the reply to an unsubscribe request for one board. Every Failure reply posts a group
 * failure alert, and the listed codes are also logged. A Done reply clears the board's title,
 * pushes the change to the manager and saves the board info with no completion callback. Other
 * replies are ignored, and onFlush posts the same alert.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.Failure;

import java.util.ArrayList;

public final class UnsubscribeTask extends MessageSender {

    final BoardManager boardManager;
    final long boardId;

    public UnsubscribeTask(BoardManager boardManager, long boardId) {
        this.boardManager = boardManager;
        this.boardId = boardId;
    }

    @Override
    public void send(Message message, Runnable retryTask) {
        // retryTask runs first for every reply, before the Failure check.
        retryTask.run();
        if (message instanceof Failure) {
            Failure failure = (Failure) message;
            // Only these failure codes are logged.
            switch (failure.code.ordinal()) {
                case 5:
                case 22:
                case 6:
                case 7:
                case 23:
                    break;
                default:
                    // Unlisted codes still raise the alert, just without the log line.
                    AlertMessage.postGroupFailure(boardId);
                    return;
            }

            Main.logger.error("Error happened " + failure.code);
            AlertMessage.postGroupFailure(boardId);
            return;
        }

        if (!(message instanceof Done)) {
            return;
        }

        SubscriberInfo subscriberInfo = boardManager.getBoard(boardId);
        // A board the manager does not return is skipped silently.
        if (subscriberInfo == null) {
            return;
        }
        // Only the title is cleared here; updateBoard then receives the same SubscriberInfo.
        subscriberInfo.subscriber.title = null;
        boardManager.updateBoard(subscriberInfo, true);

        // The save follows updateBoard, and the null callback means nothing is notified when it
        // ends.
        BoardInfoDao.saveBoardInfos(
            new ArrayList<BoardInfo2>() {
                {
                    add(subscriberInfo.subscriber);
                }
            },
            null
        );
    }

    @Override
    public void onFlush() {
        // A flushed request gets the same alert as a failure and changes no state.
        AlertMessage.postGroupFailure(boardId);
    }
}
