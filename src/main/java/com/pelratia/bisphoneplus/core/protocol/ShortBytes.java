/*
 * Encodes a short as two bytes, big-endian per ByteBuffer's default.
 */
package com.pelratia.bisphoneplus.core.protocol;

import java.nio.ByteBuffer;

public final class ShortBytes {
    public static byte[] toBytes(short s) {
        return ByteBuffer.allocate(2).putShort(s).array();
    }
}
