/* Stand-in for pjsip's pjsua2 (native SIP stack): the outcome of a registration. */
package org.pjsip.pjsua2;

/**
 * The registrar's answer and the registration's lifetime in seconds; zero when unregistered.
 */
public class OnRegStateParam {

    private final pjsip_status_code code;
    private final long expiration;

    OnRegStateParam(pjsip_status_code code, long expiration) {
        this.code = code;
        this.expiration = expiration;
    }

    public pjsip_status_code getCode() {
        return code;
    }

    public long getExpiration() {
        return expiration;
    }
}
