/*
 * Runnable that SplashScreen posts with a delay; it opens registration, finishes the splash and
 * stores registerState 0.
 */
package com.pelratia.bisphoneplus.ui;

import android.content.Intent;

import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

final class DelayedNavigation implements Runnable
{
    final SplashScreen screen;

    DelayedNavigation(SplashScreen screen)
    {
        this.screen = screen;
    }

    @Override
    public final void run()
    {
        // Read at run time, so a back press during the delay cancels navigation.
        if (!screen.proceedOnDelay) {
            return;
        }
        Intent i = new Intent(screen, RegistrationActivity.class);
        screen.startActivity(i);
        screen.finish();
        PreferenceScope.PROFILE.putInt("registerState", 0);
    }
}
