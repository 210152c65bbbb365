/*
 * Handles the contact lookup for an incoming message, saving a placeholder contact with type 1
 * when none is stored. A message with sequence 1 creates its conversation at once, and
 * MessageAckCallback finishes it. Any other message is added under msgLock to a per-conversation
 * list in bufferedMsgs. Only the message that starts an empty list triggers a stored-conversation
 * lookup, answered through ConvLookupCallback. The done runnable marks this message as handled.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.database.store.ContactDao;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.conv.type.Msg;

import java.util.ArrayList;
import java.util.List;

final class IncomingMessageCallback implements Callback2 {
    final ChatManager chatManager;
    final Long userId;
    final Msg msg;
    final Callback2 callback;
    final Runnable done;

    IncomingMessageCallback(ChatManager chatManager, Long userId, Msg msg, Callback2 callback, Runnable done) {
        this.chatManager = chatManager;
        this.userId = userId;
        this.msg = msg;
        this.callback = callback;
        this.done = done;
    }

    @Override
    public void onResult(Object payload) {
        // A null contact means it is not stored yet; the placeholder built below is used for the
        // rest of this method without waiting for its save callback.
        ContactEntity contact = (ContactEntity) payload;

        if (contact == null) {
            contact = new ContactEntity();
            contact.userId = this.userId;
            contact.type = 1;

            // auto-add contact..
            ContactDao.saveContact(contact, new EmptyCallback(IncomingMessageCallback.this));
        }

        // first message of the conversation..
        if (this.msg.msgInfo.seq.longValue() == 1L) {

            // create conversation entry..
            this.chatManager.createConversation(this.msg.msgInfo.CID.longValue(), this.userId.longValue(), ConvUtils.getPreviewText(this.msg),
                    this.msg.msgInfo.type, ConvUtils.getDirection(this.msg), contact, new MessageAckCallback(IncomingMessageCallback.this));

        } else {

            this.chatManager.msgLock.lock();
            try {
                // add message to buffer..
                List<Msg> msgs = this.chatManager.bufferedMsgs.get(this.msg.msgInfo.CID.longValue());

                // an empty buffer starts a conv lookup, otherwise one is in progress..
                if (msgs == null || msgs.size() == 0) {

                    msgs = new ArrayList<>();
                    msgs.add(msg);
                    this.chatManager.bufferedMsgs.put(this.msg.msgInfo.CID.longValue(), msgs);

                    // done runs before the lookup is started and while msgLock is still held; the
                    // lookup result arrives later through ConvLookupCallback.
                    this.done.run();

                    // check local conversation earlier sequence..
                    this.chatManager.fetchConv(this.msg.msgInfo.CID, new ConvLookupCallback(IncomingMessageCallback.this, contact));


                } else {

                    // store message..
                    msgs.add(this.msg);
                    this.chatManager.bufferedMsgs.put(this.msg.msgInfo.CID.longValue(), msgs);
                    // On this path no new lookup starts, because the message that began the list
                    // already has one pending.
                    this.done.run();
                }

            } finally {
                this.chatManager.msgLock.unlock();
            }
        }
    }
}
