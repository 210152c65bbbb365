package com.pelratia.bisphoneplus.ui.call;

/**
 * The action an action row of the call details list offers.
 */
final class CallDetailAction {
    enum Type {
        FREE_CALL,
        SEND_MESSAGE,
        CALLOUT
    }

    final Type type;

    CallDetailAction(Type type) {
        this.type = type;
    }
}
