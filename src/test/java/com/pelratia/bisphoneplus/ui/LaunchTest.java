/*
 * Checks where the splash screen forwards at three points of registration: on a fresh start, after
 * the phone number's code has been entered, and after the profile step is done. launch() builds
 * the splash screen, idles the main looper for two seconds and returns the next activity it
 * started. The regStep extra on that intent tells the registration screen which step to open.
 */
package com.pelratia.bisphoneplus.ui;

import static com.pelratia.bisphoneplus.ui.Registration.step;
import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.registration.ProfileInfoFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The start: the launcher routes by how far registration got on its screens: a fresh install to
 * registration, a number confirmed by its code to the profile step, a finished registration to the
 * main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRoutesByRegistrationState() throws Exception {
        StubServer server = StubServer.shared();
        // On a fresh start, the splash forwards to registration at step 0. An intent without the
        // extra would also read as 0 here.
        Intent fresh = launch();
        assertEquals(RegistrationActivity.class.getName(), fresh.getComponent().getClassName());
        assertEquals(0, fresh.getIntExtra("regStep", 0));

        RegistrationActivity activity = Registration.enterPhone("9121231460");
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.enterCode_code)).setText(server.verificationCode("989121231460"));
        assertTrue(waitFor(() -> step(activity) instanceof ProfileInfoFragment));
        Intent profileStep = launch();
        assertEquals(RegistrationActivity.class.getName(), profileStep.getComponent().getClassName());
        // Once the number is confirmed, the splash asks for registration step 2.
        assertEquals(2, profileStep.getIntExtra("regStep", 0));

        ((EditText) root.findViewById(R.id.register_profile_nickname)).setText("Sara");
        // Saving a nickname finishes registration, after which the splash forwards to the main
        // screen.
        shadowOf(activity).clickMenuItem(R.id.profile_info_menu_done);
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
    }

    /**
     * Clears the recorded starts first, so the intent returned is the one this splash started. The
     * two seconds of idling let a delayed forward run.
     */
    private static Intent launch() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        Robolectric.buildActivity(SplashScreen.class).setup();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
