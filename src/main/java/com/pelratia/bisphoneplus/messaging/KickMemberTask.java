/*
 * Sends one request to kick the given members from a talking room and reports the outcome through
 * a Boolean callback. call() only puts the message on the NetworkManager request queue, tagged
 * with the type code registered for KickMemberFromTalkingRoom, and returns null. The result
 * arrives later through the MessageSender, which runs the delivery callback and then reports true
 * for a Done reply and false for a Failure or any other payload.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.data.board.Callback2;

import com.squareup.wire.Message;

import core.comn.type.Done;
import core.comn.type.Failure;
import core.voip.cals.func.KickMemberFromTalkingRoom;

import java.util.List;
import java.util.concurrent.Callable;

public final class KickMemberTask implements Callable {
    final CallManager manager;
    final List members;
    final String roomId;
    final Callback2<Boolean> callback;

    public KickMemberTask(CallManager manager, List members, String roomId, final Callback2<Boolean> callback) {
        this.manager = manager;
        this.members = members;
        this.roomId = roomId;
        this.callback = callback;
    }

    @Override
    public Object call() throws Exception {
        KickMemberFromTalkingRoom kickMember = new KickMemberFromTalkingRoom(members, roomId);
        NetworkManager.getInstance().requestQueue.put(
                new OutboundMessage(
                        kickMember,
                        MessageTypeRegistry.getTypeCode(KickMemberFromTalkingRoom.class).shortValue(),
                        new MessageSender() {
                            @Override
                            public void send(Message payload, Runnable deliveryCallback) {

                                // The delivery callback runs before the result is reported, on
                                // every path.
                                deliveryCallback.run();
                                if (payload instanceof Failure) {
                                    callback.onResult(false);
                                    return;
                                }
                                // Any reply other than Done, including a null payload, is reported
                                // as false.
                                if (!(payload instanceof Done)) {
                                    callback.onResult(false);
                                    return;
                                }

                                callback.onResult(true);
                            }
                        }));
        return null;
    }
}
