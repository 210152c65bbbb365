/*
 * Ends the new-conversation path. It sends the original SendMsg when the send flag is set, and
 * then runs the onDone task of the originating SendMessageCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class NewChatDoneCallback implements Callback2 {
    final NewChatCallback newChatCallback;

    NewChatDoneCallback(NewChatCallback newChatCallback) {
        this.newChatCallback = newChatCallback;
    }

    @Override
    public final void onResult(Object res) {
        if(newChatCallback.sendCallback.send) {
            newChatCallback.sendCallback.sender.sendMessage(newChatCallback.sendCallback.msg);
        }
        newChatCallback.sendCallback.onDone.run();
    }
}
