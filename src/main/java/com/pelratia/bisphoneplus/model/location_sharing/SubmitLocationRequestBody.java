package com.pelratia.bisphoneplus.model.location_sharing;

/**
 * Body of a location submit: the position and the time it was taken, in milliseconds.
 */
public class SubmitLocationRequestBody {

    private Coordination coordination;
    private long time;

    public SubmitLocationRequestBody(Coordination coordination, long time) {
        this.coordination = coordination;
        this.time = time;
    }
}
