package com.pelratia.bisphoneplus.voip;

/**
 * Thrown when a SIP account cannot be set up, for example from a configuration that fails its
 * checks.
 */
public final class SipException extends Exception {

    public SipException(String message) {
        super(message);
    }
}
