/*
 * A list of Long ids that starts with the IID of the given Kick request; the manager and the Kick
 * are kept as fields.
 */
package com.pelratia.bisphoneplus.messaging;

import core.bord.func.Kick;

import java.util.ArrayList;

public final class KickedIdList extends ArrayList<Long> {
    final BoardSubscriberManager manager;
    final Kick kick;

    public KickedIdList(BoardSubscriberManager boardSubscriberManager, Kick kick) {
        this.manager = boardSubscriberManager;
        this.kick = kick;

        this.add(kick.IID);
    }
}
