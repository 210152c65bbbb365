/* Stand-in for pjsip's pjsua2 (native SIP stack): an incoming call. */
package org.pjsip.pjsua2;

/**
 * The id of an incoming call, to build its Call with.
 */
public class OnIncomingCallParam {

    private final int callId;

    OnIncomingCallParam(int callId) {
        this.callId = callId;
    }

    public int getCallId() {
        return callId;
    }
}
