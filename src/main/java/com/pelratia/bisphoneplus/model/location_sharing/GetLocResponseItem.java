/*
 * Plain holder for one location result: the identity and app it belongs to, its coordinates and a
 * time value, each readable and replaceable through a getter and setter pair.
 */
package com.pelratia.bisphoneplus.model.location_sharing;

public class GetLocResponseItem {

    private long identity;
    private long app;
    private Coordination coordination;
    private long time;

    /**
     * All four values are stored as given and nothing is checked, so a null coordination is kept
     * as is.
     */
    public GetLocResponseItem(long identity, long app, Coordination coordination, long time) {
        this.identity = identity;
        this.app = app;
        this.coordination = coordination;
        this.time = time;
    }

    public long getIdentity() {
        return identity;
    }

    public void setIdentity(long identity) {
        this.identity = identity;
    }

    public long getApp() {
        return app;
    }

    public void setApp(long app) {
        this.app = app;
    }

    public Coordination getCoordination() {
        return coordination;
    }

    public void setCoordination(Coordination coordination) {
        this.coordination = coordination;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
