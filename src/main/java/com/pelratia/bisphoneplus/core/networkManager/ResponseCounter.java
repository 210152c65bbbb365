/*
 * Static tally raised by InputReader for each frame with a known message code.
 */
package com.pelratia.bisphoneplus.core.networkManager;

public final class ResponseCounter {
    private static volatile int count = 0;

    public static void increment() {
        count++;
    }
}
