/* Stand-in for pjsip's pjsua2 (native SIP stack): one SIP header. */
package org.pjsip.pjsua2;

/**
 * A header name and value sent with a request.
 */
public class SipHeader {

    String hName;
    String hValue;

    public void setHName(String hName) {
        this.hName = hName;
    }

    public void setHValue(String hValue) {
        this.hValue = hValue;
    }
}
