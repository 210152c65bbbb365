/* Stand-in for pjsip's pjsua2 (native SIP stack): the SIP transaction of an event. */
package org.pjsip.pjsua2;

/**
 * The transaction whose last response moved the call.
 */
public class SipTransaction {

    private final int statusCode;

    SipTransaction(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
