package com.pelratia.bisphoneplus.core.networkManager;

public final class SequenceGenerator {

    private static volatile short sequence = 0;

    /**
     * Returns the old value. The caller adds one to get the incremented one.
     */
    public static synchronized short nextSequence() {
        return sequence++;
    }

    public static short currentSequence() {
        return sequence;
    }
}
