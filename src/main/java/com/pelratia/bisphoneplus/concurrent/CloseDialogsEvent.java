/*
 * Field-less object whose type is the only information it passes on.
 */
package com.pelratia.bisphoneplus.concurrent;

public final class CloseDialogsEvent {
    public CloseDialogsEvent() {
    }
}
