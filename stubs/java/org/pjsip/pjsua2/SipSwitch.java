/* Stand-in for pjsip's pjsua2 (native SIP stack): the in-process switch behind Endpoint, Account and Call. */
package org.pjsip.pjsua2;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Registers accounts under the user part of their SIP URI and connects each call to the account
 * registered under the user part of the called URI. A call to a user who is not registered yet
 * waits in CALLING until that user registers or the caller hangs up. Each call has two legs, one
 * per side; answering with 1xx moves both to EARLY, with 2xx to CONFIRMED with active audio, and
 * a hang-up, or an answer of 3xx and above, moves both to DISCONNECTED with that status code.
 * State changes and callbacks run in order on one worker thread.
 */
final class SipSwitch {

    static final int INVALID_ID = -1;
    /**
     * Every successful registration reports this fixed lifetime in seconds, whereas in pjsua2 the
     * lifetime comes from the registrar's response.
     */
    private static final long EXPIRATION_SECONDS = 300;

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pjsua-worker");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Map<String, Account> REGISTERED = new HashMap<>();
    private static final Map<Integer, Leg> LEGS = new HashMap<>();
    private static final List<Leg> WAITING = new ArrayList<>();
    private static int lastCallId = INVALID_ID;
    private static int lastAccountId = INVALID_ID;
    private static volatile LogConfig logConfig;

    /**
     * One side of a call.
     */
    static final class Leg {
        final int id;
        final Account account;
        final boolean incoming;
        final String calledUser;
        final String remoteUri;
        final String callIdString;
        final AudioMedia media = new AudioMedia();
        Call call;
        Leg peer;
        pjsip_inv_state state = pjsip_inv_state.PJSIP_INV_STATE_NULL;
        pjsip_status_code lastStatusCode;
        pjsua_call_media_status mediaStatus;

        Leg(Account account, boolean incoming, String calledUser, String remoteUri, String callIdString) {
            this.id = ++lastCallId;
            this.account = account;
            this.incoming = incoming;
            this.calledUser = calledUser;
            this.remoteUri = nameAddr(remoteUri);
            this.callIdString = callIdString;
        }
    }

    private SipSwitch() {
    }

    /**
     * The user part of a SIP URI: "1234" of "<sip:1234@host:5060;transport=tcp>".
     */
    static String userOf(String uri) {
        String user = uri.trim();
        if (user.startsWith("<")) {
            user = user.substring(1);
        }
        if (user.startsWith("sip:")) {
            user = user.substring(4);
        } else if (user.startsWith("sips:")) {
            user = user.substring(5);
        }
        int end = user.indexOf('@');
        if (end < 0) {
            end = user.length();
            for (char stop : new char[]{';', '>', ':'}) {
                if (user.indexOf(stop) >= 0) {
                    end = Math.min(end, user.indexOf(stop));
                }
            }
        }
        return user.substring(0, end);
    }

    /**
     * A URI as a SIP header shows it, within angle brackets: "<sip:1234@host>".
     */
    private static String nameAddr(String uri) {
        return uri.indexOf('<') >= 0 ? uri : "<" + uri.trim() + ">";
    }

    static synchronized int nextAccountId() {
        return ++lastAccountId;
    }

    static void setLogConfig(LogConfig config) {
        logConfig = config;
    }

    static void log(int level, String message) {
        LogConfig config = logConfig;
        if (config != null && config.writer != null && level <= config.level) {
            config.writer.write(new LogEntry(level, message));
        }
    }

    private static void post(final Runnable task) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    StringWriter trace = new StringWriter();
                    e.printStackTrace(new PrintWriter(trace));
                    log(1, "Callback failed: " + trace);
                }
            }
        });
    }

    static void register(final Account account, final boolean renew) {
        post(new Runnable() {
            @Override
            public void run() {
                if (account.deleted) {
                    return;
                }
                account.onRegStarted(new OnRegStartedParam());
                List<Leg> arrived = new ArrayList<>();
                synchronized (SipSwitch.class) {
                    if (renew) {
                        REGISTERED.put(account.user, account);
                        for (Iterator<Leg> waiting = WAITING.iterator(); waiting.hasNext(); ) {
                            Leg leg = waiting.next();
                            if (leg.calledUser.equals(account.user)) {
                                waiting.remove();
                                arrived.add(leg);
                            }
                        }
                    } else if (REGISTERED.get(account.user) == account) {
                        REGISTERED.remove(account.user);
                    }
                }
                log(4, (renew ? "Registered " : "Unregistered ") + account.user);
                // Registration and unregistration always succeed here with 200, at once and
                // without sending a REGISTER request; in pjsua2 this callback carries the
                // registrar's actual answer, which can be a failure or a timeout.
                account.onRegState(new OnRegStateParam(pjsip_status_code.PJSIP_SC_OK, renew ? EXPIRATION_SECONDS : 0));
                for (Leg leg : arrived) {
                    offer(leg, account);
                }
            }
        });
    }

    static synchronized void unregister(Account account) {
        if (account.user != null && REGISTERED.get(account.user) == account) {
            REGISTERED.remove(account.user);
        }
    }

    static void makeCall(Call call, Account account, String dstUri) {
        final Leg leg;
        synchronized (SipSwitch.class) {
            leg = new Leg(account, false, userOf(dstUri), dstUri, UUID.randomUUID().toString());
            leg.call = call;
            call.leg = leg;
            LEGS.put(leg.id, leg);
        }
        post(new Runnable() {
            @Override
            public void run() {
                Account callee;
                synchronized (SipSwitch.class) {
                    leg.state = pjsip_inv_state.PJSIP_INV_STATE_CALLING;
                    callee = REGISTERED.get(leg.calledUser);
                    if (callee == null) {
                        WAITING.add(leg);
                    }
                }
                log(4, "Call " + leg.id + " to " + leg.calledUser + ": CALLING");
                callState(leg, 0);
                if (callee != null) {
                    offer(leg, callee);
                }
            }
        });
    }

    /**
     * Runs on the worker: gives the callee the other leg of the call.
     */
    private static void offer(Leg caller, Account callee) {
        Leg leg;
        synchronized (SipSwitch.class) {
            if (caller.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                return;
            }
            leg = new Leg(callee, true, null, caller.account.idUri, caller.callIdString);
            leg.state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
            leg.peer = caller;
            caller.peer = leg;
            LEGS.put(leg.id, leg);
        }
        log(4, "Call " + leg.id + " from call " + caller.id + ": INCOMING");
        if (!callee.deleted) {
            callee.onIncomingCall(new OnIncomingCallParam(leg.id));
        }
    }

    static synchronized void attach(int callId, Call call) {
        Leg leg = LEGS.get(callId);
        if (leg != null) {
            leg.call = call;
            call.leg = leg;
        }
    }

    static void detach(Leg leg, Call call) {
        boolean ended;
        synchronized (SipSwitch.class) {
            if (leg.call == call) {
                leg.call = null;
            }
            ended = leg.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
        }
        if (!ended) {
            hangup(leg, null);
        }
    }

    static void answer(final Leg leg, final pjsip_status_code code) {
        if (code.swigValue() >= 300) {
            hangup(leg, code);
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                boolean confirmed = code.swigValue() >= 200;
                Leg peer;
                synchronized (SipSwitch.class) {
                    if (!leg.incoming || (leg.state != pjsip_inv_state.PJSIP_INV_STATE_INCOMING
                            && leg.state != pjsip_inv_state.PJSIP_INV_STATE_EARLY)) {
                        return;
                    }
                    peer = leg.peer;
                    for (Leg side : new Leg[]{leg, peer}) {
                        side.state = confirmed ? pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED : pjsip_inv_state.PJSIP_INV_STATE_EARLY;
                        side.lastStatusCode = code;
                        side.mediaStatus = confirmed ? pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE : null;
                    }
                }
                log(4, "Call " + leg.id + " answered " + code.swigValue() + ": " + leg.state);
                callState(leg, code.swigValue());
                callState(peer, code.swigValue());
                if (confirmed) {
                    mediaState(leg);
                    mediaState(peer);
                }
            }
        });
    }

    /**
     * A null code picks the usual one: 200 for an answered call, 603 for an incoming call that is
     * refused, 487 for an outgoing call that is cancelled.
     */
    static void hangup(final Leg leg, final pjsip_status_code code) {
        post(new Runnable() {
            @Override
            public void run() {
                Leg peer;
                pjsip_status_code status = code;
                synchronized (SipSwitch.class) {
                    if (leg.state == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                        return;
                    }
                    if (status == null) {
                        status = leg.state == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED ? pjsip_status_code.PJSIP_SC_OK
                                : leg.incoming ? pjsip_status_code.PJSIP_SC_DECLINE : pjsip_status_code.PJSIP_SC_REQUEST_TERMINATED;
                    }
                    peer = leg.peer;
                    WAITING.remove(leg);
                    for (Leg side : new Leg[]{leg, peer}) {
                        if (side != null) {
                            side.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
                            side.lastStatusCode = status;
                            side.mediaStatus = null;
                            LEGS.remove(side.id);
                        }
                    }
                }
                log(4, "Call " + leg.id + " ended " + status.swigValue() + ": DISCONNECTED");
                callState(leg, status.swigValue());
                if (peer != null) {
                    callState(peer, status.swigValue());
                }
            }
        });
    }

    static void hold(final Leg leg, final boolean hold) {
        post(new Runnable() {
            @Override
            public void run() {
                Leg peer;
                synchronized (SipSwitch.class) {
                    if (leg.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                        return;
                    }
                    peer = leg.peer;
                    leg.mediaStatus = hold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_LOCAL_HOLD : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
                    peer.mediaStatus = hold ? pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD : pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE;
                }
                log(4, "Call " + leg.id + (hold ? " held" : " resumed"));
                mediaState(leg);
                mediaState(peer);
            }
        });
    }

    static synchronized void dialDtmf(Leg leg, String digits) throws Exception {
        if (leg.state != pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
            throw new Exception("Call " + leg.id + " is not confirmed");
        }
        if (!digits.matches("[0-9*#A-Da-d]+")) {
            throw new Exception("Not DTMF digits: " + digits);
        }
        // Past the two checks, the digits are only logged and nothing reaches the other leg's
        // Call, unlike pjsua2, where dialDtmf sends the digits to the remote party.
        log(4, "Call " + leg.id + " sent DTMF " + digits);
    }

    static synchronized CallInfo info(Leg leg) {
        CallMediaInfoVector media = new CallMediaInfoVector();
        if (leg.mediaStatus != null) {
            media.add(new CallMediaInfo(pjmedia_type.PJMEDIA_TYPE_AUDIO, leg.mediaStatus));
        }
        return new CallInfo(leg.id, leg.account.id, leg.callIdString, leg.remoteUri, leg.state, leg.lastStatusCode, media);
    }

    static synchronized boolean isActive(Leg leg) {
        return leg.state != pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
    }

    static synchronized Media media(Leg leg, long index) {
        return index == 0 && leg.mediaStatus != null ? leg.media : null;
    }

    /**
     * Forgets every account and ends every call without telling anyone, as the library is shut
     * down.
     */
    static synchronized void reset() {
        for (Leg leg : LEGS.values()) {
            leg.state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            leg.mediaStatus = null;
        }
        LEGS.clear();
        WAITING.clear();
        REGISTERED.clear();
    }

    private static void callState(Leg leg, int statusCode) {
        Call call;
        synchronized (SipSwitch.class) {
            call = leg.call;
        }
        if (call != null) {
            call.onCallState(new OnCallStateParam(statusCode));
        }
    }

    private static void mediaState(Leg leg) {
        Call call;
        synchronized (SipSwitch.class) {
            call = leg.call;
        }
        if (call != null) {
            call.onCallMediaState(new OnCallMediaStateParam());
        }
    }
}
