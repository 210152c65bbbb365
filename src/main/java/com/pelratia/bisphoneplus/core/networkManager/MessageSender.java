/*
 * Abstract sender: subclasses send a message and run the callback; onFlush does nothing here.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.squareup.wire.Message;

public abstract class MessageSender {
    public void onFlush() {
    }

    public abstract void send(Message msg, Runnable onSent);
}
