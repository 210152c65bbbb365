/*
 * Checked exception that carries an optional detail message.
 */
package com.pelratia.bisphoneplus.storage;

public class StorageException extends Exception {
    public StorageException() {
    }

    public StorageException(String detailMessage) {
        super(detailMessage);
    }
}
