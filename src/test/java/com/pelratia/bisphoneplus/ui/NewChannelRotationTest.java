/*
 * Opens the create-channel fragment from the drawer, types an id one character short, and
 * recreates the activity. The restored fragment, found again by the empty tag, must show the
 * length-limit error formatted with 5 and 20.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;

import android.support.design.widget.NavigationView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.group.CreateChannelFragment;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The create-a-channel screen turned while its @id is too short: the restored screen still tells
 * the user the id's length limits.
 */
@RunWith(RobolectricTestRunner.class)
public class NewChannelRotationTest {

    @Test
    public void shortIdErrorSurvivesRotation() throws Exception {
        StubServer server = StubServer.shared();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231203"), server.verificationCode("989121231203"), "Sara")).setup();
        ((NavigationView) screen.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_create_channel, 0);
        ShadowLooper.idleMainLooper();
        // The create-channel fragment is added with an empty tag, so it is looked up by "".
        CreateChannelFragment create = (CreateChannelFragment) screen.get().getSupportFragmentManager().findFragmentByTag("");
        ((EditText) create.getView().findViewById(R.id.fragment_create_channel_public_id)).setText("hill");

        // Recreating destroys and rebuilds the activity from its saved state, so the error must
        // come back through that state.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        CreateChannelFragment restored = (CreateChannelFragment) screen.get().getSupportFragmentManager().findFragmentByTag("");
        // Formats with the default locale, as the screen does, so the digits in the expected and
        // the shown text match.
        String expected = String.format(Locale.getDefault(), screen.get().getString(R.string.registration_invalid_public_id_minimum_length), 5, 20);
        assertEquals(expected, ((TextView) restored.getView().findViewById(R.id.fragment_create_channel_pidErrorText)).getText().toString());
    }
}
