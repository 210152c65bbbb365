package com.pelratia.bisphoneplus.messaging;

import static org.junit.Assert.assertTrue;

import core.comn.type.MsgType;
import core.conv.func.SendMsg;
import core.conv.type.MsgInfo;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A chat message still waiting in the send queue counts as pending, so its row shows "sending"
 * and not "failed", whether the queue holds it in arrival order (falling temporary seqs) or
 * sorted by seq as a flush leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingMessagesTest {

    private static SendMsg queued(long seq) {
        return new SendMsg(new MsgInfo(7L, 1L, 2L, 0L, seq, MsgType.TEXT, null, null, null), ByteString.EMPTY, Boolean.FALSE);
    }

    @Test
    public void everyQueuedMessageIsPending() {
        MessageSender2 sender = MessageSender2.getInstance();
        sender.pendingMessages.add(queued(-1));
        sender.pendingMessages.add(queued(-2));
        assertTrue(sender.isPending(7L, -2));

        sender.pendingMessages.clear();
        sender.pendingMessages.add(queued(-2));
        sender.pendingMessages.add(queued(-1));
        assertTrue(sender.isPending(7L, -1));
    }
}
