/*
 * Handles the server reply to a mute-setting change for one board. Every Failure reply posts a
 * group-setting failure alert, and the listed codes are also logged. A Done reply copies the
 * policy and an hour count into the board's mute settings, saves them through ConvSettingDao and
 * pushes the SubscriberInfo to the manager. Other replies are ignored, and onFlush posts the same
 * alert as a failure.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.ConvSettingDao;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.Failure;
import core.comn.type.MutePolicy;

final class MuteSubscriptionTask extends MessageSender {

    final BoardManager boardManager;
    final long boardId;
    final MutePolicy policy;

    final Integer duration;

    MuteSubscriptionTask(BoardManager boardManager, long boardId, MutePolicy policy) {
        this.boardManager = boardManager;
        this.boardId = boardId;
        this.policy = policy;
        // This constructor leaves duration null, so a Done reply stores muteHours as -1.
        this.duration = null;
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
                case 7:
                case 23:
                    break;
                // Unlisted codes still raise the alert, just without the log line.
                default:
                    AlertMessage.postGroupSettingFailure(boardId);
                    return;
            }

            Main.logger.error("Error happened " + failure.code);
            AlertMessage.postGroupSettingFailure(boardId);
            return;
        }

        // Replies that are neither Failure nor Done change nothing.
        if (!(message instanceof Done)) {
            return;
        }

        SubscriberInfo subscriberInfo = boardManager.getBoard(boardId);
        // A board the manager does not return is skipped silently.
        if (subscriberInfo == null) {
            return;
        }
        subscriberInfo.mute.policy = policy;
        // Seconds are rounded up to whole hours: 5400 gives 1 + 1 = 2 and 7200 gives 2 + 0 = 2;
        // the ternary binds looser than +, so -1 applies only to null.
        subscriberInfo.mute.muteHours = (duration == null) ? -1 : duration / 3600 +
                ((duration % 3600 == 0) ? 0 : 1);

        // Save the settings.
        ConvSettingDao.saveConvSetting(subscriberInfo.mute);

        boardManager.updateBoard(subscriberInfo, true);
    }

    @Override
    public void onFlush() {
        // A flushed request gets the same alert as a failure and changes no state.
        AlertMessage.postGroupSettingFailure(boardId);
    }
}
