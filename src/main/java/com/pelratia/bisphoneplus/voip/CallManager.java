package com.pelratia.bisphoneplus.voip;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.pelratia.bisphoneplus.Main;

import java.util.Map;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.SipHeader;
import org.pjsip.pjsua2.SipHeaderVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;
import org.pjsip.pjsua2.pjsua_call_flag;

/**
 * Low-level SIP side of a call over pjsua2: one endpoint, at most one account and one current
 * call. Every account and call event is handed to the listener that CallManager2 installs.
 */
public final class CallManager implements SipAccount.AccountListener {

    private static volatile CallManager instance;

    /**
     * Null when the SIP library could not be started on this device.
     */
    public Endpoint endpoint;
    public SipEventListener listener;
    SipCall currentCall;

    private SipAccount account;
    private AccountConfig accountConfig;
    private SipAccountConfig config;
    /**
     * Kept here so the library's log writer is not collected while the endpoint uses it.
     */
    private final PjsuaLogWriter logWriter = new PjsuaLogWriter();

    private CallManager() {
        try {
            endpoint = new Endpoint();
            endpoint.libCreate();

            EpConfig epConfig = new EpConfig();
            epConfig.getLogConfig().setWriter(logWriter);
            epConfig.getLogConfig().setLevel(4);
            endpoint.libInit(epConfig);
            epConfig.delete();

            TransportConfig transportConfig = new TransportConfig();
            endpoint.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, transportConfig);
            transportConfig.delete();

            endpoint.libStart();
        } catch (Throwable throwable) {
            // An UnsatisfiedLinkError lands here on a processor the native library was not built
            // for.
            Main.logger.error(throwable);
            endpoint = null;
        }
    }

    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }

        return instance;
    }

    /**
     * Whether the SIP library runs on this device.
     */
    public static boolean isSupported() {
        return getInstance().endpoint != null;
    }

    /**
     * False while a SIP call is still going or the phone is in a cellular call.
     */
    public static boolean isAvailable() {
        CallManager manager = getInstance();
        if (manager.currentCall != null && !manager.currentCall.deleted && manager.currentCall.isActive()) {
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager) Main.appContext.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    public static void handleException(Exception exception) {
        Main.logger.error(exception);
    }

    /**
     * Sets up the account of the given configuration in place of any earlier one. The listener
     * hears onRegistrationState(true) when it is ready, and register() then registers it.
     */
    public final synchronized void registerAccount(SipAccountConfig sipConfig) {
        registerThread();
        deleteAccount();

        try {
            AccountConfig accConfig = new AccountConfig();
            accConfig.setIdUri("sip:" + sipConfig.username + "@" + sipConfig.registrar);
            accConfig.getRegConfig().setRegistrarUri("sip:" + sipConfig.registrar + ":" + sipConfig.port);
            accConfig.getRegConfig().setHeaders(toHeaders(sipConfig.headers));

            AuthCredInfo credentials = new AuthCredInfo("digest", "*", sipConfig.username, 0, sipConfig.password);
            accConfig.getSipConfig().getAuthCreds().add(credentials);
            accConfig.getSipConfig().getProxies().add("sip:" + sipConfig.proxy + ":" + sipConfig.port + ";lr");

            account = new SipAccount(credentials, accConfig);
            account.listener = this;
            accountConfig = accConfig;
            config = sipConfig;
        } catch (Exception exception) {
            handleException(exception);
            if (listener != null) {
                listener.onRegistrationState(false);
            }
            return;
        }

        if (listener != null) {
            listener.onRegistrationState(true);
        }
    }

    /**
     * Registers the account set up by registerAccount; the result arrives as onNetworkState.
     */
    public final synchronized void register() {
        if (account == null) {
            return;
        }

        try {
            registerThread();
            if (accountConfig != null) {
                account.create(accountConfig);
                accountConfig = null;
            } else {
                account.setRegistration(true);
            }
        } catch (Exception exception) {
            handleException(exception);
            if (listener != null) {
                listener.onNetworkState(true, false);
            }
        }
    }

    /**
     * Calls the user of the registered account's server, with the given headers.
     */
    public final synchronized void makeCall(String destination, Map<String, String> headers) {
        if (account == null || config == null) {
            return;
        }

        SipCall call = new SipCall(account, -1, endpoint);
        call.listener = listener;
        currentCall = call;

        CallOpParam param = new CallOpParam(true);
        param.getTxOption().getHeaders().addAll(toHeaders(headers));

        try {
            registerThread();
            call.makeCall("sip:" + destination + "@" + config.registrar, param);
        } catch (Exception exception) {
            handleException(exception);
            call.delete();
            currentCall = null;
        } finally {
            param.delete();
        }
    }

    /**
     * Takes the ringing incoming call.
     */
    public final synchronized void sendIncoming(Map<String, String> headers) {
        if (currentCall == null || currentCall.deleted) {
            return;
        }

        CallOpParam param = new CallOpParam(true);
        param.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
        param.getTxOption().getHeaders().addAll(toHeaders(headers));

        try {
            registerThread();
            currentCall.answer(param);
        } catch (Exception exception) {
            handleException(exception);
        } finally {
            param.delete();
        }
    }

    public final void sendHangup(Map<String, String> headers) {
        terminate(headers);
    }

    /**
     * Ends the current call in any phase: an answered call is hung up, an unanswered incoming one
     * declined and an unanswered outgoing one cancelled. With no call yet, the account is released.
     */
    public final synchronized void terminate(Map<String, String> headers) {
        if (currentCall == null || currentCall.deleted) {
            reset();
            return;
        }

        CallOpParam param = new CallOpParam(true);
        param.getTxOption().getHeaders().addAll(toHeaders(headers));

        try {
            registerThread();
            currentCall.hangup(param);
        } catch (Exception exception) {
            handleException(exception);
        } finally {
            param.delete();
        }
    }

    /**
     * Connects or disconnects the microphone from the call's audio.
     */
    public final synchronized void setMuted(boolean muted) {
        if (currentCall == null || currentCall.deleted || currentCall.audioIndex < 0 || endpoint == null) {
            return;
        }

        try {
            registerThread();
            AudioMedia callAudio = AudioMedia.typecastFromMedia(currentCall.getMedia(currentCall.audioIndex));
            AudioMedia microphone = endpoint.audDevManager().getCaptureDevMedia();
            if (muted) {
                microphone.stopTransmit(callAudio);
            } else {
                microphone.startTransmit(callAudio);
            }
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * Puts the call on hold, or takes it off hold with a re-INVITE.
     */
    public final synchronized void setHold(boolean hold) {
        if (currentCall == null || currentCall.deleted) {
            return;
        }

        CallOpParam param = new CallOpParam(true);

        try {
            registerThread();
            if (hold) {
                currentCall.setHold(param);
            } else {
                param.getOpt().setFlag(pjsua_call_flag.PJSUA_CALL_UNHOLD.swigValue());
                currentCall.reinvite(param);
            }
        } catch (Exception exception) {
            handleException(exception);
        } finally {
            param.delete();
        }
    }

    public final synchronized void sendDtmf(String digits) {
        if (currentCall == null || currentCall.deleted) {
            return;
        }

        try {
            registerThread();
            currentCall.dialDtmf(digits);
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    /**
     * Drops the current call and unregisters the account; the listener hears the unregistration
     * as onNetworkState(false, ...), after which the account is deleted.
     */
    public final synchronized void reset() {
        registerThread();

        if (currentCall != null) {
            currentCall.delete();
            currentCall = null;
        }

        if (account == null) {
            return;
        }

        try {
            if (accountConfig != null) {
                // Never registered, so there is nothing to unregister.
                deleteAccount();
            } else {
                account.setRegistration(false);
            }
        } catch (Exception exception) {
            handleException(exception);
            deleteAccount();
        }
    }

    @Override
    public final void onRegState2(boolean desiredRegister, boolean successfullyRegister) {
        if (listener != null) {
            listener.onNetworkState(desiredRegister, successfullyRegister);
        }

        if (!desiredRegister) {
            synchronized (this) {
                deleteAccount();
            }
        }
    }

    @Override
    public final void onCall(SipCall call) {
        if (listener != null) {
            listener.onCallState(call);
        }
    }

    private void deleteAccount() {
        if (account != null) {
            account.listener = null;
            account.delete();
            account = null;
        }
        accountConfig = null;
        config = null;
    }

    /**
     * pjsua refuses calls from threads it does not know, such as the main and Timer threads.
     */
    private void registerThread() {
        if (endpoint == null) {
            return;
        }

        try {
            if (!endpoint.libIsThreadRegistered()) {
                endpoint.libRegisterThread(Thread.currentThread().getName());
            }
        } catch (Exception exception) {
            handleException(exception);
        }
    }

    private static SipHeaderVector toHeaders(Map<String, String> headers) {
        SipHeaderVector vector = new SipHeaderVector();
        if (headers == null) {
            return vector;
        }

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            SipHeader header = new SipHeader();
            header.setHName(entry.getKey());
            header.setHValue(entry.getValue());
            vector.add(header);
        }
        return vector;
    }
}
