/*
 * Requests the member list of one talking room and hands it to a callback. call() puts a
 * GetTalkingRoomMembers message on the NetworkManager request queue under its registered type code
 * and returns null at once. When the reply arrives, the MessageSender runs the delivery callback
 * and then passes on the TalkingRoomMembers payload, or null for a Failure or any other reply.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.data.board.Callback2;

import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.voip.cals.func.GetTalkingRoomMembers;
import core.voip.cals.type.TalkingRoomMembers;

import java.util.concurrent.Callable;

public final class RoomMembersTask implements Callable {
    final CallManager manager;
    final String roomId;
    final Callback2<TalkingRoomMembers> callback;

    public RoomMembersTask(CallManager manager, String roomId, Callback2<TalkingRoomMembers> callback) {
        this.manager = manager;
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        GetTalkingRoomMembers request = new GetTalkingRoomMembers(roomId);
        NetworkManager.getInstance().requestQueue.put(
                new OutboundMessage(
                        request,
                        MessageTypeRegistry.getTypeCode(GetTalkingRoomMembers.class).shortValue(),
                        new MessageSender() {

                            @Override
                            public void send(Message payload, Runnable deliveryCallback) {

                                // Runs first on every path, before the callback sees the outcome.
                                deliveryCallback.run();
                                if (payload instanceof Failure) {
                                    callback.onResult(null);
                                    return;
                                }
                                // A null payload also fails this test, so callers get null for any
                                // reply that is not a member list and must check for it.
                                if (!(payload instanceof TalkingRoomMembers)) {
                                    callback.onResult(null);
                                    return;
                                }
                                final TalkingRoomMembers roomMembers = (TalkingRoomMembers) payload;

                                callback.onResult(roomMembers);
                            }
                        }));
        return null;
    }
}
