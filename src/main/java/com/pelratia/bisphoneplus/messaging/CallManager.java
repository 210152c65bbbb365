/*
 * Singleton that holds the state of one M2M voip call or talking-room call and drives CallManager2
 * to set it up. startCall checks platform support and availability, configures CallManager2, the
 * SIP account and the call headers, then hands off to a TdtCallback through a session-state
 * request. The processing flag blocks overlapping starts until start() or destroy() clears it.
 * setTalkingRoom tears down a call being prepared or dialled and queues a talking room, which
 * destroy() then starts with startCall. The Lifecycle methods post OptionalFlags events on the
 * EventBus, with true on start and false on destroy.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.concurrent.OptionalFlags;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.model.AlertMessage;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.pelratia.bisphoneplus.voip.TdtCallback;
import com.pelratia.bisphoneplus.voip.Lifecycle;
import com.pelratia.bisphoneplus.voip.SipAccountConfig;
import com.pelratia.bisphoneplus.voip.UserEntry;

import core.comn.type.GroupTalking;

import java.util.HashMap;
import java.util.Map;

public class CallManager implements Lifecycle {

    /**
     * Set by startCall and cleared by stop() and by startCall's unsupported and unavailable
     * returns; while false, getLocalId and getPeerId return null.
     */
    public boolean active = false;
    /**
     * Copied from startCall's isOutgoing argument and sent with both OptionalFlags events.
     */
    private boolean video = false;

    /**
     * Taken from inCallId, as localId is from inServiceCode; both can be read only while active.
     */
    private Long peerId = null;
    /**
     * The room id passed as RID, also given to CallManager2's UserEntry and sent as the X-rid
     * header.
     */
    public String roomId;

    public boolean busy = false;
    public boolean ended = false;
    /**
     * The talking room's microphone and speaker toggles, as last set by the chat screen.
     */
    public boolean micMuted = false;
    public boolean speakerOn = false;

    private boolean processing = false;
    private Long localId = null;

    /**
     * A talking room queued by setTalkingRoom with its call id and extra value; destroy() starts a
     * call for it and then clears all three.
     */
    private GroupTalking talkingRoom;
    private Long pendingCallId;
    private Long pendingCallExtra;

    /**
     * volatile together with the double-checked lock in getInstance, so only one instance is
     * created and every thread sees it fully built.
     */
    private static volatile CallManager instance = null;

    private CallManager() {
        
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
     * Returns null when no call is active, so the id left in localId after stop() is not handed
     * out.
     */
    public final Long getLocalId() {
        if (!active) {
            return null;
        }
        return localId;
    }

    public final Long getPeerId() {
        if (!active) {
            return null;
        }
        return peerId;
    }

    public final void startCall(String regDomain, Integer regPort, String outBoundProxy, String RID,
                          Integer peerPhoneNumber, boolean isOutgoing, final Long inCallId, final Long inServiceCode) {
        // Stops a second start while one is in progress. processing is cleared in start(), destroy()
        // and the early returns below.
        if (processing) {
            Main.logger.debug("isProcessing Call return");
            return;
        }
        processing = true;

        // video and the ids are stored before the support checks; a failed check resets only
        // processing and active.
        video = isOutgoing;
        active = true;
        peerId = inCallId;
        roomId = RID;
        localId = inServiceCode;


        final CallManager2 voipManager = CallManager2.getInstance();

        // These early returns clear processing and active, so further startCall calls are
        // not dropped.
        if (!com.pelratia.bisphoneplus.voip.CallManager.isSupported()) {
            AlertMessage.postCall(Main.appContext.getString(R.string.call_unsupported_arch));
            processing = false;
            active = false;
            return;
        }

        if (!com.pelratia.bisphoneplus.voip.CallManager.isAvailable()) {
            AlertMessage.postCall(Main.appContext.getString(R.string.call_unavailable_call_now));
            processing = false;
            active = false;
            return;
        }

        // CallManager2 is set up for an M2M call to the peer number, in state PREPARING, with this
        // object as its callUi.
        voipManager.callUi = this;
        voipManager.serviceType = CallManager2.ServiceType2.M2M;
        // peerPhoneNumber is unboxed here, so a null value throws NullPointerException.
        voipManager.callInfo = new UserEntry(peerPhoneNumber.longValue(), RID);
        voipManager.state = CallManager2.CallState.PREPARING;

        // Routes events from the voip-level CallManager singleton to CallManager2's M2M listener.
        com.pelratia.bisphoneplus.voip.CallManager.getInstance().listener = voipManager.m2mListener;

        SipAccountConfig.ConfigBuilder configBuilder = new SipAccountConfig.ConfigBuilder();
        // The SIP username is the signed-in user's id as text, registered at regDomain through
        // outBoundProxy on regPort.
        configBuilder.username = String.valueOf(UserAccount.getInstance().myContact.userId);
        configBuilder.password = "";
        configBuilder.registrar = regDomain;
        configBuilder.proxy = outBoundProxy;
        final SipAccountConfig.ConfigBuilder finalBuilder = configBuilder.withPort(regPort);

        // Custom SIP headers for the call: the service type, a version of 1, the user id, the app
        // id and the room id.
        Map<String, String> keys = new HashMap<>(6);
        keys.put("X-srv", CallManager2.ServiceType2.M2M.name());
        keys.put("X-ver", "1");
        keys.put("X-src-iid", String.valueOf(UserAccount.getInstance().myContact.userId));
        keys.put("X-src-app", String.valueOf(UserAccount.getInstance().appId));
        keys.put("X-rid", RID);

        // TdtCallback is given CallManager2, the headers and the account config to finish the
        // setup.
        TdtCallback paramCallback = new TdtCallback
                (voipManager, keys, finalBuilder);

        // Setup continues in TdtCallback once the session state reply arrives, so this
        // method returns before the call is up.
        NetworkManager.getInstance().requestSessState(true, paramCallback);


    }

    /**
     * Replaces the current call with a talking-room call. It does nothing while a start is in
     * progress; otherwise it sets processing itself, and start() or destroy() clears it.
     */
    public final void setTalkingRoom(final GroupTalking talkingRoom, final Long inCallId, final Long inServiceCode) {
        if (processing) {
            return;
        }
        processing = true;

        CallManager2 voipManager = CallManager2.getInstance();

        // A call still in PREPARING is reset in place; one in MAKING_CALL or OUTGOING is hung up
        // with X-dst-app set to this app's id; other states are left alone.
        switch (voipManager.state) {
            case PREPARING:
                voipManager.reset();
                break;
            case MAKING_CALL:
            case OUTGOING:
                Map<String, String> keys = new HashMap<>(1);
                keys.put("X-dst-app", String.valueOf(UserAccount.getInstance().appId));
                com.pelratia.bisphoneplus.voip.CallManager.getInstance().sendHangup(keys);
                break;
            default:
                break;
        }

        // Without a room or a call id nothing is queued, and destroy() starts no new call.
        if (talkingRoom == null || inCallId == null) {
            return;
        }

        // The queued room is used only by destroy(), so the new call starts after the current one
        // has been torn down.
        this.talkingRoom = talkingRoom;
        pendingCallId = inCallId;
        pendingCallExtra = inServiceCode;
    }


    @Override
    public final void start() {
        // Clears the guard set by startCall or setTalkingRoom once the call is running.
        processing = false;
        org.greenrobot.eventbus.EventBus.getDefault().post(new OptionalFlags(video, peerId, true));
    }

    @Override
    public final void stop() {
        // Only active is cleared; processing and the stored ids are left as they are.
        active = false;
    }

    @Override
    public final void destroy() {
        // The false event carries the same video flag and peerId as the call that just ended.
        org.greenrobot.eventbus.EventBus.getDefault().post(new OptionalFlags(video, peerId, false));
        MusicPlayer.getInstance().resumeFromBluetooth();
        // processing has to be cleared before the pending startCall below, or that call would
        // return at once.
        processing = false;

        if (talkingRoom != null && pendingCallId != null) {
            String regDomain = talkingRoom.registrarAddress;
            Integer regPort = talkingRoom.registrarPort;
            String outPrx = talkingRoom.proxyAddress;
            Integer outPrxPort = talkingRoom.proxyPort;

            // The queued call passes false for isOutgoing and the room number as the peer number;
            // startCall sets processing again.
            startCall(regDomain, regPort, outPrx, talkingRoom.RID, talkingRoom.roomNumber, false, pendingCallId, pendingCallExtra);
            // Cleared after the call, which does not read them; a later destroy() starts nothing
            // unless setTalkingRoom queues a room again.
            pendingCallId = null;
            talkingRoom = null;
            pendingCallExtra = null;
        }

    }
}
