package com.pelratia.bisphoneplus.image2.nibble;

/**
 * A code packed by {@link NibblePacker}: its digit count in nibble 14 and one digit per lower
 * nibble. Its text form is the key under which its rendered picture is cached.
 */
public final class EncodedCode {
    public final long value;

    public EncodedCode(long value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return Long.toHexString(value);
    }
}
