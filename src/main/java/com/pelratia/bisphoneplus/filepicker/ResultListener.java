/*
 * Callback with three outcomes: cancel, completion, or an error that carries a message string.
 */
package com.pelratia.bisphoneplus.filepicker;

public interface ResultListener {
    void onCancel();
    void onComplete();
    void onError(String message);
}
