/*
 * Contains no state, so every instance is interchangeable with any other one.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class ContactsChangedEvent {
    public ContactsChangedEvent() {
    }
}
