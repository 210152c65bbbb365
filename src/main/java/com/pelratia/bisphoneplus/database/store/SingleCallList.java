/*
 * List that starts with the one CallEntity given at construction, which it also keeps in a field,
 * for calls that take a list.
 */
package com.pelratia.bisphoneplus.database.store;

import com.pelratia.bisphoneplus.contact.entity.CallEntity;

import java.util.ArrayList;

public final class SingleCallList extends ArrayList<CallEntity> {

    final CallEntity callEntity;

    public SingleCallList(CallEntity callEntity) {
        this.callEntity = callEntity;
        add(callEntity);
    }
}
