/*
 * On any result, it sends the stored SendMsg through the sender when send is true, and then runs
 * onDone. The result argument is ignored, and onDone is called on both paths.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.func.SendMsg;

final class SendCompletionCallback implements Callback2 {
    final boolean send;
    final MessageSender2 sender;
    final SendMsg msg;
    final Runnable onDone;

    SendCompletionCallback(MessageSender2 sender, boolean send, SendMsg msg, Runnable onDone) {
        this.sender = sender;
        this.send = send;
        this.msg = msg;
        this.onDone = onDone;
    }

    @Override
    public final void onResult(Object arg) {
        if(send){
            sender.sendMessage(msg);
        }
        onDone.run();
    }
}
