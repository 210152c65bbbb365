/*
 * Registers a user, seeds an unanswered call from the peer, places a free call through
 * FreeCallTest and lets the peer answer without ringing first. Once CallManager2 reports OUTGOING,
 * two taps on the hold control are checked against the media status the peer itself sees:
 * REMOTE_HOLD after the first, ACTIVE after the second. Each check polls, since the change reaches
 * the peer asynchronously.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.voip.CallManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsua_call_media_status;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.server.SipPeer;
import stubs.server.StubServer;

/**
 * Hold in a call: the first tap puts the answered call on hold for the peer, the second takes it
 * off hold again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallHoldTest {

    @Test
    public void heldCallIsResumed() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121237073", "Reza");
        Intent next = Registration.finish(Registration.enterPhone("9121237072"), server.verificationCode("989121237072"), "Sara");
        server.recordCall(peer, "989121237072", false, 0);
        // Only RECORD_AUDIO is granted here; nothing in this test depends on the phone's call
        // state.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        SipPeer reza = server.sipPeer(peer);
        CallingFragment screen = FreeCallTest.screen(FreeCallTest.call(Robolectric.buildActivity(MainActivity.class, next).setup().get()));
        assertTrue(waitFor(() -> reza.state() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
        // The peer answers directly, without the ring step used elsewhere.
        reza.answer();
        assertTrue(waitFor(() -> CallManager2.getInstance().state == CallManager2.CallState.OUTGOING));

        screen.getView().findViewById(R.id.calling_hold_layout).performClick();
        // REMOTE_HOLD on the peer's side means the hold came from this app's end of the call.
        assertTrue(waitFor(() -> reza.media() == pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD));
        screen.getView().findViewById(R.id.calling_hold_layout).performClick();
        assertTrue(waitFor(() -> reza.media() == pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE));
    }
}
