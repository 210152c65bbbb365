/*
 * Packs up to fourteen 4-bit values into one long, with the count stored above them, and reads
 * single nibbles back.
 */
package com.pelratia.bisphoneplus.image2.nibble;

public final class NibblePacker {
    public static long pack(byte[] values) {
        if (values.length > 14) {
            throw new IllegalArgumentException();
        }
        long packed = 0;
        for (int i = 0; i < values.length; i++) {
            byte value = values[i];
            if (value < 0 || value > 15) {
                throw new IllegalArgumentException(String.format("nibble to large @%d: %02X", i, Integer.valueOf(value)));
            }
            // The first value ends up in the highest nibble of the low 56 bits, so nibbleAt index
            // 0 returns the last value.
            packed = (packed << 4) | value;
        }
        // The count lands in nibble 14. For {1, 2} the result is 0x0200000000000012: nibbleAt 0
        // returns 2, index 1 returns 1, and index 14 returns 2.
        return (((long) values.length) << 56) | packed;
    }

    public static byte nibbleAt(long packed, int index) {
        if (index < 0 || index > 15) {
            throw new IllegalArgumentException(String.format("index @%d", index));
        }
        return (byte) (((15L << (index * 4)) & packed) >> (index * 4));
    }
}
