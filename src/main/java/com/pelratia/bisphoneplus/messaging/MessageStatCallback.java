/*
 * Receives the reply to a message-stat request and checks that it belongs to the requested
 * conversation. It then writes the per-sequence stats to MessageDao and posts them as a SeqStats
 * event on the default EventBus.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.SeqStats;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.database.store.MessageDao;

import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.comn.type.Timeline;
import core.stat.type.MessageStatBySeq;
import core.stat.type.MessagesStatByTimeline;

import java.util.List;

/*package*/ final class MessageStatCallback extends MessageSender {

    /*package*/ final MessageStatTask outer;
    /*package*/ final Timeline requestTimeline;

    /*package*/ MessageStatCallback(MessageStatTask outer, Timeline timeline) {
        this.outer = outer;
        this.requestTimeline = timeline;
    }

    @Override
    public void send(Message message, Runnable runnable) {
        // The runnable runs first, before the reply is inspected, so it also runs for failures and
        // mismatched replies.
        runnable.run();
        if (message instanceof Failure) {
            Failure f = (Failure) message;
            switch (f.code) {
                default:
                    break;
            }
        }

        // Any reply other than MessagesStatByTimeline, including a Failure, stops here.
        if (!(message instanceof MessagesStatByTimeline)) {
            return;
        }

        MessagesStatByTimeline messagesStatByTimeline = (MessagesStatByTimeline) message;
        // CIDs are compared as primitive longs, not as Long references. A reply for another
        // conversation is logged and dropped.
        if (messagesStatByTimeline.timeline.conversation.CID.longValue() != requestTimeline.conversation.CID.longValue()) {
            Main.logger.error(new IllegalArgumentException("why TimeLines are not equal"));
            return;
        }
        List<MessageStatBySeq> messageStatBySeqList = messagesStatByTimeline.stats;
        // The stats are stored before the event is posted, so the database already holds them when
        // listeners are notified.
        MessageDao.updateMessageStats(outer.conversationId, messageStatBySeqList);
        org.greenrobot.eventbus.EventBus.getDefault().post(new SeqStats(outer.conversationId, messageStatBySeqList));
    }
}
