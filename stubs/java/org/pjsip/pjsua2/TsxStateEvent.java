/* Stand-in for pjsip's pjsua2 (native SIP stack): a transaction state change. */
package org.pjsip.pjsua2;

/**
 * The transaction whose state changed.
 */
public class TsxStateEvent {

    private final SipTransaction tsx;

    TsxStateEvent(SipTransaction tsx) {
        this.tsx = tsx;
    }

    public SipTransaction getTsx() {
        return tsx;
    }
}
