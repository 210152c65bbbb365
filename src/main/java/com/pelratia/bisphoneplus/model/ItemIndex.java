package com.pelratia.bisphoneplus.model;

/**
 * The date rows of a batch of chat rows: the first and last date shown and the row position of
 * the last date header.
 */
public final class ItemIndex {
    public final String firstDate;
    public final String lastDate;
    public final int lastDatePosition;

    public ItemIndex(String firstDate, String lastDate, int lastDatePosition) {
        this.firstDate = firstDate;
        this.lastDate = lastDate;
        this.lastDatePosition = lastDatePosition;
    }
}
