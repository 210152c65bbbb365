package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

/**
 * Immutable holder for one ContactEntity result, stored as given, null included.
 */
public final class ResultHolder {
    public final ContactEntity result;

    public ResultHolder(ContactEntity result) {
        this.result = result;
    }
}
