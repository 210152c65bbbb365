/*
 * Collects request fields into an HttpRequest and refuses any request whose type was never set.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.callback.HttpCallback;

import java.util.concurrent.CopyOnWriteArrayList;

public final class HttpRequestBuilder {
    int idValue;
    long timeoutValue;
    String tagValue;
    String nameValue;
    String urlValue;
    String fileNameValue;
    int requestTypeValue;
    int priorityValue;
    CopyOnWriteArrayList<HttpCallback> listenerList;
    Long offsetValue;

    {
        tagValue = null;
        urlValue = null;
        nameValue = null;
        fileNameValue = null;
        // -1 marks an unset type, which build rejects. Priority defaults to 1 and offset to 0.
        requestTypeValue = -1;
        priorityValue = 1;
        listenerList = null;
        offsetValue = 0L;
    }

    /**
     * Each call replaces the list, so only the last listener passed is kept.
     */
    public final HttpRequestBuilder addListener(final HttpCallback listener) {
        this.listenerList = new CopyOnWriteArrayList<HttpCallback>() {{
            add(listener);
        }};
        return this;
    }


    public final HttpRequest build() {
        if (requestTypeValue == -1) throw new IllegalArgumentException("Invalid RequestType!");
        return new HttpRequest(this);
    }
}
