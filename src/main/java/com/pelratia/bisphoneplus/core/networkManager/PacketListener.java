/*
 * Callback receiving a decoded protobuf message together with its frame header.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.squareup.wire.Message;

public interface PacketListener {
    void onPacket(Message proto, PacketHeader header);
}
