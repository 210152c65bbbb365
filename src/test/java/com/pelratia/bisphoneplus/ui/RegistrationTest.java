/*
 * Walks registration against StubServer: a wrong code must show the invalid-code view and keep the
 * code step, and the right one finishes registration. It checks the saved register state and the
 * server's new user, then opens the main screen. It waits until NetworkManager reports the SYNCED
 * state.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.step;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.registration.EnterCodeFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The registration job, through the app's screens and socket client against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Shared by all tests of the class and set once before any of them runs.
     */
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        // Takes the same StubServer.shared() instance that the other job tests use.
        server = StubServer.shared();
    }

    @Test
    public void registersWithTheSentCodeAndRefusesAWrongOne() throws Exception {
        RegistrationActivity activity = Registration.enterPhone("9121234567");
        View root = activity.getWindow().getDecorView();

        String code = server.verificationCode("989121234567");
        EditText codeInput = root.findViewById(R.id.enterCode_code);
        // Picks a code that cannot be the real one: "1111" if the server's code is "0000",
        // otherwise "0000".
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        assertTrue(waitFor(() -> root.findViewById(R.id.enterCode_invalidCode).getVisibility() == View.VISIBLE));
        assertTrue(step(activity) instanceof EnterCodeFragment);

        Intent next = Registration.finish(activity, code, "Sara");
        // 3 is the register state expected once registration is done; -1 is returned when the key
        // is absent, so it also fails the check.
        assertEquals(3, PreferenceScope.PROFILE.getInt("registerState", -1));
        // The server must now hold a user id for the full number.
        assertNotEquals(null, server.userId("989121234567"));
        // The main screen must not finish itself right after setup when given the intent that
        // registration produced.
        assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
        // The new session authenticates and runs its sync steps to the end.
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));
    }
}
