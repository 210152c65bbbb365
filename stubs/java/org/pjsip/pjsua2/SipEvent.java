/* Stand-in for pjsip's pjsua2 (native SIP stack): a SIP event. */
package org.pjsip.pjsua2;

/**
 * The event that moved a call.
 */
public class SipEvent {

    private final SipEventBody body;

    SipEvent(SipEventBody body) {
        this.body = body;
    }

    public SipEventBody getBody() {
        return body;
    }
}
