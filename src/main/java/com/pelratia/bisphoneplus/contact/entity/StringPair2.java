/*
 * Holds two strings as given. Either one may be null.
 */
package com.pelratia.bisphoneplus.contact.entity;

public final class StringPair2 {
    public String first;
    public String second;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
