/*
 * Puts a KickMemberFromTalkingRoom request, carrying the member id list and the room id, on the
 * shared network request queue with its registry type code. The attached MessageSender reports the
 * outcome to the callback as a boolean instead of passing the reply on.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.squareup.wire.Message;

import core.comn.type.Done;
import core.voip.cals.func.KickMemberFromTalkingRoom;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Removes members from a talking room. The callback gets true for a Done reply and false for any
 * other reply.
 */
public final class CallManager$2 implements Callable<Object> {
    final CallManager manager;
    final List<Long> memberIds;
    final String roomId;
    final Callback2 callback;

    public CallManager$2(CallManager manager, List<Long> memberIds, String roomId, Callback2 callback) {
        this.manager = manager;
        this.memberIds = memberIds;
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(new KickMemberFromTalkingRoom(memberIds, roomId),
                MessageTypeRegistry.getTypeCode(KickMemberFromTalkingRoom.class), new MessageSender() {
            @Override
            public void send(Message message, Runnable onSent) {
                // onSent runs before the callback is told the result.
                onSent.run();
                // Only a Done reply counts as success; a null or any other message gives false, so
                // the callback never sees the reply itself.
                callback.onResult(message instanceof Done);
            }
        }));
        // This is always null; the outcome is delivered only through the callback.
        return null;
    }
}
