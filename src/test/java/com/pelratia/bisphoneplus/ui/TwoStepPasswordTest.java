/*
 * Creates a server user with a password and a hint before registering the same number. After the
 * code, the app must show the password step with the hint. A one-letter-off password submitted
 * with the keyboard's done action must set the field's error and keep that step. The right one
 * must finish the screen and start MainActivity. The test then checks that the app's account id
 * matches the server's and that the session reaches SYNCED.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.step;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.ui.registration.ForgetPasswordFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * Registering a number whose account has a two-step password: after the code the app asks for
 * the password, showing its hint; a wrong one is refused on the spot and the right one opens the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class TwoStepPasswordTest {

    @Test
    public void refusesAWrongPasswordAndRegistersWithTheRightOne() throws Exception {
        StubServer server = StubServer.shared();
        // addUser returns the new user, which setPassword takes together with the password, the
        // hint and a mail address.
        server.setPassword(server.addUser("989121232201", "Sara"), "kohsar", "first hike", "sara@example.com");
        RegistrationActivity activity = Registration.enterPhone("9121232201");
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.enterCode_code)).setText(server.verificationCode("989121232201"));
        // For an account with a password, the step after the code is ForgetPasswordFragment rather
        // than the profile step.
        assertTrue(waitFor(() -> step(activity) instanceof ForgetPasswordFragment));
        // The hint is shown with a "Hint: " prefix.
        assertEquals("Hint: first hike", ((TextView) root.findViewById(R.id.register_password_passwordHintTextView)).getText().toString());

        EditText password = root.findViewById(R.id.register_password_enterPasswordEditText);
        password.setText("kohsaar");
        // Submits through the keyboard's done action, the same way a user would.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The error is set only after the check completes, so it is polled.
        assertTrue(waitFor(() -> password.getError() != null));
        assertTrue(step(activity) instanceof ForgetPasswordFragment);

        password.setText("kohsar");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
        // Both ids are unboxed, so they are compared as numbers rather than as Long objects.
        assertEquals(server.userId("989121232201").longValue(), UserAccount.getInstance().myContact.userId.longValue());
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));
    }
}
