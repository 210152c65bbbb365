/*
 * Holds one queued transfer and orders requests so a PriorityBlockingQueue hands out higher
 * priority first. Among equal priorities, the earlier-created request comes first.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.callback.HttpCallback;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class HttpRequest implements Comparable {
    private int priority;
    private long sequence;
    String tag, name, filePath, fileName;
    Long offset;
    CopyOnWriteArrayList<HttpCallback> listeners;
    int type, id;
    long timeout;

    static final AtomicLong idGenerator = new AtomicLong();


    HttpRequest(HttpRequestBuilder builder) {
        this.tag = builder.tagValue;
        // The builder's nameValue lands in filePath, and its urlValue lands in name, which
        // FileDownloader passes to the download service.
        this.filePath = builder.nameValue;
        this.type = builder.requestTypeValue;
        this.priority = builder.priorityValue;
        this.listeners = builder.listenerList;
        this.offset = builder.offsetValue;
        this.id = builder.idValue;
        this.timeout = builder.timeoutValue;
        this.fileName = builder.fileNameValue;
        this.name = builder.urlValue;
        // One counter is shared by all requests, so sequence follows creation order across every
        // queue.
        this.sequence = idGenerator.incrementAndGet();
    }


    @Override
    public final int compareTo(Object another) {
        final HttpRequest other = (HttpRequest) another;

        // Priority 5 against 1 gives 1 - 5 = -4, so the priority-5 request sorts first.
        int p1 = priority;
        int p2 = other.priority;

        // higher priority first, then in order of creation
        return p2 - p1 == 0 ? (sequence < other.sequence ? -1 : 1) : p2 - p1;
    }


    /**
     * Tag "m1" with id 3 gives "m13", the same string RequestScheduler.find builds.
     */
    public final String key() {
        return tag + id;

    }

    public final void addListener(HttpCallback listener) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<HttpCallback>();
        }
        listeners.add(listener);
    }
}
