/*
 * Chooses the first screen from the stored registerState: -1 or 0 shows the splash layout and
 * navigates after 2000 ms via DelayedNavigation, 1 opens registration, 2 opens it with regStep 2,
 * and 3 sends the launching intent on to MainActivity.
 */
package com.pelratia.bisphoneplus.ui;

import android.content.Intent;
import android.os.Bundle;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

public class SplashScreen extends BaseActivity {
    boolean proceedOnDelay = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int registerState = PreferenceScope.PROFILE.getInt("registerState", -1);
        // Any value outside -1 to 3 throws before a screen is chosen, so the switch needs no
        // default.
        if (registerState < -1 || registerState > 3)
            throw new RuntimeException("invalid registerState");

        switch (registerState) {
            case -1:
            case 0:
                setContentView(R.layout.activity_splash_screen);
                Main.mainHandler.postDelayed(new DelayedNavigation(this), 2000L);

                break;
            case 1:
                startActivity(new Intent(this, RegistrationActivity.class));
                finish();
                break;
            case 2:
                Intent intent = new Intent(this, RegistrationActivity.class);
                intent.putExtra("regStep", 2);
                startActivity(intent);
                finish();
                break;
            case 3:

                // setClass changes only the target, so the launching intent's action and extras
                // reach MainActivity.
                intent = getIntent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super; the posted DelayedNavigation still runs but returns without
        // navigating.
        proceedOnDelay = false;
    }
}
