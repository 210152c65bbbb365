/* Stand-in for pjsip's pjsua2 (native SIP stack): a call through the in-process switch. */
package org.pjsip.pjsua2;

/**
 * One side of a call, either made with makeCall or built with the id that
 * Account.onIncomingCall gives. Operations take effect on the SIP worker thread, which then calls
 * onCallState and onCallMediaState.
 */
public class Call {

    private final Account account;
    volatile SipSwitch.Leg leg;

    public Call(Account account, int callId) {
        this.account = account;
        if (callId != SipSwitch.INVALID_ID) {
            SipSwitch.attach(callId, this);
        }
    }

    public void makeCall(String dstUri, CallOpParam prm) throws Exception {
        if (leg != null) {
            throw new Exception("Call already made");
        }
        SipSwitch.makeCall(this, account, dstUri);
    }

    public int getId() {
        SipSwitch.Leg current = leg;
        return current == null ? SipSwitch.INVALID_ID : current.id;
    }

    public CallInfo getInfo() throws Exception {
        return SipSwitch.info(validLeg());
    }

    public boolean isActive() {
        SipSwitch.Leg current = leg;
        return current != null && SipSwitch.isActive(current);
    }

    /**
     * The audio of the call at that index, or null when it has none.
     */
    public Media getMedia(long index) {
        SipSwitch.Leg current = leg;
        return current == null ? null : SipSwitch.media(current, index);
    }

    /**
     * 1xx rings, 2xx takes the call, 3xx and above refuses it.
     */
    public void answer(CallOpParam prm) throws Exception {
        if (prm.statusCode == null) {
            throw new Exception("An answer needs a status code");
        }
        SipSwitch.answer(validLeg(), prm.statusCode);
    }

    public void hangup(CallOpParam prm) throws Exception {
        SipSwitch.hangup(validLeg(), prm.statusCode);
    }

    public void setHold(CallOpParam prm) throws Exception {
        SipSwitch.hold(validLeg(), true);
    }

    /**
     * Resumes a held call when the parameter carries PJSUA_CALL_UNHOLD; without it the call stays
     * as it is, as in pjsua.
     */
    public void reinvite(CallOpParam prm) throws Exception {
        SipSwitch.Leg current = validLeg();
        if ((prm.getOpt().getFlag() & pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue()) != 0) {
            SipSwitch.hold(current, false);
        }
    }

    public void dialDtmf(String digits) throws Exception {
        SipSwitch.dialDtmf(validLeg(), digits);
    }

    /**
     * Frees the call; one still going is hung up.
     */
    public void delete() {
        SipSwitch.Leg current = leg;
        if (current != null) {
            SipSwitch.detach(current, this);
        }
    }

    private SipSwitch.Leg validLeg() throws Exception {
        SipSwitch.Leg current = leg;
        if (current == null) {
            throw new Exception("Invalid call");
        }
        return current;
    }

    public void onCallState(OnCallStateParam prm) {
    }

    public void onCallMediaState(OnCallMediaStateParam prm) {
    }
}
