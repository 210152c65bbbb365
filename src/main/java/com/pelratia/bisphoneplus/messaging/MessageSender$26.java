/*
 * Callback that ignores its result and submits MessageSender$26$1 to the background pool at
 * priority 1, so the board message for the held Msg is built on that pool.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.Msg;

final class MessageSender$26 implements Callback2 {

    final MessageSender sender;
    final Msg msg;

    MessageSender$26(MessageSender sender, Msg msg) {
        this.sender = sender;
        this.msg = msg;
    }

    @Override
    public final void onResult(Object obj) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new MessageSender$26$1(this));
    }
}
