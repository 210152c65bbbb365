/*
 * Exposes a byte array and decodes byte data into an array of strings.
 */
package com.pelratia.bisphoneplus.image2.codec;

public interface ByteCodec {
    byte[] getBytes();

    String[] decode(byte[] data);
}
