package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start: the launcher routes by the saved registration state.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchRoutesByRegistrationState() {
        int[] states = {-1, 0, 1, 2, 3};
        Class<?>[] screens = {RegistrationActivity.class, RegistrationActivity.class, RegistrationActivity.class,
                RegistrationActivity.class, MainActivity.class};
        for (int i = 0; i < states.length; i++) {
            PreferenceScope.PROFILE.putInt2("registerState", states[i]);
            Robolectric.buildActivity(SplashScreen.class).setup();
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("state " + states[i], screens[i].getName(), next.getComponent().getClassName());
            assertEquals("state " + states[i], states[i] == 2 ? 2 : 0, next.getIntExtra("regStep", 0));
        }
    }
}
