/*
 * Plain holder pairing a subscriber snapshot with a contact.
 */
package com.pelratia.bisphoneplus.contact.entity;

public final class ContactBundle {
    public SubscriberSnapshot callInfo;
    public ContactEntity contact;
}
