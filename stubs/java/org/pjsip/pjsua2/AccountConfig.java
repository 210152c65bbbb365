/* Stand-in for pjsip's pjsua2 (native SIP stack): account settings. */
package org.pjsip.pjsua2;

/**
 * The SIP URI of an account and its registration and SIP settings.
 */
public class AccountConfig {

    String idUri = "";
    private final AccountRegConfig regConfig = new AccountRegConfig();
    private final AccountSipConfig sipConfig = new AccountSipConfig();

    public void setIdUri(String idUri) {
        this.idUri = idUri;
    }

    public AccountRegConfig getRegConfig() {
        return regConfig;
    }

    public AccountSipConfig getSipConfig() {
        return sipConfig;
    }

    public void delete() {
    }
}
