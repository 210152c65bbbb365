package com.pelratia.bisphoneplus.model;

/**
 * A call rating kept until it is sent: the score and the user's comment.
 */
public final class CodeLabel {
    public final int code;
    public final String label;

    public CodeLabel(int code, String label) {
        this.code = code;
        this.label = label;
    }
}
