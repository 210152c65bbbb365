package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.preference.PreferenceScope;

import java.util.Random;

/**
 * Makes the app-scope ids of outgoing messages. The high 32 bits are a random prefix kept for the
 * install, the low 32 bits a counter; the last id is kept in the preferences, so ownsId can tell
 * the ids made on this device from those made by the account's other devices.
 */
public final class SendingIdGenerator {
    private static SendingIdGenerator instance;
    private final long prefix;

    private SendingIdGenerator() {
        long stored = PreferenceScope.OTHER.getLong("sendingUID", 0L);
        if (stored == 0L) {
            stored = (long) (1 + new Random().nextInt(Integer.MAX_VALUE)) << 32;
            PreferenceScope.OTHER.putLong("sendingUID", stored);
        }
        prefix = stored >>> 32;
    }

    public static synchronized SendingIdGenerator getInstance() {
        if (instance == null) {
            instance = new SendingIdGenerator();
        }
        return instance;
    }

    public synchronized long nextId() {
        long counter = (PreferenceScope.OTHER.getLong("sendingUID", 0L) + 1) & 0xffffffffL;
        long id = (prefix << 32) | counter;
        PreferenceScope.OTHER.putLong("sendingUID", id);
        return id;
    }

    public boolean ownsId(long id) {
        return (id >>> 32) == prefix;
    }
}
