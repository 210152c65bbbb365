/*
 * Runs on an executor and puts a GetTalkingRoomMembers request for one room on the shared network
 * request queue, tagged with its registry type code. The attached MessageSender is handed the
 * reply message and relays the result to the callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.squareup.wire.Message;

import core.voip.cals.func.GetTalkingRoomMembers;
import core.voip.cals.type.TalkingRoomMembers;

import java.util.concurrent.Callable;

/**
 * Asks the server for the members of a talking room. The callback gets the TalkingRoomMembers
 * reply, or null for any other reply.
 */
public final class CallManager$1 implements Callable<Object> {
    final CallManager manager;
    final String roomId;
    final Callback2 callback;

    public CallManager$1(CallManager manager, String roomId, Callback2 callback) {
        this.manager = manager;
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(new GetTalkingRoomMembers(roomId),
                MessageTypeRegistry.getTypeCode(GetTalkingRoomMembers.class), new MessageSender() {
            @Override
            public void send(Message message, Runnable onSent) {
                // onSent runs before the callback, so its work is done even if the callback
                // throws.
                onSent.run();
                // The check uses instanceof, so a null message also yields null.
                callback.onResult(message instanceof TalkingRoomMembers ? message : null);
            }
        }));
        // The Callable result is unused; the answer arrives only through the callback.
        return null;
    }
}
