/*
 * Runs after a batch insert and posts the stored results to the UI. It posts an ItemListWithId
 * event keyed by the other party's id when that id matches the repository's userIid. It always
 * posts an ItemListWithCount event for chat conversations.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.Conversation2;

import core.conv.type.Msg;

final class MessagesStoredCallback implements Callback2 {
    final MessageBatchCallback batchCallback;

    MessagesStoredCallback(MessageBatchCallback batchCallback) {
        this.batchCallback = batchCallback;
    }

    @Override
    public final void onResult(Object arg) {
        // The other party's id comes from the first input alone, and the whole batch is posted
        // under that id.
        Msg msg = (Msg) batchCallback.inputs.get(0);
        Long otherId = ConvUtils.getOtherIID(msg);
        if (MessageRepository.getInstance().userIid == otherId.longValue()) {
            Main.logger.debug("messageReceived toDB");
            org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithId(batchCallback.results, otherId));
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithCount(batchCallback.results, Conversation2.ConversationType.CHAT.ordinal()));
    }
}
