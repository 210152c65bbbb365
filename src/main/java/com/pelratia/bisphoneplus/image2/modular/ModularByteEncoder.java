/*
 * Turns a number into mixed-radix digits, least significant first. Each step divides the running
 * quotient by the next modulus and keeps the remainder. Once every modulus has been used, whatever
 * quotient is left is dropped.
 */
package com.pelratia.bisphoneplus.image2.modular;

import java.math.BigInteger;

/**
 * Splits a number into its remainders by each of the given moduli, in turn.
 */
public final class ModularByteEncoder {
    private final byte[] moduli;

    public ModularByteEncoder(byte[] moduli) {
        this.moduli = moduli;
    }

    public final byte[] splitByModuli(BigInteger number) {
        byte[] out = new byte[this.moduli.length];
        BigInteger remaining = number;
        for (int i = 0; i < this.moduli.length; i++) {
            BigInteger[] results = remaining.divideAndRemainder(BigInteger.valueOf(this.moduli[i]));
            remaining = results[0];
            // For moduli {10, 10} and 123, the first step gives 12 remainder 3 and the second
            // gives 1 remainder 2, so the output is {3, 2}. Math.abs keeps each digit non-negative
            // when the number is negative.
            out[i] = (byte) Math.abs(results[1].longValue() % this.moduli[i]);
        }
        return out;
    }
}
