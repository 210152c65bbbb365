package com.pelratia.bisphoneplus.concurrent;

import core.bord.type.SubscriberRole;

/**
 * Immutable record of an account id, a subscriber id and that subscriber's SubscriberRole, all set
 * once by the constructor.
 */
public final class SubscriberEntry {
    public final long accountId;
    public final long subscriberId;
    public final SubscriberRole role;

    public SubscriberEntry(long accountId, long subscriberId, SubscriberRole role) {
        this.accountId = accountId;
        this.subscriberId = subscriberId;
        this.role = role;
    }
}
