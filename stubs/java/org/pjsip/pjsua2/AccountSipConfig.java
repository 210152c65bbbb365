/* Stand-in for pjsip's pjsua2 (native SIP stack): account SIP settings. */
package org.pjsip.pjsua2;

/**
 * The credentials and proxies of an account.
 */
public class AccountSipConfig {

    private final AuthCredInfoVector authCreds = new AuthCredInfoVector();
    private final StringVector proxies = new StringVector();

    public AuthCredInfoVector getAuthCreds() {
        return authCreds;
    }

    public StringVector getProxies() {
        return proxies;
    }
}
