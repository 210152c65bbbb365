/*
 * Empty final class with a public no-argument constructor and no members.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class ConstantsHolder {
    public ConstantsHolder() {
    }
}
