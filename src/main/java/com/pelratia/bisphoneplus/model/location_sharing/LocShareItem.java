/*
 * Identifies one location-sharing entry by a long identity and an int app id. The same type fills
 * both the add or delete request list and the watching response list.
 */
package com.pelratia.bisphoneplus.model.location_sharing;

public class LocShareItem {

    private long identity;
    private int appId;

    public LocShareItem(long identity, int appId) {
        this.identity = identity;
        this.appId = appId;
    }

    public long getIdentity() {
        return identity;
    }

    public void setIdentity(long identity) {
        this.identity = identity;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }
}
