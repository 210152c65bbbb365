/*
 * Checked exception carrying a detail message and, optionally, a cause; it adds nothing to
 * Exception beyond its own type.
 */
package com.pelratia.bisphoneplus.logger;

public class NonFatal extends Exception {

    public NonFatal(String detailMessage) {
        super(detailMessage);
    }

    public NonFatal(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
