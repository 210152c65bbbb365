/*
 * Binds a pjsua2 SIP account to the app. It owns the credential and config objects passed in,
 * frees them along with the account on delete, and forwards registration results and incoming
 * calls to an AccountListener. Registration outcomes are reduced to two flags and posted to
 * Main.mainHandler, so the listener runs on that handler's thread and not inside the pjsip
 * callback. Each incoming call is checked against CallManager's current call: a busy line rejects
 * the newcomer, otherwise the newcomer becomes the current call and rings.
 */
package com.pelratia.bisphoneplus.voip;

import com.pelratia.bisphoneplus.Main;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnRegStartedParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public final class SipAccount extends Account {

    /**
     * Receives registration and incoming call events; when it is null those events are dropped.
     */
    AccountListener listener;
    /**
     * Set once delete has run; after that, both delete and setRegistration do nothing.
     */
    boolean deleted = false;

    private AuthCredInfo credentials;
    private AccountConfig config;

    // Constructor
    public SipAccount(AuthCredInfo authCreds, AccountConfig accConfig) {
        credentials = authCreds;
        config = accConfig;
    }

    // Delete this account
    @Override
    public final synchronized void delete() {
        // Guards against freeing the native objects twice when delete is called again.
        if (deleted)
            return;

        if (credentials != null) {
            credentials.delete();
            credentials = null;
        }

        if (config != null) {
            config.delete();
            config = null;
        }

        super.delete();

        deleted = true;
    }

    // (re)Register this account
    @Override
    public final void setRegistration(final boolean renew) throws Exception {
        if (deleted)
            return;
        super.setRegistration(renew);
    }

    // Notification on registration state changes
    @Override
    public final void onRegState(final OnRegStateParam prm) {
        // A zero expiration means an unregister, so this is true when the account asked to stay
        // registered.
        final boolean expirationPositive = prm.getExpiration() != 0;
        // SIP codes are grouped by hundreds: 200 gives 2 and counts as success, while 401 gives 4
        // and does not.
        final boolean successful = prm.getCode().swigValue() / 100 == 2;

        final pjsip_status_code code = prm.getCode();

        // Both flags are computed here and captured as finals, so the posted task needs nothing
        // from prm.
        Main.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (listener != null)
                    listener.onRegState2(expirationPositive, successful);
            }
        });
    }

    // Notification of incoming call
    @Override
    public final void onIncomingCall(final OnIncomingCallParam prm) {
        CallManager smm = CallManager.getInstance();

        final SipCall call_in = new SipCall(this, prm.getCallId(), smm.endpoint);

        // Only a live, active current call triggers the busy reply; a deleted or inactive one is
        // replaced below.
        if (smm.currentCall != null && !smm.currentCall.deleted) {
            if (smm.currentCall.isActive()) {
                Main.logger.info("Incoming Call, Auto Reject with Busy Signal");
                CallOpParam buParam = new CallOpParam(true);
                buParam.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);

                try {
                    call_in.hangup(buParam);
                } catch (Exception exception) {
                    Main.logger.error("Wooops! Incoming Call Reject Exception");
                    CallManager.handleException(exception);
                } finally {
                    // The rejected call object is freed whether or not the hangup succeeded.
                    call_in.delete();
                }
                return;
            }
        }

        Main.logger.info("Incoming Call");

        // The call becomes current before it is answered, and it takes CallManager's listener so
        // its state changes reach that listener.
        smm.currentCall = call_in;
        call_in.listener = smm.listener;
        CallOpParam prmx = new CallOpParam(true);
        // Answering with 180 Ringing tells the caller the phone is ringing without connecting the
        // call yet.
        prmx.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);

        try {
            call_in.answer(prmx);

            Main.logger.info("Call Answered With Ringing");

            if (listener != null)
                listener.onCall(call_in);
        } catch (Exception exception) {
            Main.logger.error("Wooops! Incoming Call Exception");
            CallManager.handleException(exception);
            // If the ringing answer fails, the call object is freed and the account listener is
            // not told about the call.
            call_in.delete();
        }

    }

    @Override
    public final void onRegStarted(OnRegStartedParam prm) {
    }

    interface AccountListener {

        void onRegState2(boolean desiredRegister, boolean successfullyRegister);

        void onCall(SipCall call);
    }

}
