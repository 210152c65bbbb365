package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The edit-my-profile job: a registered user renames themself from the drawer's profile button,
 * and the stand-in server holds the new nickname while the drawer header shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest {

    @Test
    public void changesTheNickname() throws Exception {
        StubServer server = StubServer.shared();
        RegistrationActivity registration = Registration.enterPhone("9121231101");
        Intent next = Registration.finish(registration, server.verificationCode("989121231101"), "Sara");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(Registration.waitFor(() -> "Sara".equals(server.nickname("989121231101"))));

        activity.findViewById(R.id.navigation_fab).performClick();
        ShadowLooper.idleMainLooper();
        EditProfileFragment edit = (EditProfileFragment) activity.getSupportFragmentManager().findFragmentByTag("editProfileFragmentTag");
        View view = edit.getView();
        ((EditText) view.findViewById(R.id.register_profile_nickname)).setText("Nadia");
        ((Toolbar) view.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.profile_info_menu_done, 0);

        assertTrue(Registration.waitFor(() -> "Nadia".equals(server.nickname("989121231101"))));
        TextView name = (TextView) activity.findViewById(R.id.nav_header_contact_name);
        assertTrue(Registration.waitFor(() -> "Nadia".equals(name.getText().toString())));
    }
}
