package com.pelratia.bisphoneplus.messaging;

import static org.junit.Assert.assertTrue;

import core.bord.func.PublishMsg;
import core.bord.type.Msg;
import core.comn.type.MsgType;
import core.conv.func.SendMsg;
import core.conv.type.MsgInfo;

import okio.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A message still waiting in the send queue, of a chat or of a board, counts as pending, so its
 * row shows "sending" and not "failed", whether the queue holds it in arrival order (falling
 * temporary seqs) or sorted by seq as a flush leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public class PendingMessagesTest {

    private static SendMsg queued(long seq) {
        return new SendMsg(new MsgInfo(7L, 1L, 2L, 0L, seq, MsgType.TEXT, null, null, null), ByteString.EMPTY, Boolean.FALSE);
    }

    private static PublishMsg published(long seq) {
        return new PublishMsg(9L, new Msg(new core.bord.type.MsgInfo(9L, 1L, 0L, seq, MsgType.TEXT, 0L, null, null), ByteString.EMPTY, null), Boolean.FALSE);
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

        MessageSender boards = MessageSender.getInstance();
        boards.pendingMsgs.add(published(-2));
        boards.pendingMsgs.add(published(-1));
        assertTrue(boards.hasMessage(9L, -1));
    }
}
