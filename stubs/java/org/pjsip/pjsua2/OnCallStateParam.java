/* Stand-in for pjsip's pjsua2 (native SIP stack): a change of a call's state. */
package org.pjsip.pjsua2;

/**
 * The event that changed a call's state, carrying the status code of the response behind it.
 */
public class OnCallStateParam {

    private final SipEvent e;

    OnCallStateParam(int statusCode) {
        e = new SipEvent(new SipEventBody(new TsxStateEvent(new SipTransaction(statusCode))));
    }

    public SipEvent getE() {
        return e;
    }
}
