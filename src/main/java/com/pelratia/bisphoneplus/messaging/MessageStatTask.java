/*
 * Asks the server for the stats of given message sequences in one conversation. The request
 * carries a Timeline naming only the conversation, the viewer, the Android device type and the
 * sequence list. It goes onto the NetworkManager request queue with a MessageStatCallback that
 * handles the reply.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;

import core.comn.type.Conversation;
import core.comn.type.Timeline;
import core.stat.func.GetMessagesStatByTimeline;
import core.stat.type.Device;
import core.stat.type.Viewer;

import java.util.List;
import java.util.concurrent.Callable;

/*package*/ final class MessageStatTask implements Callable<Void> {

    /*package*/ final MessageSender2 sender;
    /*package*/ final long conversationId;
    /*package*/ final Viewer viewer;
    /*package*/ final List seqs;

    /*package*/ MessageStatTask(MessageSender2 sender, long conversationId, Viewer viewer, List seqs) {
        this.sender = sender;
        this.conversationId = conversationId;
        this.viewer = viewer;
        this.seqs = seqs;
    }

    @Override
    public Void call() throws Exception {
        // Initiate request
        Timeline timeline = new Timeline(new Conversation(conversationId), null, null);
        GetMessagesStatByTimeline request = new GetMessagesStatByTimeline(
                System.currentTimeMillis(),
                timeline,
                viewer,
                Device.ANDROID,
                seqs);
        // The wire type code is looked up from the request class and narrowed to a short.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(
                request,
                MessageTypeRegistry
                        .getTypeCode(
                                GetMessagesStatByTimeline.class)
                        .shortValue(),
                new MessageStatCallback(this, timeline)));
        return null;
    }
}
