/*
 * Opens the dial pad from the Calls tab's toolbar menu, types an international number and waits
 * for the pad's rate line. It then starts the call, confirms the dialog and inspects the Intent
 * the app started instead of a running call: it must target CallingActivity, request service A2O
 * and carry the number without its leading "+". Robolectric's record of started activities is
 * cleared just before the start, so the Intent read is the call's.
 */
package com.pelratia.bisphoneplus.ui.call;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.voip.CallManager2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Calling a phone number: the Calls tab's dial pad shows the rate of the number's longest prefix
 * as it is typed, and the call-out opens the call screen for the paid call to that number.
 */
@RunWith(RobolectricTestRunner.class)
public class CallOutTest {

    @Test
    public void dialPadShowsTheRateAndStartsThePaidCall() throws Exception {
        StubServer server = StubServer.shared();
        Intent next = Registration.finish(Registration.enterPhone("9121231704"), server.verificationCode("989121231704"), "Sara");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        main.findViewById(R.id.bottom_bar_calls).performClick();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.call_menu_open_key_pad, 0);
        ShadowLooper.idleMainLooper();
        EnterNumberForCallFragment pad = (EnterNumberForCallFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EnterNumberForCallFragment).findFirst().get();

        ((EditText) pad.getView().findViewById(R.id.enter_number_edit_text)).setText("+989351112233");
        TextView rate = pad.getView().findViewById(R.id.call_rate_text_view);
        // The rate line is built from the stub server's tariffs for the typed number, so this
        // exact text depends on those rates.
        assertTrue(waitFor(() -> rate.getText().toString().equals("Rate: 2 - 1500 Rial/Min")));
        // Anything started earlier is dropped so the next started activity read below is the
        // call's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        pad.getView().findViewById(R.id.keypad_fab_start_call).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent calling = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallingActivity.class.getName(), calling.getComponent().getClassName());
        assertEquals(CallManager2.ServiceType2.A2O, calling.getSerializableExtra("service"));
        // The number is passed on without the "+" that was typed.
        assertEquals("989351112233", calling.getStringExtra("pno"));
    }
}
