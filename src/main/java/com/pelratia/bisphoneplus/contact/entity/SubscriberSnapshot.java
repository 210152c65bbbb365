/*
 * Holds the state, role and active flag of one subscriber on one board.
 */
package com.pelratia.bisphoneplus.contact.entity;

import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;

/**
 * A basic Subscriber Model
 */
public final class SubscriberSnapshot {
    public long boardId;
    public long subscriberId;
    public SubscriberState state;
    public SubscriberRole role;
    public boolean active;

    /**
     * Note the parameter order: role comes before state here, although the fields declare state
     * first.
     */
    public SubscriberSnapshot(long boardId, long subscriberId, SubscriberRole role, SubscriberState state, boolean active) {
        this.boardId = boardId;
        this.subscriberId = subscriberId;
        this.state = state;
        this.role= role;
        this.active = active;
    }
}
