/*
 * Drives three incoming calls from Reza to Sara in sequence on one registered app. Each call's
 * screen is obtained through ringing, which waits for the CallingActivity intent, builds it with
 * FreeCallTest.screen and checks that it rings with the answer button visible. The first call is
 * answered and then ended from the app, the second is ended while still ringing, and the third
 * rings until Reza hangs up. After that last call, the test waits for a notification titled with
 * Reza's name. The first two cases also wait for CallManager2 to return to IDLE, so each new
 * callUser starts while the manager is idle.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.voip.CallManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubs.server.SipPeer;
import stubs.server.StubServer;

/**
 * Receiving a call: another user's call rings the app's call screen; answered, the caller sees it
 * confirmed until it is ended; rejected, the caller sees it end; left ringing until the caller
 * gives up, it is missed and the missed call is notified.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    @Test
    public void callIsAnsweredRejectedAndMissed() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121231905", "Reza");
        Intent next = Registration.finish(Registration.enterPhone("9121231904"), server.verificationCode("989121231904"), "Sara");
        long me = server.userId("989121231904");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Gives ShadowMediaPlayer media info with a 3000 ms duration for the ring sound's data
        // source, before any call screen plays it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), MusicPlayer.callSoundUri),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Only the main activity's setup matters here; the later call screens come from intents
        // that the app itself starts.
        Robolectric.buildActivity(MainActivity.class, next).setup();

        // callUser starts a call from Reza to Sara and returns Reza's side of it.
        SipPeer reza = server.callUser(peer, me);
        CallingFragment screen = ringing();
        screen.getView().findViewById(R.id.calling_fab_start_call).performClick();
        // Tapping answer must bring the caller's side to CONFIRMED.
        assertTrue(waitFor(() -> reza.state() == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED));
        TextView status = screen.getView().findViewById(R.id.calling_call_time);
        assertTrue(waitFor(() -> status.getText().toString().matches("00:0\\d")));
        screen.getView().findViewById(R.id.calling_fab_end_call).performClick();
        // Both conditions are needed: the caller has seen the end, and CallManager2 is idle before
        // the next call begins.
        assertTrue(waitFor(() -> reza.state() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
                && CallManager2.getInstance().state == CallManager2.CallState.IDLE));

        SipPeer rejected = server.callUser(peer, me);
        // Tapping the end button while the call is still ringing rejects it, so the caller is
        // disconnected without the call ever being confirmed.
        ringing().getView().findViewById(R.id.calling_fab_end_call).performClick();
        assertTrue(waitFor(() -> rejected.state() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED
                && CallManager2.getInstance().state == CallManager2.CallState.IDLE));

        SipPeer missed = server.callUser(peer, me);
        CallingFragment unanswered = ringing();
        // The caller gives up before the call is answered, and the open screen must switch to the
        // canceled text.
        missed.hangUp();
        TextView ended = unanswered.getView().findViewById(R.id.calling_call_time);
        assertTrue(waitFor(() -> ended.getText().toString().equals(unanswered.getString(R.string.call_call_canceled))));
        server.recordCall(peer, "989121231904", false, 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The expected title is the missed-from string formatted with "Reza". Any posted
        // notification that carries that EXTRA_TITLE satisfies the wait.
        String title = RuntimeEnvironment.getApplication().getString(R.string.call_notification_missed_from, "Reza");
        assertTrue(waitFor(() -> shadowOf(notifications).getAllNotifications().stream()
                .anyMatch(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE)))));
    }

    /**
     * Waits for the call screen that an incoming call starts and opens it; the caller hears it
     * ring and the screen offers to answer.
     */
    private static CallingFragment ringing() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below can
        // still take it. Null checks on the intent and its component come before the class names
        // are compared.
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent() != null
                && CallingActivity.class.getName().equals(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName())));
        CallingFragment screen = FreeCallTest.screen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView status = screen.getView().findViewById(R.id.calling_call_time);
        assertTrue(waitFor(() -> status.getText().toString().equals(screen.getString(R.string.call_ringing))));
        // A visible answer button marks this as an incoming ringing screen rather than an outgoing
        // one.
        assertEquals(View.VISIBLE, screen.getView().findViewById(R.id.calling_fab_start_call).getVisibility());
        return screen;
    }
}
