/*
 * Runs one VoIP call at a time, as a lazily created singleton: outgoing calls ask the server for a
 * call configuration and then register a SIP account through CallManager, while incoming calls
 * start from a server-pushed CallConfiguration. Each call kind puts one of this class's
 * SipEventListener instances on CallManager before registration starts, and that listener's
 * callbacks then drive the call. The listeners move the shared `state` field and keep at most one
 * pending `timeoutTask` on the shared Timer. They report progress through updateCallState, which
 * plays tones or the ringtone on the main thread and then forwards the UiMode to `listener`, or
 * stores it as pending. A call leaves IDLE for PREPARING when it starts. release resets
 * CallManager and then this object, while reset only stops the call UI and returns to IDLE.
 */
package com.pelratia.bisphoneplus.voip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.audioManager.PlaybackCompletionFallback;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.call.CallingActivity;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.voip.calg.type.Role;
import core.voip.cals.func.GetCallConfig;
import core.voip.cals.type.CallConfiguration;
import core.voip.cals.type.CallSwitch;
import core.voip.cals.type.CallType;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;

/**
 * Callers reach the single instance through getInstance, and the UI reads the public fields
 * (state, callId, callInfo, pending values) directly.
 */
public class CallManager2 {

    /**
     * Internal call progress. IDLE is the only state in which handleCallConfiguration accepts an
     * incoming call. At disconnect the listeners read this value to choose the EndReason, so the
     * order in which methods set it decides how a call is reported.
     */
    public enum CallState {
        IDLE,
        MAKING_CALL,
        PREPARING,
        RINGING,
        INCOMING,
        OUTGOING,
        DESTROYING,
        HANGING;
    }

    /**
     * The name is sent as the X-srv header value. handleCallConfiguration pairs APP_TO_APP with
     * A2A and OUT_TO_APP with O2A, and startOutgoingCall requests APP_TO_OUT and uses A2O.
     */
    public enum ServiceType2 {
        A2A,
        A2O,
        O2A,
        M2M,
    }

    /**
     * Sent together with UiMode.ENDED, and used by updateAudio to pick the closing tone.
     */
    public enum EndReason {
        USER_UNAVAILABLE,
        USER_BUSY,
        NO_ANSWER,
        CANCELED,
        NORMAL,
        MISSED,
        DECLINED
    }

    /**
     * What the call screen should show. It is passed to CallingActivity as the "uiMode" extra and
     * to CallStateListener.onCallStateChanged2.
     */
    public enum UiMode {
        CONNECTING,
        DIALING,
        REGISTERING,
        CALLING,
        RINGING,
        IN_CALL,
        ENDED
    }

    /**
     * volatile so that, under the double-checked locking in getInstance, another thread can never
     * see a reference to a half-built object.
     */
    private static volatile CallManager2 instance;

    /**
     * Copied from the CallSwitch of each configuration. It is sent as the X-call-id header and the
     * "callID" activity extra.
     */
    public String callId;
    /**
     * Static and overwritten by each new configuration. Timer.schedule reads both values as
     * millisecond delays: ringingTimeout bounds the wait for an answer, and dialingTimeout bounds
     * the callee's wait for the INVITE after registration.
     */
    private static int ringingTimeout;
    private static int dialingTimeout;

    /**
     * All timeout tasks run on this one Timer thread, not on the main thread. timeoutTask holds
     * the only task that cancelTimeout can cancel, so each new task is scheduled only after the
     * old one is cleared.
     */
    private final Timer timer = new Timer();
    private TimerTask timeoutTask = null;

    /**
     * The listeners read this field at disconnect to choose the EndReason. For example, HANGING
     * set by hangUp turns a later disconnect into NORMAL.
     */
    public CallState state = CallState.IDLE;
    /**
     * m2mListener calls start, stop and destroy on this object, and reset stops it whenever it is
     * set.
     */
    public Lifecycle callUi;
    public ServiceType2 serviceType;
    /**
     * Partner of an outgoing call. A2A dials userId, while A2O dials name and sends it as
     * X-dst-pno.
     */
    public UserEntry callInfo;

    /**
     * Copied from CallSwitch.TVT, or set by TdtCallback. It is sent as X-tdt both when the SIP
     * account is registered and again in the makeCall headers.
     */
    String tdt = null;

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating an instance.
     */
    public static CallManager2 getInstance() {
        if (instance == null) {
            synchronized (CallManager2.class) {
                if (instance == null) {
                    instance = new CallManager2();
                }
            }
        }

        return instance;
    }

    /**
     * Notified with each UiMode and EndReason change, and with the callId once an outgoing
     * configuration arrives.
     */
    public interface CallStateListener {
        void onCallStateChanged2(UiMode state, EndReason endReason);
        void onCallIdReceived(String callId);
    }

    public CallStateListener listener;
    /**
     * Filled only while listener is null, and each update overwrites the last one, so a screen
     * that attaches late can read just the most recent state.
     */
    public UiMode pendingStatus = null;
    public EndReason pendingEndReason = null;

    /**
     * Places its call through startM2MCall and drives callUi directly. Unlike the other listeners
     * it sends no updateCallState, so no tones or UiMode changes come from it.
     */
    public SipEventListener m2mListener = new SipEventListener() {

        @Override
        public void onRegistrationState(boolean state) {
            // true calls CallManager.register. false shows the "unavailable" alert and resets,
            // stopping the UI first.
            if (state) {
                CallManager.getInstance().register();
            } else {
                if (callUi != null) {
                    callUi.stop();
                }
                AlertMessage.postCallFailure(Main.appContext.getString(R.string.call_unavailable_call_now));
                reset();
            }
        }

        @Override
        public void onNetworkState(boolean registered, boolean state) {
            // Both flags true places the call. registered true with state false stops the UI and
            // resets. registered false with state true resets and then destroys the UI. Both false
            // is only logged.
            if (registered) {
                if (state) {
                    CallManager2.this.state = CallState.MAKING_CALL;
                    startM2MCall();
                } else {
                    if (callUi != null) {
                        callUi.stop();
                    }
                    reset();
                }
            } else {
                if (state) {
                    reset();
                    if (callUi != null) {
                        callUi.destroy();
                    }
                } else {
                    Main.logger.error("Unsuccessful Unregistration, What should we do?");
                }
            }
        }

        @Override
        public void onIncomingCall(SipCall callParams) {
            try {
                Main.logger.debug("Dario M2M" + callParams.getInfo().getState() + " " + callParams.getInfo().getLastStatusCode() + " " + callParams.lastStatusCode);

                // Both branches of the status-code test stop callUi, so busy and decline codes end
                // the same way as any other disconnect. release then clears CallManager and
                // returns to IDLE.
                if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    if (callParams.getInfo().getLastStatusCode() != pjsip_status_code.PJSIP_SC_BUSY_HERE &&
                            callParams.getInfo().getLastStatusCode() != pjsip_status_code.PJSIP_SC_BUSY_EVERYWHERE &&
                            callParams.getInfo().getLastStatusCode() != pjsip_status_code.PJSIP_SC_DECLINE) {
                        if (callUi != null) {
                            callUi.stop();
                        }
                    } else if (callUi != null) {
                        callUi.stop();
                    }

                    release();
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    if (callUi != null) {
                        callUi.start();
                    }
                    state = CallState.OUTGOING;
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void onCallState(SipCall call) {

        }
    };

    /**
     * Listener for outgoing app-to-app calls, installed by startAppCall just before sendInvite
     * registers as CALLER.
     */
    private SipEventListener callerListener = new SipEventListener() {

        @Override
        public void onRegistrationState(boolean state) {
            if (state) {
                CallManager.getInstance().register();
            } else {
                AlertMessage.postCallFailure(Main.appContext.getString(R.string.call_unavailable_call_now));
                reset();
            }
        }

        @Override
        public void onNetworkState(boolean registered, boolean state) {
            if (registered) {
                // Registration succeeded: MAKING_CALL marks the call as dialed but not answered,
                // and callPartner arms the no-answer timer and dials.
                if (state) {
                    CallManager2.this.state = CallState.MAKING_CALL;
                    callPartner();
                } else {
                    // registered true with state false only resets; no ENDED state is reported to
                    // the UI here.
                    reset();
                }
            } else {
                if (state) {
                    reset();
                } else {
                    Main.logger.error("Unsuccessful Unregistration, What should we do?");
                }
            }
        }

        @Override
        public void onIncomingCall(SipCall callParams) {
            try {
                Main.logger.debug("Dario " + callParams.getInfo().getState() + " " + callParams.getInfo().getLastStatusCode() + " " + callParams.lastStatusCode);

                if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {

                    // Cancelled first, so that the no-answer task cannot later report NO_ANSWER
                    // and call release a second time for this call.
                    cancelTimeout();

                    // A busy or decline code is refined by the call's lastStatusCode field: 487
                    // gives CANCELED, 200 gives NORMAL, and any other value gives USER_BUSY. For
                    // example, a BUSY_HERE disconnect whose field holds 486 is reported as
                    // USER_BUSY.
                    if (callParams.getInfo().getLastStatusCode() == pjsip_status_code.PJSIP_SC_BUSY_HERE ||
                            callParams.getInfo().getLastStatusCode() == pjsip_status_code.PJSIP_SC_BUSY_EVERYWHERE ||
                            callParams.getInfo().getLastStatusCode() == pjsip_status_code.PJSIP_SC_DECLINE) {

                        if (callParams.lastStatusCode == 487) {
                            updateCallState(UiMode.ENDED, EndReason.CANCELED);
                        } else if(callParams.lastStatusCode == 200){
                            updateCallState(UiMode.ENDED, EndReason.NORMAL);

                        } else {
                            updateCallState(UiMode.ENDED, EndReason.USER_BUSY);
                        }

                    } else {
                        // Any other code is judged by local progress: MAKING_CALL (never
                        // confirmed) gives NO_ANSWER, HANGING or OUTGOING gives NORMAL, and any
                        // other state stays CANCELED.
                        EndReason endReason = EndReason.CANCELED;

                        if (state == CallState.MAKING_CALL) {
                            endReason = EndReason.NO_ANSWER;
                        } else if (state == CallState.HANGING || state == CallState.OUTGOING) {
                            endReason = EndReason.NORMAL;
                        }

                        updateCallState(UiMode.ENDED, endReason);
                    }

                    release();
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    // OUTGOING is the state that later turns a disconnect into NORMAL, and the
                    // no-answer timer is cancelled because the call was answered.
                    state = CallState.OUTGOING;
                    cancelTimeout();
                    updateCallState(UiMode.IN_CALL, null);
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                    // CALLING maps to UiMode.DIALING, and EARLY maps to UiMode.CALLING, whose
                    // audio case plays the ringback tone.
                    updateCallState(UiMode.DIALING, null);
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                   //ringback tone is automatically playing using last state
                    updateCallState(UiMode.CALLING, null);
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void onCallState(SipCall call) {

        }
    };

    /**
     * Listener for app-to-outside calls, installed by startOutgoingCall. Unlike callerListener, a
     * failed network state reports USER_UNAVAILABLE, only busy codes (not DECLINE) mean USER_BUSY,
     * and an early state changes the UI only on 180.
     */
    private SipEventListener outgoingListener = new SipEventListener() {

        @Override
        public void onRegistrationState(boolean state) {
            if (state) {
                CallManager.getInstance().register();
            } else {
                AlertMessage.postCallFailure(Main.appContext.getString(R.string.call_unavailable_call_now));
                reset();
            }
        }

        @Override
        public void onNetworkState(boolean registered, boolean state) {
            if (registered) {
                if (state) {
                    CallManager2.this.state = CallState.MAKING_CALL;
                    callPartner();
                } else {
                    // Reported before reset so that updateAudio plays the unavailable tone and the
                    // screen shows why the call ended.
                    updateCallState(UiMode.ENDED, EndReason.USER_UNAVAILABLE);
                    reset();
                }
            } else {
                if (state) {
                    reset();
                } else {
                    Main.logger.error("Unsuccessful Unregistration, What should we do?");
                }
            }
        }

        @Override
        public void onIncomingCall(SipCall callParams) {
            try {
                Main.logger.debug("Dario " + callParams.getInfo().getState() + " " + callParams.getInfo().getLastStatusCode() + " " + callParams.lastStatusCode);

                if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {

                    cancelTimeout();

                    // Here DECLINE falls through to the state-based branch below, so a declined
                    // call ends as NO_ANSWER, NORMAL or CANCELED.
                    if (callParams.getInfo().getLastStatusCode() == pjsip_status_code.PJSIP_SC_BUSY_HERE ||
                            callParams.getInfo().getLastStatusCode() == pjsip_status_code.PJSIP_SC_BUSY_EVERYWHERE) {

                        updateCallState(UiMode.ENDED, EndReason.USER_BUSY);
                    } else {
                        EndReason endReason = EndReason.CANCELED;

                        if (state == CallState.MAKING_CALL) {
                            endReason = EndReason.NO_ANSWER;
                        } else if (state == CallState.HANGING || state == CallState.OUTGOING) {
                            endReason = EndReason.NORMAL;
                        }

                        updateCallState(UiMode.ENDED, endReason);
                    }

                    release();
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    state = CallState.OUTGOING;
                    cancelTimeout();

                    updateCallState(UiMode.IN_CALL, null);
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                    updateCallState(UiMode.DIALING, null);
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {
                    //ringback tone is automatically playing using last state
                    if (callParams.getInfo().getLastStatusCode() == pjsip_status_code.PJSIP_SC_RINGING){
                        // Only a 180 Ringing response moves the UI to CALLING and its ringback
                        // tone. Any other early response is only logged and leaves the UI as it
                        // was.
                        updateCallState(UiMode.CALLING, null);
                        Main.logger.debug("Dario ss 180/RINGING ");
                    }else{
                        Main.logger.debug("Dario ss 183/PROGRESSING");
                    }
                }

            } catch (Exception e) {
            }
        }

        @Override
        public void onCallState(SipCall call) {

        }
    };

    /**
     * Listener for incoming app-to-app calls, installed by handleCallConfiguration. After
     * registration it waits up to dialingTimeout for the INVITE (onCallState). The INVITE swaps in
     * a ringingTimeout missed-call timer and opens the ringing screen, and onIncomingCall ends the
     * call or puts it in progress.
     */
    private SipEventListener a2aCalleeListener = new SipEventListener() {

        @Override
        public void onRegistrationState(boolean state) {
            if (state) {
                // Sets serviceType because reset restores A2A and other code may have changed it
                // while the configuration was arriving.
                serviceType = ServiceType2.A2A;
                CallManager.getInstance().register();
            } else {
                reset();
            }
        }

        @Override
        public synchronized void onNetworkState(boolean registered, boolean state) {
            if (registered) {
                if (state) {
                    Main.logger.debug("A2A V2 register");

                    // An INVITE that came before this has already set the ringing limit.
                    if (CallManager2.this.state != CallState.PREPARING) {
                        return;
                    }

                    // If no INVITE arrives within dialingTimeout milliseconds, the task releases
                    // the SIP side and returns to IDLE without reporting an ENDED state to the UI.
                    cancelTimeout();

                    timeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            cancelTimeout();
                            release();
                        }
                    };

                    timer.schedule(timeoutTask, dialingTimeout);
                } else {
                    // Failed registration (registered true, state false) resets without any UI
                    // update, since no call screen is open yet on this path.
                    reset();
                }
            } else {
                if (state) {
                    reset();
                } else {
                    Main.logger.error("Unsuccessful Unregistration, What should we do?");
                }
            }
        }

        @Override
        public synchronized void onCallState(SipCall call) {

            // Treated as the arrival of the INVITE: the dialing timer is replaced by the ringing
            // timer, which reports MISSED and releases the call if it is not answered within
            // ringingTimeout milliseconds.
            cancelTimeout();

            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    updateCallState(UiMode.ENDED, EndReason.MISSED);

                    release();
                }
            };

            timer.schedule(timeoutTask, ringingTimeout);

            try {
                String remoteNumber = call.getInfo().getRemoteUri();
                // Keeps the text between "<sip:" and the first "@": a URI such as "\"x\"
                // <sip:12345@host>" gives "12345", which Long.valueOf turns into the partner IID.
                // A non-numeric result throws NumberFormatException, which the catch turns into a
                // reset.
                remoteNumber = remoteNumber.substring(remoteNumber.indexOf("<sip:") + 5, remoteNumber.indexOf("@"));

                Main.logger.debug("Dario " + remoteNumber);

                startCallActivity(Long.valueOf(remoteNumber), UiMode.RINGING, "", ServiceType2.A2A);
            } catch (Exception e) {
                Main.logger.error(e);
                reset();
            }

            // Set after the screen opens. prepareIncoming later moves it to INCOMING when the user
            // answers, and a disconnect while still RINGING is reported as MISSED.
            state = CallState.RINGING;
        }

        @Override
        public void onIncomingCall(SipCall callParams) {
            // Any call update stops the missed-call timer, whether the call was answered or ended.
            cancelTimeout();

            try {
                if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    updateCallState(UiMode.IN_CALL, null);
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    cancelTimeout();

                    // MISSED unless the user answered (INCOMING) or hung up (HANGING), both of
                    // which give NORMAL; DESTROYING gives DECLINED.
                    EndReason endReason = EndReason.MISSED;

                    if (state == CallState.INCOMING || state == CallState.HANGING) {
                        endReason = EndReason.NORMAL;
                    } else if (state == CallState.DESTROYING) {
                        endReason = EndReason.DECLINED;
                    }

                    updateCallState(UiMode.ENDED, endReason);

                    release();
                }

            } catch (Exception e) {
                Main.logger.debug(e.getMessage());
                reset();
            }
        }
    };

    /**
     * Listener for incoming outside-to-app calls, installed by handleCallConfiguration. It uses
     * the same dialing-then-ringing timer steps as a2aCalleeListener, but it shows the caller from
     * text fields parsed out of the remote URI instead of a numeric IID.
     */
    private SipEventListener o2aListener = new SipEventListener() {

        @Override
        public void onRegistrationState(boolean state) {
            if (state) {
                Main.logger.debug("O2A call init");
                // Sets serviceType because reset restores A2A, and the later steps of this call
                // must run as O2A.
                serviceType = ServiceType2.O2A;
                CallManager.getInstance().register();
            } else {
                reset();
            }
        }

        @Override
        public synchronized void onNetworkState(boolean registered, boolean state) {
            if (registered) {
                Main.logger.debug("O2A call register");
                if (state) {
                    // An INVITE that came before this has already set the ringing limit.
                    if (CallManager2.this.state != CallState.PREPARING) {
                        return;
                    }

                    cancelTimeout();

                    timeoutTask = new TimerTask() {
                        @Override
                        public void run() {
                            cancelTimeout();
                            release();
                        }
                    };

                    timer.schedule(timeoutTask, dialingTimeout);
                } else {
                    reset();
                }
            } else {
                if (state) {
                    reset();
                } else {
                    Main.logger.error("Unsuccessful Unregistration, What should we do?");
                }
            }
        }

        @Override
        public synchronized void onCallState(SipCall call) {

            try {
                Main.logger.debug("O2A onIncoming call " + call.getInfo().getAccId() + " " + call.getInfo().getCallIdString() + " " + call.getInfo().getRemoteUri());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Replaces the dialing timer: an unanswered call is reported as MISSED and released
            // after ringingTimeout milliseconds.
            cancelTimeout();

            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    updateCallState(UiMode.ENDED, EndReason.MISSED);

                    release();
                }
            };

            timer.schedule(timeoutTask, ringingTimeout);

            try {
                String remoteNumber = call.getInfo().getRemoteUri();

                String paersNo = "";
                String orgName = "";
                String userName = "";
                try {
                    // Each field is read in its own try, so one malformed field stays "" without
                    // losing the others. For "\"111-OrgName=X-OrgCntName=Y\" <sip:h>", the number
                    // is the text from the first quote to the first '-' ("111"), orgName runs from
                    // "OrgName=" to the next '-' ("X"), and userName runs from "OrgCntName=" to
                    // the last quote ("Y").
                    paersNo = remoteNumber.substring(remoteNumber.indexOf("\"") + 1, remoteNumber.indexOf("-"));
                } catch (Exception e) {
                    Main.logger.error(e);
                }
                try {
                    orgName = remoteNumber.substring(remoteNumber.indexOf("OrgName=") + 8, remoteNumber.indexOf("-", remoteNumber.indexOf("OrgName=") + 8));
                } catch (Exception e) {
                    Main.logger.error(e);
                }
                try {
                    userName = remoteNumber.substring(remoteNumber.indexOf("OrgCntName=") + 11, remoteNumber.lastIndexOf("\""));
                } catch (Exception e) {
                    Main.logger.error(e);
                }

                // The three lines travel to the screen in the "pno" extra. The partner IID is null
                // because an outside caller has none.
                String info = paersNo + "\n" + orgName + "\n" + userName;
                startCallActivity(null, UiMode.RINGING, info, ServiceType2.O2A);
            } catch (Exception e) {
                Main.logger.error(e);
                reset();
            }

            state = CallState.RINGING;
        }

        @Override
        public void onIncomingCall(SipCall callParams) {
            cancelTimeout();

            try {
                if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                    updateCallState(UiMode.IN_CALL, null);
                } else if (callParams.getInfo().getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    // Same end-reason rules as the app-to-app callee: MISSED by default, NORMAL
                    // after answer or hang-up, DECLINED when DESTROYING.
                    EndReason endReason = EndReason.MISSED;

                    if (state == CallState.INCOMING || state == CallState.HANGING) {
                        endReason = EndReason.NORMAL;
                    } else if (state == CallState.DESTROYING) {
                        endReason = EndReason.DECLINED;
                    }

                    updateCallState(UiMode.ENDED, endReason);
                    release();
                    Main.logger.debug("Dario Stop Sip");
                }
            } catch (Exception e) {
                Main.logger.debug(e.getMessage());
                reset();
            }
        }
    };

    /**
     * Entry point for server-pushed configurations. APP_TO_APP and OUT_TO_APP start an incoming
     * call only from IDLE, and APP_TO_OUT is rejected. The timeouts, callId and listener are all
     * set before registration begins, and dialingTimeout is taken from rcvCallTimeout.
     */
    public final void handleCallConfiguration(CallConfiguration config) {
        switch (config.type) {
            case APP_TO_OUT:
                Main.logger.error("Impossible to receive incoming A2O calls!");
                return;
            case APP_TO_APP:
                Main.logger.error("A2A v2");
                if (state != CallState.IDLE) {
                    return;
                }

                TelephonyManager telephonyManager = (TelephonyManager) Main.appContext.getSystemService(Context.TELEPHONY_SERVICE);

                // An ongoing cellular call (off-hook) makes this app-to-app call be ignored while
                // state is still IDLE, so no reset is needed.
                if (telephonyManager != null && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                     return;
                }

                // Set before anything that can fail, so that reset on a failure path really
                // returns to IDLE; reset returns early if the state is already IDLE.
                state = CallState.PREPARING;

                CallSwitch callSwitch = config.callSwitch;
                callId = callSwitch.callId;
                ringingTimeout = callSwitch.ringingTimeout;
                dialingTimeout = callSwitch.rcvCallTimeout;
                CallManager.getInstance().listener = a2aCalleeListener;

                sendInvite(callSwitch, Role.CALLEE);
                break;

            case OUT_TO_APP:
                Main.logger.info("Now we're talking! "+state);

                if (state != CallState.IDLE) {
                    return;
                }

                state = CallState.PREPARING;

                CallSwitch o2aSwitch = config.callSwitch;
                callId = o2aSwitch.callId;
                ringingTimeout = o2aSwitch.ringingTimeout;
                dialingTimeout = o2aSwitch.rcvCallTimeout;
                CallManager.getInstance().listener = o2aListener;

                // Checked after the listener and state are set, so reset here undoes the PREPARING
                // state.
                if (!(CallManager.isSupported() && CallManager.isAvailable())) {
                    reset();
                    return;
                }

                final SipAccountConfig.ConfigBuilder builder = new SipAccountConfig.ConfigBuilder();
                builder.username = String.valueOf(UserAccount.getInstance().myContact.userId);
                builder.password = "";
                builder.registrar = o2aSwitch.registrarAddress;
                builder.proxy = o2aSwitch.proxyAddress;
                final SipAccountConfig.ConfigBuilder portBuilder = builder.withPort(o2aSwitch.registrarPort);

                // The callee's registration carries its role, this callId, service O2A, version
                // "1", its own IID, app id and phone number, and the token sent as X-tdt.
                final Map<String, String> headers = new HashMap<>(7);
                headers.put("X-rol", Role.CALLEE.name().toLowerCase());


                headers.put("X-call-id", o2aSwitch.callId);
                headers.put("X-srv", ServiceType2.O2A.name());
                headers.put("X-ver", "1");

                headers.put("X-dst-iid", String.valueOf(UserAccount.getInstance().myContact.userId));
                headers.put("X-dst-app", String.valueOf(UserAccount.getInstance().appId));
                headers.put("X-dst-pno", UserAccount.getInstance().phoneNumber);
                tdt = o2aSwitch.TVT;
                headers.put("X-tdt", o2aSwitch.TVT);

                try {
                    CallManager callManager = CallManager.getInstance();
                    portBuilder.headers = headers;
                    callManager.registerAccount(portBuilder.build());
                } catch (SipException e) {
                    e.printStackTrace();
                    Main.logger.error(e);
                    reset();
                }

                break;

            default: {
                Main.logger.error("Lol wut?");
                break;
            }
        }
    }

    /**
     * Outgoing app-to-outside call. It shows an alert and stops if VoIP is unsupported or
     * unavailable, then opens the CONNECTING screen and enqueues a GetCallConfig(APP_TO_OUT)
     * request. The reply either fails and resets, or registers a CALLER account whose success
     * makes outgoingListener dial.
     */
    public final void startOutgoingCall(Long userId, String name) {
        if (!CallManager.isSupported()) {
            AlertMessage.postCall(Main.appContext.getString(R.string.call_unsupported_arch));
            return;
        }

        if (!CallManager.isAvailable()) {
            AlertMessage.postCall(Main.appContext.getString(R.string.call_unavailable_call_now));
            return;
        }

        callInfo = new UserEntry(userId, name);
        serviceType = ServiceType2.A2O;

        // PREPARING is set before the screen opens, so a failure while starting the activity can
        // reset back to IDLE.
        state = CallState.PREPARING;

        try {
            startCallActivity(callInfo.userId, UiMode.CONNECTING, callInfo.name, ServiceType2.A2O);
        } catch (Exception e) {
            Main.logger.error(e);
            reset();
            return;
        }

        GetCallConfig getCallConfig = new GetCallConfig(CallType.APP_TO_OUT);
        NetworkManager.getInstance().requestQueue.enqueue(
                new OutboundMessage(getCallConfig, MessageTypeRegistry.getTypeCode(GetCallConfig.class).shortValue(),
                        new MessageSender() {
                            @Override
                            public void send(Message message, Runnable sentCallback) {
                                sentCallback.run();

                                // A Failure resets the call and posts an alert. Only
                                // VOIP_NOT_EXISTS shows the server's description text; any other
                                // code gets a generic message.
                                if (message instanceof Failure) {
                                    reset();

                                    Failure failure = (Failure) message;
                                    String errorMessage;

                                    switch (failure.code) {
                                        case VOIP_NOT_EXISTS:
                                            errorMessage = failure.description;
                                            break;

                                        default:
                                            errorMessage = "unexpected failure happened!";
                                    }

                                    AlertMessage.postCallFailure(errorMessage);
                                } else if (message instanceof CallConfiguration) {
                                    // REGISTERING is reported before registration; updateAudio has
                                    // no case for it, so no sound changes.
                                    updateCallState(UiMode.REGISTERING, null);

                                    CallConfiguration config = (CallConfiguration) message;
                                    CallSwitch callSwitch = config.callSwitch;
                                    ringingTimeout = callSwitch.ringingTimeout;
                                    dialingTimeout = callSwitch.dialingTimeout;
                                    callId = callSwitch.callId;

                                    if(listener!=null)
                                    {
                                        listener.onCallIdReceived(callId);
                                    }

                                    // Installed before registerAccount, so the registration and
                                    // network callbacks for this call reach outgoingListener.
                                    CallManager.getInstance().listener = outgoingListener;

                                    final SipAccountConfig.ConfigBuilder builder = new SipAccountConfig.ConfigBuilder();
                                    builder.username = String.valueOf(UserAccount.getInstance().myContact.userId);
                                    builder.password = "";
                                    builder.registrar = callSwitch.registrarAddress;
                                    builder.proxy = callSwitch.proxyAddress;
                                    final SipAccountConfig.ConfigBuilder portBuilder = builder.withPort(callSwitch.registrarPort);

                                    // The caller's registration carries its role, service A2O,
                                    // version "1", its IID and app id, and X-tdt. The dialed
                                    // number is sent later by callPartner.
                                    final Map<String, String> headers = new HashMap<>(6);
                                    headers.put("X-rol", Role.CALLER.name().toLowerCase());
                                    headers.put("X-srv", ServiceType2.A2O.name());
                                    headers.put("X-ver", "1");

                                    headers.put("X-src-iid", String.valueOf(UserAccount.getInstance().myContact.userId));
                                    headers.put("X-src-app", String.valueOf(UserAccount.getInstance().appId));

                                    tdt = callSwitch.TVT;
                                    headers.put("X-tdt", callSwitch.TVT);

                                    try {
                                        CallManager callManager = CallManager.getInstance();
                                        portBuilder.headers = headers;
                                        callManager.registerAccount(portBuilder.build());
                                    } catch (SipException e) {
                                        e.printStackTrace();
                                        Main.logger.error(e);
                                        reset();
                                    }
                                } else {
                                    // Any reply that is neither a Failure nor a CallConfiguration
                                    // abandons the call.
                                    reset();
                                }
                            }
                        })
        );
    }

    /**
     * Outgoing app-to-app call: the same checks, screen and request as startOutgoingCall, but for
     * APP_TO_APP and with no partner name. The configuration installs callerListener and registers
     * through sendInvite with the CALLER role.
     */
    public final void startAppCall(Long userId) {
        if (!CallManager.isSupported()) {
            AlertMessage.postCall(Main.appContext.getString(R.string.call_unsupported_arch));
            return;
        }

        if (!CallManager.isAvailable()) {
            AlertMessage.postCall(Main.appContext.getString(R.string.call_unavailable_call_now));
            return;
        }

        serviceType = ServiceType2.A2A;
        callInfo = new UserEntry(userId, null);

        state = CallState.PREPARING;

        try {
            startCallActivity(callInfo.userId, UiMode.CONNECTING, callInfo.name, ServiceType2.A2A);
        } catch (Exception e) {
            Main.logger.error(e);
            reset();
            return;
        }

        GetCallConfig getCallConfig = new GetCallConfig(CallType.APP_TO_APP);
        NetworkManager.getInstance().requestQueue.enqueue(
                new OutboundMessage(getCallConfig, MessageTypeRegistry.getTypeCode(GetCallConfig.class).shortValue(),
                        new MessageSender() {
                            @Override
                            public void send(Message message, Runnable sentCallback) {
                                sentCallback.run();

                                if (message instanceof Failure) {
                                    reset();

                                    Failure failure = (Failure) message;
                                    String errorMessage;

                                    switch (failure.code) {
                                        case VOIP_NOT_EXISTS:
                                            errorMessage = failure.description;
                                            break;

                                        default:
                                            errorMessage = "unexpected failure happened!";
                                    }

                                    AlertMessage.postCallFailure(errorMessage);
                                } else if (message instanceof CallConfiguration) {
                                    updateCallState(UiMode.REGISTERING, null);

                                    CallConfiguration config = (CallConfiguration) message;
                                    CallSwitch callSwitch = config.callSwitch;

                                    ringingTimeout = callSwitch.ringingTimeout;
                                    dialingTimeout = callSwitch.dialingTimeout;
                                    callId = callSwitch.callId;

                                    if(listener!=null)
                                    {
                                        listener.onCallIdReceived(callId);
                                    }

                                    CallManager.getInstance().listener = callerListener;

                                    sendInvite(callSwitch, Role.CALLER);
                                } else {
                                    reset();
                                }
                            }
                        })
        );
    }

    /**
     * A repeated call, or a call with no active call, does nothing. HANGING is set before the
     * hangup is sent so that the disconnect that follows is reported as NORMAL.
     */
    public final void hangUp() {
        if (state == CallState.HANGING || state == CallState.IDLE) {
            return;
        }

        state = CallState.HANGING;
        final Map<String, String> headers = new HashMap<>(1);
        headers.put("X-dst-app", String.valueOf(UserAccount.getInstance().appId));
        CallManager.getInstance().sendHangup(headers);
    }

    /**
     * Answers the ringing call once: the missed-call timer is cancelled, and INCOMING makes the
     * later disconnect count as NORMAL instead of MISSED.
     */
    public final void prepareIncoming() {
        if (state == CallState.INCOMING) {
            return;
        }

        cancelTimeout();

        state = CallState.INCOMING;

        final Map<String, String> headers = new HashMap<>(1);
        headers.put("X-dst-app", String.valueOf(UserAccount.getInstance().appId));
        CallManager.getInstance().sendIncoming(headers);
    }

    public static void setMicMuted(boolean muted) {
        CallManager.getInstance().setMuted(muted);
    }

    /**
     * Builds and registers the SIP account for app-to-app calls in both roles. Only the callee
     * checks support and availability here, because startAppCall already checked them for the
     * caller. X-srv is always A2A.
     */
    private void sendInvite(CallSwitch callSwitch, Role role) {
        if (role == Role.CALLEE && !((CallManager.isSupported() && CallManager.isAvailable()))) {
            reset();
            return;
        }

        SipAccountConfig.ConfigBuilder builder = new SipAccountConfig.ConfigBuilder();
        builder.username = String.valueOf(UserAccount.getInstance().myContact.userId);
        builder.password = "";
        builder.registrar = callSwitch.registrarAddress;
        builder.proxy = callSwitch.proxyAddress;
        SipAccountConfig.ConfigBuilder portBuilder = builder.withPort(callSwitch.registrarPort);

        final Map<String, String> headers = new HashMap<>(6);
        headers.put("X-rol", role.name().toLowerCase());
        headers.put("X-srv", ServiceType2.A2A.name());
        headers.put("X-ver", "1");

        headers.put("X-src-iid", String.valueOf(UserAccount.getInstance().myContact.userId));
        headers.put("X-src-app", String.valueOf(UserAccount.getInstance().appId));

        tdt = callSwitch.TVT;

        headers.put("X-tdt", callSwitch.TVT);

        try {
            CallManager callManager = CallManager.getInstance();
            portBuilder.headers = headers;
            callManager.registerAccount(portBuilder.build());
        } catch (SipException e) {
            e.printStackTrace();
            Main.logger.error(e);
            reset();
        }
    }

    /**
     * Audio work is posted to the main thread first; the state then goes to the listener, or into
     * the pending fields when no listener is attached.
     */
    public final void updateCallState(UiMode state, EndReason endReason) {
        updateAudio(state, endReason);

        if (listener != null) {
            listener.onCallStateChanged2(state, endReason);
        } else {
            pendingStatus = state;
            pendingEndReason = endReason;
        }
    }

    /**
     * Safe to call repeatedly: it cancels the pending task, if there is one, and clears the field
     * so the next task can be scheduled.
     */
    public final void cancelTimeout() {
        if(timeoutTask != null)
        {
            timeoutTask.cancel();
            timeoutTask = null;
        }
    }

    /**
     * Stops callUi even when already IDLE, then returns early in that case. Otherwise it restores
     * the default A2A service type and marks IDLE. It does not cancel the timer or touch the SIP
     * side; release does the SIP part.
     */
    public final void reset() {
        if (callUi != null) {
            callUi.stop();
        }

        if (state == CallState.IDLE) {
            return;
        }

        serviceType = ServiceType2.A2A;
        state = CallState.IDLE;
    }

    /**
     * Full teardown: CallManager is reset first, and then this object's state.
     */
    final synchronized void release() {
        CallManager.getInstance().reset();
        reset();
    }

    /**
     * Runs on the main handler, so the MediaPlayer, vibrator and music-player calls happen on the
     * main thread. UiMode.REGISTERING and null have no case and change nothing.
     */
    private void updateAudio(final UiMode uiMode, final EndReason endReason) {

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (uiMode == null) {
                    return;
                }
                switch (uiMode) {
                    case CONNECTING:
                    case DIALING:
                        MusicPlayer.getInstance().pauseForBluetooth();
                        MusicPlayer.getInstance().pauseSystemMusic();
                        break;
                    case CALLING:
                        // The ringback tone is routed away from the speakerphone before it plays.
                        MusicPlayer.getInstance().setSpeakerphone(false);
                        MusicPlayer.getInstance().playTone(23);
                        break;
                    // On answer the ringback tone stops, playback is restored, and the phone
                    // vibrates once for 300 ms if it has a vibrator.
                    case IN_CALL: {
                        MusicPlayer.getInstance().resumeAfterInterruption();
                        MusicPlayer.getInstance().stopTone();
                        MusicPlayer player = MusicPlayer.getInstance();
                        if (player.vibrator != null && player.vibrator.hasVibrator()) {
                            player.vibrator.vibrate(300L);
                        }
                        break;
                    }
                    case ENDED:
                        // Any tone still playing is stopped before the end tone for the reason is
                        // chosen; a null reason plays no end tone.
                        MusicPlayer.getInstance().stopTone();
                        MusicPlayer.getInstance().resumeAfterInterruption();

                        if (endReason != null) {
                            switch (endReason) {

                                case USER_BUSY:
                                    MusicPlayer.getInstance().playTone(17);
                                    break;
                                case USER_UNAVAILABLE:
                                    MusicPlayer.getInstance().playTone(20);
                                    break;
                                case CANCELED:
                                case NO_ANSWER:
                                case DECLINED:
                                case MISSED:
                                case NORMAL:
                                    MusicPlayer.getInstance().playTone(27);
                                    break;
                            }
                        }

                        MusicPlayer.getInstance().resumeFromBluetooth();
                        break;
                    case RINGING: {
                        MusicPlayer.getInstance().pauseForBluetooth();
                        MusicPlayer player = MusicPlayer.getInstance();
                        // Pause any playing media and remember whether it was playing
                        if (player.musicPlayer != null) {
                            if (player.musicPlayer.isPlaying()) {
                                player.resumeAfterCall = true;
                                player.musicPlayer.pause();
                                player.notifyTrackChanged(player.getCurrentTrackKey());
                            } else {
                                player.resumeAfterCall = false;
                            }
                        }
                        // A ringtone that is already playing is released first, so that two
                        // ringtone players never sound together.
                        if (player.ringtonePlayer != null && player.ringtonePlayer.isPlaying()) {
                            MusicPlayer.releasePlayer(player.ringtonePlayer);
                            player.ringtonePlayer = null;
                        }
                        try {
                            player.ringtonePlayer = new MediaPlayer();
                            // STREAM_RING makes the ringtone follow the ring volume rather than
                            // the media volume. A failing IOException is only logged, so vibration
                            // and the flags below still apply.
                            player.ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                            player.ringtonePlayer.setDataSource(Main.appContext, MusicPlayer.callSoundUri);
                            player.ringtonePlayer.setOnCompletionListener(new PlaybackCompletionFallback(player));
                            player.ringtonePlayer.prepare();
                            player.ringtonePlayer.start();
                        } catch (IOException e) {
                            Main.logger.warn(e);
                        }
                        // With Android's pattern rules this waits 200 ms, vibrates 1200 ms, pauses
                        // 1800 ms and vibrates 1200 ms, then repeats from index 2 (pause 1800,
                        // vibrate 1200) until cancelled. It is skipped in silent mode.
                        if (player.audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT && player.vibrator.hasVibrator()) {
                            player.vibrator.vibrate(new long[]{200L, 1200L, 1800L, 1200L}, 2);
                        }
                        player.ringtoneActive = true;
                        player.bluetoothPaused = false;
                        break;
                    }
                }
            }
        });
    }

    /**
     * Opens the call screen with the call id, partner IID, UiMode, service and "pno" text; endMode
     * is always null here. NEW_TASK is needed because the activity is started from the application
     * context. Afterwards the matching audio is applied, for example the ringtone for RINGING.
     */
    private void startCallActivity(final Long callPartyIid, final UiMode uiMode, final String pno, final ServiceType2 service) {
        Intent i = new Intent(Main.appContext, CallingActivity.class);
        i.putExtra("callID", callId);
        i.putExtra("callPartyIID", callPartyIid);
        i.putExtra("uiMode", uiMode);
        i.putExtra("endMode", (Serializable) null);
        i.putExtra("pno", pno);
        i.putExtra("service", service);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        Main.appContext.startActivity(i);

        updateAudio(uiMode, null);
    }

    /**
     * Dials callInfo.userId with the token, the service name, version, own IID and app id, the
     * partner name as X-rid, and the partner id as X-dst-pno. callInfo and serviceType must be set
     * beforehand.
     */
    private void startM2MCall() {
        Map<String, String> headers = new HashMap<>(7);
        headers.put("X-tdt", tdt);
        headers.put("X-srv", serviceType.name());
        headers.put("X-ver", "1");
        headers.put("X-src-iid", String.valueOf(UserAccount.getInstance().myContact.userId));
        headers.put("X-src-app", String.valueOf(UserAccount.getInstance().appId));
        headers.put("X-rid", callInfo.name);
        headers.put("X-dst-pno", String.valueOf(callInfo.userId));
        CallManager.getInstance().makeCall(String.valueOf(callInfo.userId), headers);
    }

    private void callPartner() {
        // The no-answer timer is armed before dialing. If the call is not confirmed within
        // ringingTimeout milliseconds, it reports NO_ANSWER and releases.
        timeoutTask = new TimerTask() {
            @Override
            public void run() {
                updateCallState(UiMode.ENDED, EndReason.NO_ANSWER);
                release();
            }
        };
        timer.schedule(timeoutTask, ringingTimeout);

        Map<String, String> headers = new HashMap<>(8);
        headers.put("X-tdt", tdt);
        headers.put("X-srv", serviceType.name());
        headers.put("X-ver", "1");
        headers.put("X-src-iid", String.valueOf(UserAccount.getInstance().myContact.userId));
        headers.put("X-src-app", String.valueOf(UserAccount.getInstance().appId));
        headers.put("X-src-pno", UserAccount.getInstance().countryCode + UserAccount.getInstance().phoneNumber);

        // A missing callId is sent as an empty X-call-id header and logged, instead of failing the
        // call.
        if (callId == null) {
            callId = "";
            Main.logger.error(new IllegalArgumentException("callID is null"));
        }
        headers.put("X-call-id", callId);

        // A2O puts the partner name into X-dst-pno and dials that name, while A2A puts the IID
        // into X-dst-iid and dials the IID. For example, an A2A partner with IID 42 is dialed as
        // "42".
        if (serviceType == ServiceType2.A2O) {
            headers.put("X-dst-pno", callInfo.name);
        } else if (serviceType == ServiceType2.A2A) {
            headers.put("X-dst-iid", String.valueOf(callInfo.userId));
        }

        CallManager.getInstance().makeCall(serviceType == ServiceType2.A2O ? callInfo.name : String.valueOf(callInfo.userId), headers);
        updateCallState(UiMode.DIALING, null);
    }
}
