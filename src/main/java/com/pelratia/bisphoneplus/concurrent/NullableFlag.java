package com.pelratia.bisphoneplus.concurrent;

/**
 * Pairs a long id with a boxed Boolean, which allows a third, null state.
 */
public final class NullableFlag {
    public final long id;
    public final Boolean flag;

    public NullableFlag(long id, Boolean flag) {
        this.id = id;
        this.flag = flag;
    }
}
