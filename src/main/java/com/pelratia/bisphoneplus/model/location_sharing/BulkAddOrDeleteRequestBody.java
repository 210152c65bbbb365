/*
 * Request body that wraps a list of location-sharing items in one object, so a single request can
 * add or delete several entries together.
 */
package com.pelratia.bisphoneplus.model.location_sharing;

import java.util.List;

public class BulkAddOrDeleteRequestBody {

    private List<LocShareItem> list;

    public BulkAddOrDeleteRequestBody(List<LocShareItem> locShareItems) {
        this.list = locShareItems;
    }

    public List<LocShareItem> getList() {
        return list;
    }

    public void setList(List<LocShareItem> list) {
        this.list = list;
    }
}
