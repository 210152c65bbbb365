/*
 * Response body that pairs a list of location-sharing items with a string iteration token. Both
 * are stored as given and can be replaced through their setters.
 */
package com.pelratia.bisphoneplus.model.location_sharing;

import java.util.List;

public class GetWatchingResponseBody {

    private String iterationToken;
    private List<LocShareItem> list;

    public GetWatchingResponseBody(String iterationToken, List<LocShareItem> list) {
        this.iterationToken = iterationToken;
        this.list = list;
    }

    public String getIterationToken() {
        return iterationToken;
    }

    public void setIterationToken(String iterationToken) {
        this.iterationToken = iterationToken;
    }

    public List<LocShareItem> getList() {
        return list;
    }

    public void setList(List<LocShareItem> list) {
        this.list = list;
    }
}
