/* Stand-in for pjsip's pjsua2 (native SIP stack): what a call is at one moment. */
package org.pjsip.pjsua2;

/**
 * A copy of a call's ids, other side, state, last status code and media, taken by Call.getInfo.
 */
public class CallInfo {

    private final int id;
    private final int accId;
    private final String callIdString;
    private final String remoteUri;
    private final pjsip_inv_state state;
    private final pjsip_status_code lastStatusCode;
    private final CallMediaInfoVector media;

    CallInfo(int id, int accId, String callIdString, String remoteUri, pjsip_inv_state state,
             pjsip_status_code lastStatusCode, CallMediaInfoVector media) {
        this.id = id;
        this.accId = accId;
        this.callIdString = callIdString;
        this.remoteUri = remoteUri;
        this.state = state;
        this.lastStatusCode = lastStatusCode;
        this.media = media;
    }

    public int getId() {
        return id;
    }

    public int getAccId() {
        return accId;
    }

    /**
     * The SIP Call-ID, the same on both sides of the call.
     */
    public String getCallIdString() {
        return callIdString;
    }

    /**
     * The other side's URI with its display name, if any: "\"Name\" <sip:1234@host>".
     */
    public String getRemoteUri() {
        return remoteUri;
    }

    public pjsip_inv_state getState() {
        return state;
    }

    public pjsip_status_code getLastStatusCode() {
        return lastStatusCode;
    }

    public CallMediaInfoVector getMedia() {
        return media;
    }
}
