/*
 * Handles the server's reply to a messages-stat-by-timeline request sent by MessagesStatTask. A
 * reply for the requested group or channel has its per-sequence stats written to the message store
 * under the task's conversation id, then posted on the event bus. A reply whose timeline board id
 * differs from the requested one is logged and dropped.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.SeqStats;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.comn.type.Timeline;
import core.stat.type.MessageStatBySeq;
import core.stat.type.MessagesStatByTimeline;

import java.util.List;

final class MessagesStatListener extends MessageSender {
    final com.pelratia.bisphoneplus.messaging.MessagesStatTask task;
    final Timeline requested;

    MessagesStatListener(final com.pelratia.bisphoneplus.messaging.MessagesStatTask statTask,
                         final Timeline
                                 timeline) {
        super();
        task = statTask;
        requested = timeline;
    }

    @Override
    public final
    void send(final Message response, final Runnable completed) {
        // Runs first, so the completion callback fires on every path, including the early returns
        // below.
        completed.run();

        if (response instanceof Failure) {
            // no failure code is handled here
            switch (((Failure) response).code) {
                default:
                    break;
            }
        }

        // A Failure is not a MessagesStatByTimeline, so for a failure only the completion callback
        // above has any effect.
        if (response instanceof MessagesStatByTimeline) {
            final MessagesStatByTimeline result = (MessagesStatByTimeline) response;

            // Only GROUP and CHANNEL replies are checked, each against the slot of the timeline
            // that the task filled; the board ids are compared as long values.
            if (task.conversationType == ConversationType.GROUP) {
                if (result.timeline.group.BID.longValue() != requested.group.BID.longValue()) {
                    Main.logger.warn(new IllegalArgumentException("why TimeLines are not equal"));
                    return;
                }
            } else if (task.conversationType == ConversationType.CHANNEL) {
                if (result.timeline.channel.BID.longValue() != requested.channel.BID.longValue()) {
                    Main.logger.warn(new IllegalArgumentException("why TimeLines are not equal"));
                    return;
                }
            }

            final List<MessageStatBySeq> stats = result.stats;

            MessageDao.updateMessageStats(task.conversationId, stats);

            org.greenrobot.eventbus.EventBus.getDefault().post(new SeqStats(task.conversationId, stats));

        }
    }
}
