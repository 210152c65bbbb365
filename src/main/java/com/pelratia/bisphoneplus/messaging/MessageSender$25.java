/*
 * Callback that receives the contact list looked up for an incoming message's publisher. It
 * advances the board's subscriber status to that message and refreshes the board. An empty lookup
 * is filled with a placeholder contact and the publisher id is passed to ContactManager. The
 * message goes to processMsgAsync, and the status preview is rebuilt unless it is a draft. sentAt
 * moves for the user's own messages and for the open chat. Queued seqs are flushed before the
 * board is updated and saved, and onDone runs last.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.type.Msg;
import core.comn.type.ActionType;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.io.IOException;
import java.util.List;

final class MessageSender$25 implements Callback2 {

    final MessageSender sender;
    final Msg msg;
    final Runnable onDone;

    MessageSender$25(MessageSender sender, Msg msg, Runnable runnable) {
        this.sender = sender;
        this.msg = msg;
        this.onDone = runnable;
    }

    @Override
    public final void onResult(Object obj) {
        // The result must be a mutable List whose first entry is a ContactEntity, because the
        // placeholder is added to it directly.
        List list = (List) obj;

        // The board for the message must be cached, since its status is changed in place.
        SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(this.msg.msgInfo.BID.longValue());
        if (list.size() == 0) {
            // With no contact found, a placeholder of type 1 carrying the publisher id stands in,
            // so list.get(0) below has an entry.
            ContactEntity placeholder = new ContactEntity();
            placeholder.type = 1;
            placeholder.userId = msg.msgInfo.publisherIID;
            list.add(placeholder);
            ContactManager.getInstance().addContacts(new MessageSender$25$1(this));
        }
        // The seqs move before the message is stored and posted, so a chat opened in between
        // loads up to this seq.
        subscriberInfo.subscriberStatus.updatedAt = msg.msgInfo.seq;
        subscriberInfo.subscriberStatus.changeSeq = msg.msgInfo.seq;
        sender.processMsgAsync(msg, false);
        // createdAt takes the message timestamp even for drafts, while the preview fields below
        // change only for non-drafts.
        subscriberInfo.subscriberStatus.createdAt = msg.msgInfo.timestamp;
        if (subscriberInfo.subscriberStatus.kind != ChatMessage.Status.DRAFT) {
            // Direction and preview text come from ConvUtils; readAt holds the publisher id here.
            subscriberInfo.subscriberStatus.kind = ConvUtils.getDirection(msg);
            subscriberInfo.subscriberStatus.content = ConvUtils.getPreviewText(msg);
            subscriberInfo.subscriberStatus.type = msg.msgInfo.type;
            subscriberInfo.subscriberStatus.readAt = msg.msgInfo.publisherIID;
            subscriberInfo.contact = (ContactEntity) list.get(0);

            // Action messages also copy object, subject and action type from the decoded body; a
            // decode error is logged and leaves those fields unchanged.
            if (msg.msgInfo.type == MsgType.ACTION) {
                try {
                    MsgBody contactDTO = MsgBody.ADAPTER.decode(msg.msgBody);
                    subscriberInfo.subscriberStatus.setObjectId(contactDTO.actionMsg.objectIID);
                    subscriberInfo.subscriberStatus.setSourceId(contactDTO.actionMsg.subjectIID);
                    subscriberInfo.subscriberStatus.setAction(contactDTO.actionMsg.type);
                } catch (IOException e) {
                    Main.logger.error(e);
                }
            }
        }
        // For the current user's own message, sentAt moves to this seq unless it is a JOIN action;
        // a decode error skips the move.
        if (msg.msgInfo.publisherIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            try {
                if (msg.msgInfo.type != MsgType.ACTION || MsgBody.ADAPTER.decode(msg.msgBody).actionMsg.type != ActionType.JOIN) {
                    subscriberInfo.subscriberStatus.sentAt = msg.msgInfo.seq;
                }
            } catch (IOException ex) {
                // Do nothing
            }
        }
        // When this board is the open chat, sentAt moves to the seq in any case.
        if (MessageRepository.getInstance().userIid == msg.msgInfo.BID.longValue()) {
            subscriberInfo.subscriberStatus.sentAt = msg.msgInfo.seq;
        }
        MessageSender.flushQueuedSeqs(subscriberInfo);
        BoardManager.getInstance().updateBoard(subscriberInfo, true);

        BoardDao.saveBoards(new MessageSender$25$2(this, subscriberInfo), null);

        // Only a message from someone else triggers updateSubscriberSeq with false.
        if (msg.msgInfo.publisherIID.longValue() != UserAccount.getInstance().myContact.userId.longValue())
            BoardManager.getInstance().updateSubscriberSeq(msg.msgInfo.BID, false);
        onDone.run();
    }
}
