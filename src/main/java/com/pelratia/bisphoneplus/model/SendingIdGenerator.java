package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.preference.PreferenceScope;

import java.util.Random;

/**
 * Makes the app-scope ids of outgoing messages. The high 32 bits are a random prefix kept for the
 * install, the low 32 bits a counter kept in the preferences, so ownsId can tell the ids made on
 * this device from those made by the account's other devices.
 */
public final class SendingIdGenerator {
    private static SendingIdGenerator instance;
    private final long prefix;

    private SendingIdGenerator() {
        long stored = PreferenceScope.OTHER.getLong("sendingIdPrefix", 0L);
        if (stored == 0L) {
            stored = 1 + new Random().nextInt(Integer.MAX_VALUE);
            PreferenceScope.OTHER.putLong2("sendingIdPrefix", stored);
        }
        prefix = stored;
    }

    public static synchronized SendingIdGenerator getInstance() {
        if (instance == null) {
            instance = new SendingIdGenerator();
        }
        return instance;
    }

    public synchronized long nextId() {
        long counter = (PreferenceScope.OTHER.getLong("sendingIdCounter", 0L) + 1) & 0xffffffffL;
        PreferenceScope.OTHER.putLong2("sendingIdCounter", counter);
        return (prefix << 32) | counter;
    }

    public boolean ownsId(long id) {
        return (id >>> 32) == prefix;
    }
}
