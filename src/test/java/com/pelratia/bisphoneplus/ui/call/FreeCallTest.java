/*
 * Drives a complete outgoing free call through the app's UI under Robolectric, with the shared
 * StubServer acting on the other side. The test registers Sara and records one past call with
 * Reza, so the Calls tab has exactly one entry. It then chains three helpers: details opens that
 * entry, call taps its free-call row and takes the intent the app started, and screen builds
 * CallingActivity from that intent. Reza's SipPeer is then driven with ring and answer while the
 * test polls the call screen's status text through dialing, ringing, a running timer and finished.
 * IncomingCallTest reuses screen.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.SipPeer;
import stubs.server.StubServer;

/**
 * Making a free call: from a call log entry's details the user calls the peer, whose app rings
 * until the peer answers; the call screen shows it dialing, ringing, in the call and, after End,
 * ended.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class FreeCallTest {

    @Test
    public void callRingsUntilThePeerAnswersAndEnds() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121231605", "Reza");
        // The verification code is asked for with "98" in front of the number that was entered,
        // the same way ChannelScreens.register builds it.
        Intent next = Registration.finish(Registration.enterPhone("9121231604"), server.verificationCode("989121231604"), "Sara");
        // This recorded call is the single entry that details waits for in the Calls tab.
        server.recordCall(peer, "989121231604", false, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The SipPeer lets the test both watch Reza's side of the call and act on it.
        SipPeer reza = server.sipPeer(peer);
        CallingFragment screen = screen(call(Robolectric.buildActivity(MainActivity.class, next).setup().get()));

        TextView status = screen.getView().findViewById(R.id.calling_call_time);
        // Dialing only counts once Reza's side also reports INCOMING, so ring is never sent before
        // the invite has arrived.
        assertTrue(waitFor(() -> status.getText().toString().equals(screen.getString(R.string.call_dialing))
                && reza.state() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
        reza.ring();
        assertTrue(waitFor(() -> status.getText().toString().equals(screen.getString(R.string.call_ringing))));
        // For 1.5 s the main looper is pumped in 100 ms slices, with short sleeps so other threads
        // can run. The following assertion then shows that ringing does not move on by itself
        // before Reza answers.
        long ringing = System.currentTimeMillis() + 1500;
        while (System.currentTimeMillis() < ringing) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals(screen.getString(R.string.call_ringing), status.getText().toString());
        reza.answer();
        // The pattern accepts any timer within the first ten seconds, such as "00:03", which shows
        // the call connected and is being timed.
        assertTrue(waitFor(() -> status.getText().toString().matches("00:0\\d")));
        screen.getView().findViewById(R.id.calling_fab_end_call).performClick();
        assertTrue(waitFor(() -> status.getText().toString().equals(screen.getString(R.string.call_call_finished))));
        // After End is tapped on the app's side, Reza's side must have reached DISCONNECTED as
        // well.
        assertEquals(pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED, reza.state());
    }

    /**
     * Opens the Calls tab, the first call's details and its free call; returns the intent of the
     * call screen.
     */
    static Intent call(MainActivity main) throws InterruptedException {
        RecyclerView details = details(main);
        String free = main.getString(R.string.call_free_call);
        // The details list binds its rows after opening, so row returns null until the free-call
        // row exists.
        assertTrue(waitFor(() -> row(details, free) != null));
        row(details, free).performClick();
        // getNextStartedActivity takes the recorded intent off the queue. The activity is not
        // really launched, which is why screen builds it from this intent.
        Intent calling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
        return calling;
    }

    /**
     * Opens the Calls tab, which lists one call, and that call's details; returns the details' list.
     */
    static RecyclerView details(MainActivity main) throws InterruptedException {
        main.findViewById(R.id.bottom_bar_calls).performClick();
        RecyclerView log = main.findViewById(R.id.fragment_main_call_recyclerView);
        // Exactly one entry is expected, so a second recorded call for this user would make this
        // wait time out.
        assertTrue(waitFor(() -> log.getChildCount() == 1));
        log.getChildAt(0).performClick();
        assertTrue(waitFor(() -> main.findViewById(R.id.call_details_recycler_view) != null));
        return main.findViewById(R.id.call_details_recycler_view);
    }

    /**
     * Runs CallingActivity through setup and returns the fragment in R.id.container. The cast
     * fails if that container holds some other fragment.
     */
    static CallingFragment screen(Intent calling) {
        CallingActivity activity = Robolectric.buildActivity(CallingActivity.class, calling).setup().get();
        return (CallingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Only the children currently attached to the RecyclerView are scanned. Returns the first one
     * whose row_profile_title text equals the title, or null.
     */
    private static View row(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.row_profile_title);
            if (text != null && title.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
