package com.pelratia.bisphoneplus.httpManager;

import java.io.File;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests are ordered by creation, so a priority queue hands them out first-in, first-out.
 */
public final class DownloadRequest implements Comparable {

    /**
     * Shared by all requests; the first request gets order 1.
     */
    static final AtomicLong sequence = new AtomicLong();

    @Override
    public int compareTo(Object another) {
        DownloadRequest toCompare = (DownloadRequest) another;

        // Only order is compared, never priority, and equal order cannot occur since each order is
        // unique.
        return (this.order < toCompare.order) ? -1 : 1;
    }

    /**
     * The source file of the transfer
     */
    File source;

    /**
     * The target file of the transfer
     */
    File target;

    /**
     * It indicate if the downloaded files can be replaced or not
     */
    boolean overwrite;

    /**
     * The key of this transfer request, used to tell requests apart
     */
    String key;

    /**
     * priority of the request
     */
    private int priority;

    /**
     * Each request is distinguished by a number which is incremental
     */
    private long order;

    /**
     * Make a new download request
     */
    public DownloadRequest(String key, File src, File dst, int priority) {
        this.key = key;
        this.source = src;
        this.target = dst;
        this.overwrite = true;
        this.priority = priority;
        this.order = sequence.incrementAndGet();
    }

    /**
     * Simple equals function
     */
    @Override
    public boolean equals(Object o) {

        if (!(o instanceof DownloadRequest)) {
            return false;
        }

        if (o == this) {
            return true;
        }

        // Two requests are equal when their keys match; key must be non-null.
        return this.key.equals(((DownloadRequest) o).key);
    }
}
