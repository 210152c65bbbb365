/*
 * Serializable holder of a forward target's id and name; the empty constructor leaves id 0 and
 * name null.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import java.io.Serializable;

public final class ForwardTarget implements Serializable {
    public long id;
    public String name;

    public ForwardTarget() {
    }

    public ForwardTarget(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
