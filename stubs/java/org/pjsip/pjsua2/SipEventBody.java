/* Stand-in for pjsip's pjsua2 (native SIP stack): the body of a SIP event. */
package org.pjsip.pjsua2;

/**
 * What happened: here always a transaction state change.
 */
public class SipEventBody {

    private final TsxStateEvent tsxState;

    SipEventBody(TsxStateEvent tsxState) {
        this.tsxState = tsxState;
    }

    public TsxStateEvent getTsxState() {
        return tsxState;
    }
}
