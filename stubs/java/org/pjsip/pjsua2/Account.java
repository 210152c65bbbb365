/* Stand-in for pjsip's pjsua2 (native SIP stack): a SIP account, registered with the in-process switch. */
package org.pjsip.pjsua2;

/**
 * A SIP account. Registration always succeeds with 200; calls to the account's user arrive
 * through onIncomingCall. Callbacks run on the SIP worker thread.
 */
public class Account {

    int id = SipSwitch.INVALID_ID;
    String idUri;
    String user;
    volatile boolean deleted;

    public Account() {
    }

    /**
     * Registers the account under the user part of the config's id URI.
     */
    public void create(AccountConfig config) throws Exception {
        if (user != null) {
            throw new Exception("Account already created");
        }
        id = SipSwitch.nextAccountId();
        idUri = config.idUri;
        user = SipSwitch.userOf(idUri);
        SipSwitch.register(this, true);
    }

    /**
     * Registers again when renew is true, unregisters otherwise.
     */
    public void setRegistration(boolean renew) throws Exception {
        if (user == null || deleted) {
            throw new Exception("Account not created");
        }
        SipSwitch.register(this, renew);
    }

    /**
     * Unregisters the account; it is told nothing more.
     */
    public void delete() {
        deleted = true;
        SipSwitch.unregister(this);
    }

    public void onRegState(OnRegStateParam prm) {
    }

    public void onRegStarted(OnRegStartedParam prm) {
    }

    public void onIncomingCall(OnIncomingCallParam prm) {
    }
}
