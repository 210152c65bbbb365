package stubs.server;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

/**
 * Stand-in for another user's app on the call switch: the user's SIP account, registered in the
 * pjsip stand-in under the user's IID. A call to it waits until the test rings, answers or hangs
 * up; a call from it goes to another user's IID. One call at a time.
 */
public final class SipPeer {
    private final Account account = new Account() {
        @Override
        public void onIncomingCall(OnIncomingCallParam prm) {
            call = new PeerCall(prm.getCallId());
            state = pjsip_inv_state.PJSIP_INV_STATE_INCOMING;
        }
    };
    private volatile PeerCall call;
    private volatile pjsip_inv_state state;

    /**
     * One side of a call of this peer; its state is the peer's.
     */
    private final class PeerCall extends Call {
        PeerCall(int callId) {
            super(account, callId);
        }

        @Override
        public void onCallState(OnCallStateParam prm) {
            try {
                state = getInfo().getState();
            } catch (Exception e) {
                state = pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED;
            }
        }
    }

    SipPeer(long iid) throws Exception {
        AccountConfig config = new AccountConfig();
        config.setIdUri("sip:" + iid + "@" + StubServer.HOST);
        account.create(config);
    }

    /**
     * Calls the user, who gets the call once registered.
     */
    void call(long calleeIid) throws Exception {
        PeerCall outgoing = new PeerCall(-1);
        call = outgoing;
        outgoing.makeCall("sip:" + calleeIid + "@" + StubServer.HOST, new CallOpParam(true));
    }

    /**
     * Rings for the incoming call.
     */
    public void ring() {
        send(call, pjsip_status_code.PJSIP_SC_RINGING);
    }

    /**
     * Takes the incoming call.
     */
    public void answer() {
        send(call, pjsip_status_code.PJSIP_SC_OK);
    }

    /**
     * Ends the call, whatever its phase.
     */
    public void hangUp() throws Exception {
        call.hangup(new CallOpParam(true));
    }

    /**
     * The state of the peer's call, or null before any call.
     */
    public pjsip_inv_state state() {
        return state;
    }

    /**
     * The status of the audio of the peer's call: active, or held by one side; null without one.
     */
    public pjsua_call_media_status media() {
        try {
            return call.getInfo().getMedia().get(0).getStatus();
        } catch (Exception e) {
            return null;
        }
    }

    private static void send(Call call, pjsip_status_code code) {
        CallOpParam param = new CallOpParam(true);
        param.setStatusCode(code);
        try {
            call.answer(param);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
