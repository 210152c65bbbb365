/*
 * Tests one bit of an int flag word; isBitSet(0xA, 1) is true and isBitSet(0xA, 2) is false.
 */
package com.pelratia.bisphoneplus.model;

public final class BitUtils {

    public static boolean isBitSet(int flag, int index) {
        return (flag & (1 << index)) != 0;
    }
}
