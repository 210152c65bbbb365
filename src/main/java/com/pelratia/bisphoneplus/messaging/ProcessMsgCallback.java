package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.ItemListWithCount;
import com.pelratia.bisphoneplus.concurrent.ItemListWithId;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2;

import core.bord.type.BoardType;
import core.bord.type.Msg;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the messages built by processMsgAsync. Once all have arrived they are stored, replacing
 * a stored copy, and the open board gets them by id. Only new messages go to the count list; an
 * existing one was counted when it first arrived.
 */
final class ProcessMsgCallback implements Callback2 {
    final MessageSender sender;
    final ArrayList<ChatMessage> processed;
    final List<Msg> msgs;
    final boolean existing;
    final Msg msg;

    ProcessMsgCallback(MessageSender sender, ArrayList<ChatMessage> processed, List<Msg> msgs, boolean existing, Msg msg) {
        this.sender = sender;
        this.processed = processed;
        this.msgs = msgs;
        this.existing = existing;
        this.msg = msg;
    }

    @Override
    public final void onResult(Object result) {
        processed.add((ChatMessage) result);
        if (processed.size() != msgs.size()) {
            return;
        }
        MessageDao.insertMessages(processed, new Callback2<Void>() {
            @Override
            public final void onResult(Void ignored) {
                final long boardId = msg.msgInfo.BID.longValue();
                if (MessageRepository.getInstance().userIid == boardId)
                    org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithId(processed, boardId));
                if (existing)
                    return;
                SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
                int conversationType = board != null && board.subscriber.boardType == BoardType.CHANNEL ?
                        Conversation2.ConversationType.CHANNEL.ordinal() : Conversation2.ConversationType.GROUP.ordinal();
                org.greenrobot.eventbus.EventBus.getDefault().post(new ItemListWithCount(processed, conversationType));
            }
        });
    }
}
