/*
 * Callback that ignores its result and calls the callback of its MessageSender$15 with null once
 * the message insert reports back.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class MessageSender$15$3 implements Callback2 {

    final MessageSender$15 parent;

    MessageSender$15$3(MessageSender$15 messageSender$15) {
        parent = messageSender$15;
    }

    @Override
    public final void onResult(Object obj) {
        parent.callback.onResult(null);
    }
}
