/*
 * Places one free call from a freshly registered user to a scripted SIP peer on the shared stub
 * server, then checks the call screen and the call log. The test waits on the CallManager2
 * singleton until it reports the answered call, and only then adds a shadow proximity sensor,
 * before FreeCallTest.screen builds the call screen. Each step polls with waitFor, because the
 * server, the SIP peer and the views all update asynchronously. Ending the call and moving between
 * tabs brings the call log up again for the final check.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.PowerManager;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.voip.CallManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

import stubs.server.SipPeer;
import stubs.server.StubServer;

/**
 * In-call controls: a call screen that opens once the peer has answered, with the phone's call
 * state watched, shows the call going on; the screen goes off only while something is near the
 * proximity sensor; hold, mute and speaker are toggled, a key typed on the keypad is deleted
 * again, and End writes the answered call to the call log under the peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallControlsTest {

    @Test
    public void answeredCallIsControlledAndLoggedWhenEnded() throws Exception {
        StubServer server = StubServer.shared();
        // addUser returns the peer's id, which later records a call under the peer and gives
        // access to its SIP endpoint.
        long peer = server.addUser("989121231805", "Reza");
        Intent next = Registration.finish(Registration.enterPhone("9121231804"), server.verificationCode("989121231804"), "Sara");
        // Records an unanswered call from the peer to this user, so the log already holds one
        // entry before this call is made; the last assertion counts both.
        server.recordCall(peer, "989121231804", false, 0);
        // Both permissions are granted before the activity is built and the call is placed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
        SipPeer reza = server.sipPeer(peer);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The returned Intent is the one that would open the call screen; FreeCallTest.screen
        // later turns it into the CallingFragment.
        Intent calling = FreeCallTest.call(main);
        // The peer must see the call as incoming before ring and answer have a call to act on.
        assertTrue(waitFor(() -> reza.state() == pjsip_inv_state.PJSIP_INV_STATE_INCOMING));
        reza.ring();
        reza.answer();
        // The test treats OUTGOING on the local call manager as the answered, running call; the
        // screen is fetched only after this.
        assertTrue(waitFor(() -> CallManager2.getInstance().state == CallManager2.CallState.OUTGOING));

        // The phone's proximity sensor, which reads its maximum range when nothing is near.
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // With a maximum range of 5, a reading of 5 means nothing is near and a reading of 0 means
        // something is.
        shadowOf(proximity).setMaximumRange(5f);
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Registered before the call screen is built below, so the screen can find the sensor when
        // it looks for it.
        shadowOf(sensors).addSensor(proximity);
        CallingFragment screen = FreeCallTest.screen(calling);
        // Taken right after the screen is built, so the latest wake lock is the one the screen
        // created for the proximity sensor.
        PowerManager.WakeLock screenOff = ShadowPowerManager.getLatestWakeLock();
        TextView status = screen.getView().findViewById(R.id.calling_call_time);
        // A timer such as "00:03" shows the call is being counted; the pattern only allows
        // single-digit seconds, so this must pass within the call's first ten seconds.
        assertTrue(waitFor(() -> status.getText().toString().matches("00:0\\d")));
        // A reading of 0 is below the maximum range, so something is near and the lock must be
        // held to switch the screen off.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertTrue(screenOff.isHeld());
        // A reading equal to the maximum range means nothing is near, so the lock must be
        // released.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertFalse(screenOff.isHeld());
        // Hold is tapped twice so the call ends up resumed; mute and speaker are tapped once each,
        // and none of these taps has its state asserted here.
        for (int id : new int[]{R.id.calling_hold_layout, R.id.calling_hold_layout, R.id.calling_mute_layout, R.id.calling_speaker_layout}) {
            screen.getView().findViewById(id).performClick();
        }
        screen.getView().findViewById(R.id.calling_keypad_layout).performClick();
        // The keypad opens through a fragment transaction; idling the main looper commits it so
        // the search below finds the fragment.
        ShadowLooper.idleMainLooper();
        EnterNumberForCallFragment keypad = (EnterNumberForCallFragment) screen.getActivity().getSupportFragmentManager()
                .getFragments().stream().filter(f -> f instanceof EnterNumberForCallFragment).findFirst().get();
        EditText field = keypad.getView().findViewById(R.id.enter_number_edit_text);
        // The key "5", as the keypad's grid reports it; then it is deleted.
        keypad.onKeyClick(4);
        assertEquals("5", field.getText().toString());
        // Clearing the only typed digit leaves the field empty.
        keypad.getView().findViewById(R.id.clear_search_number_image_view).performClick();
        assertEquals("", field.getText().toString());
        screen.getView().findViewById(R.id.calling_fab_end_call).performClick();
        // The screen's status shows the finished text, and the peer's SIP dialog must reach
        // DISCONNECTED as well.
        assertTrue(waitFor(() -> status.getText().toString().equals(screen.getString(R.string.call_call_finished))));
        assertTrue(waitFor(() -> reza.state() == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED));

        // Going to the chat tab and back to Calls brings up the call log tab again before it is
        // checked.
        main.findViewById(R.id.bottom_bar_chat).performClick();
        main.findViewById(R.id.bottom_bar_calls).performClick();
        CallFragment calls = (CallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CallFragment).findFirst().get();
        // Two rows: the unanswered call recorded at setup and this call, which must be first and
        // marked answered under the peer's name.
        assertTrue(waitFor(() -> calls.contacts.size() == 2 && "Reza".equals(calls.contacts.get(0).getContactName())
                && calls.contacts.get(0).getCallStatus() == CallEntity.CallStatus.ANSWERED));
    }
}
