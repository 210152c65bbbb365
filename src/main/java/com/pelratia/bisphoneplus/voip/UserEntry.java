/*
 * Holds a user's numeric id paired with a name.
 */
package com.pelratia.bisphoneplus.voip;

public final class UserEntry {
    Long userId;
    String name;

    public UserEntry(Long suserId, String sname) {
        userId = suserId;
        name = sname;
    }
}
