package com.pelratia.bisphoneplus.event;

/**
 * Has no fields; tells that the wallet has been received.
 */
public final class WalletReceivedEvent {
    public WalletReceivedEvent() {
    }
}
