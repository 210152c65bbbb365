package com.pelratia.bisphoneplus.util;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * This class contains static methods for operations related to {@link BigInteger}s.
 */

public final class BigIntegerUtil {
    /**
     * Returns a random probable prime BigInteger of size 64 bits.
     *
     * @return the BigInteger
     */
    public static BigInteger randomBigInteger64() {
        return new BigInteger(64, 1, new SecureRandom());
    }

    /**
     * Specialized, creates a BigInteger, then computes ((base ^ exp) mod n).
     *
     * @param n    the string whose decimal value is the modulus.
     * @param base the string whose decimal value is going to e raised.
     * @param exp  the exponent to which base is going to be raised.
     * @return the BigInteger.
     */
    public static BigInteger modPowOf(String n, String base, BigInteger exp) {
        BigInteger N = new BigInteger(n);
        BigInteger b = new BigInteger(base);

        return b.modPow(exp, N);
    }

    /**
     * Specialized, creates a BigInteger, computes ((base ^ exp) mod n), and returns a String
     * representing the result.
     *
     * @param base the string whose decimal value is going to e raised.
     * @param exp  the exponent to which base is going to be raised.
     * @param n    the string whose decimal value is the modulus.
     * @return the String.
     */
    public static String modPowText(String base, BigInteger exp, String n) {
        BigInteger b = new BigInteger(base);
        BigInteger N = new BigInteger(n);

        return b.modPow(exp, N).toString();
    }
}
