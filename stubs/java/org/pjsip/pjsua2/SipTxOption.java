/* Stand-in for pjsip's pjsua2 (native SIP stack): what is added to an outgoing request. */
package org.pjsip.pjsua2;

/**
 * Extra headers of an outgoing request.
 */
public class SipTxOption {

    private final SipHeaderVector headers = new SipHeaderVector();

    public SipHeaderVector getHeaders() {
        return headers;
    }
}
