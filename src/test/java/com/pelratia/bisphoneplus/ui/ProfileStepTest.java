/*
 * Brings registration to the profile step by typing the code that the server reports. It then
 * tries a name that is too short, which must leave Done disabled and, when Done is clicked anyway,
 * set the field's error text, stay on the step and start nothing. A full name enables Done, starts
 * MainActivity, and reaches the server as the user's nickname.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.step;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.registration.ProfileInfoFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The profile step of registration: a name shorter than four letters keeps Done off and shows its
 * error, and a good one is saved on the server as the new user's nickname.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileStepTest {

    @Test
    public void aShortNameShowsItsErrorAndAGoodOneIsSaved() throws Exception {
        StubServer server = StubServer.shared();
        RegistrationActivity activity = Registration.enterPhone("9121231450");
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.enterCode_code)).setText(server.verificationCode("989121231450"));
        // Typing the code is enough; the screen moves to the profile step on its own once the code
        // is accepted.
        assertTrue(waitFor(() -> step(activity) instanceof ProfileInfoFragment));

        EditText name = root.findViewById(R.id.register_profile_nickname);
        // Three characters, one of them a trailing space, which the test expects to count as too
        // short.
        name.setText("Sa ");
        assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.profile_info_menu_done).isEnabled());
        // Clicks the item even though it is disabled, so that the screen's own length check runs
        // and sets the field's error.
        shadowOf(activity).clickMenuItem(R.id.profile_info_menu_done);
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.registration_your_name_is_too_short), name.getError().toString());
        assertTrue(step(activity) instanceof ProfileInfoFragment);
        // No next activity may have been started by the refused click.
        assertNull(shadowOf(activity).getNextStartedActivity());

        name.setText("Sara Karimi");
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.profile_info_menu_done).isEnabled());
        shadowOf(activity).clickMenuItem(R.id.profile_info_menu_done);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The nickname reaches the server asynchronously, so its stored value is polled.
        assertTrue(waitFor(() -> "Sara Karimi".equals(server.nickname("989121231450"))));
    }
}
