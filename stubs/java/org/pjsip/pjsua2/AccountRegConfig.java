/* Stand-in for pjsip's pjsua2 (native SIP stack): account registration settings. */
package org.pjsip.pjsua2;

/**
 * The registrar of an account and the headers sent with its registrations.
 */
public class AccountRegConfig {

    String registrarUri;
    private SipHeaderVector headers = new SipHeaderVector();

    public void setRegistrarUri(String registrarUri) {
        this.registrarUri = registrarUri;
    }

    public void setHeaders(SipHeaderVector headers) {
        this.headers = headers;
    }
}
