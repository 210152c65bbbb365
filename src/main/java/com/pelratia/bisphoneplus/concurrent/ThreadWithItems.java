/*
 * Pairs a thread id with an ArrayList of ContactBundle items, kept by reference rather than
 * copied.
 */
package com.pelratia.bisphoneplus.concurrent;

import com.pelratia.bisphoneplus.contact.entity.ContactBundle;

import java.util.ArrayList;

public final class ThreadWithItems {
    public final long threadId;
    public final ArrayList<ContactBundle> items;

    public ThreadWithItems(long threadId, ArrayList<ContactBundle> items) {
        this.threadId = threadId;
        this.items = items;
    }
}
