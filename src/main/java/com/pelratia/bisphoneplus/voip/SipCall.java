/*
 * Wraps one pjsua2 call. It passes each call state change to its SipEventListener, frees itself
 * and clears CallManager's current call once the call disconnects, and connects audio when media
 * becomes usable. The deleted flag makes a second delete do nothing and makes getInfo return null
 * afterwards, so later callbacks get no info from a freed call.
 */
package com.pelratia.bisphoneplus.voip;

import com.pelratia.bisphoneplus.Main;

import java.lang.ref.WeakReference;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AudioMedia;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.Media;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;

public final class SipCall extends Call {

    /**
     * Index of the audio media last connected to the sound device, or -1 when none is active.
     */
    int audioIndex = -1;
    /**
     * Call User Interfaces Events Listeners
     */
    SipEventListener listener;
    boolean deleted = false;
    /**
     * Transaction status code of the latest state event; it stays -1 until an event arrives while
     * a listener is set.
     */
    int lastStatusCode = -1;
    /**
     * Held weakly, so a call does not keep the endpoint from being garbage collected.
     */
    private WeakReference<Endpoint> endpointRef;

    SipCall(Account acc, int call_id, Endpoint ep) {
        super(acc, call_id);
        endpointRef = new WeakReference<Endpoint>(ep);
    }

    @Override
    public final synchronized void delete() {
        if (deleted)
            return;

        super.delete();

        deleted = true;
    }

    @Override
    public final CallInfo getInfo() throws Exception {
        if (deleted)
            return null;
        return super.getInfo();
    }

    @Override
    public final void onCallState(OnCallStateParam prm) {
        if (listener != null) {
            // Stored before notifying, so the listener can read it from the call, for example 180
            // while ringing or 486 when the callee is busy.
            lastStatusCode = prm.getE().getBody().getTsxState().getTsx().getStatusCode();

            listener.onIncomingCall(this);
        }

        try {
            if (!deleted)
            {
                CallInfo ci = getInfo();
                // A disconnected call frees its native object and clears the current call, so the
                // next incoming call is not rejected as busy.
                if (ci != null && ci.getState() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                    delete();
                    CallManager.getInstance().currentCall = null;
                }
            }
        } catch (Exception exception) {
            Main.logger.error(exception);
        }
    }

    @Override
    public final void onCallMediaState(OnCallMediaStateParam prm) {
        CallInfo ci;
        try {
            ci = getInfo();
        } catch (Exception exception) {
            Main.logger.error("Wooops! Get Call Info Exception");
            CallManager.handleException(exception);
            return;
        }
        CallMediaInfoVector cmiv = ci.getMedia();
        // Reset on every media event, so a call whose audio went inactive reports -1.
        audioIndex = -1;
        for (int i = 0; i < cmiv.size(); i++) {
            final CallMediaInfo cmi = cmiv.get(i);
            // Remote hold still counts, which keeps the local audio path connected while the other
            // side holds.
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                final Media media = getMedia(i);
                final AudioMedia audMed = AudioMedia.typecastFromMedia(media);
                audioIndex = i;
                try {
                    final Endpoint ep = endpointRef.get();
                    // Connects the microphone to the call and the call to the speaker for two-way
                    // audio; when several streams match, audioIndex ends on the last one.
                    ep.audDevManager().getCaptureDevMedia().startTransmit(audMed);
                    audMed.startTransmit(ep.audDevManager().getPlaybackDevMedia());
                } catch (Exception exception) {
                    Main.logger.error("Wooops! Start Transmit Exception");
                    CallManager.handleException(exception);
                }
            }
        }
    }

}
