/*
 * Receiver for a decoded protobuf message and the PacketHeader read with it.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.squareup.wire.Message;

public interface IncomingListener {
    void onMessage(Message proto, PacketHeader header);
}
