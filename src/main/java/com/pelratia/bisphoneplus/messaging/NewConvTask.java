/*
 * Starts creating a conversation on the server. It records a placeholder Message2 in the manager's
 * sendingInfos under the given cid, with seq set to the cid and parentId set to the current time
 * in milliseconds. It then queues a NewConv request carrying the user's id, the cid and the
 * relation, and NewConvResponseHandler receives the reply.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.conv.func.NewConv;
import core.conv.type.ConvRelation;

import java.util.concurrent.Callable;

final class NewConvTask implements Callable {
    final long cid;
    final ConvRelation relation;
    final Callback2 callback;
    final ChatManager manager;

    NewConvTask(ChatManager chatManager, long convCid, ConvRelation convRelation, Callback2 resultCallback) {
        manager = chatManager;
        cid = convCid;
        relation = convRelation;
        callback = resultCallback;
    }

    @Override
    public Object call() throws Exception {
        long currentTimeMillis = System.currentTimeMillis();
        Message2 entry = new Message2();
        entry.seq = cid;
        entry.parentId = currentTimeMillis;
        // The placeholder must be registered before the request is queued, because the reply
        // handler does nothing when no entry exists for the cid.
        this.manager.sendingInfos.put(cid, entry);
        NewConv conv = new NewConv(UserAccount.getInstance().myContact.userId , cid , relation);
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(conv,MessageTypeRegistry.getTypeCode(NewConv.class).shortValue(), new NewConvResponseHandler(this)));
        return null;
    }
}
