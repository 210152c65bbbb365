package com.pelratia.bisphoneplus.core.networkManager;

public final class SequenceGenerator {

    private static volatile short sequence = 0;

    /**
     * Returns the old value. Callers read currentSequence to get the incremented one.
     */
    public static short nextSequence() {
        return sequence++;
    }

    public static short currentSequence() {
        return sequence;
    }
}
