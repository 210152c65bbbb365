package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.registration.EnterCodeFragment;
import com.pelratia.bisphoneplus.ui.registration.ProfileInfoFragment;
import com.pelratia.bisphoneplus.ui.registration.RegistrationActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The registration job, through the app's screens and socket client against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StubServer.shared();
    }

    @Test
    public void registersWithTheSentCodeAndRefusesAWrongOne() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        PreferenceScope.PROFILE.putString2("countryCode", "98");
        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertTrue(waitFor(() -> PreferenceScope.OTHER.getBoolean("isConnected", false)));
        View root = activity.getWindow().getDecorView();
        ((EditText) root.findViewById(R.id.register_phoneNumber)).setText("9121234567");
        ((CheckBox) root.findViewById(R.id.register_check_box)).setChecked(true);
        root.findViewById(R.id.register_register).performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> step(activity) instanceof EnterCodeFragment));

        String code = server.verificationCode("989121234567");
        EditText codeInput = root.findViewById(R.id.enterCode_code);
        codeInput.setText(code.equals("0000") ? "1111" : "0000");
        assertTrue(waitFor(() -> root.findViewById(R.id.enterCode_invalidCode).getVisibility() == View.VISIBLE));
        assertTrue(step(activity) instanceof EnterCodeFragment);

        codeInput.setText(code);
        assertTrue(waitFor(() -> step(activity) instanceof ProfileInfoFragment));
        ((EditText) root.findViewById(R.id.register_profile_nickname)).setText("Sara");
        shadowOf(activity).clickMenuItem(R.id.profile_info_menu_done);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, PreferenceScope.PROFILE.getInt("registerState", -1));
        assertNotEquals(null, server.userId("989121234567"));
        assertFalse(Robolectric.buildActivity(MainActivity.class, next).setup().get().isFinishing());
        // The new session authenticates and runs its sync steps to the end.
        assertTrue(waitFor(() -> NetworkManager.getInstance().connState == NetworkStateListener.NetworkState.SYNCED));
    }

    private static Object step(RegistrationActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.register_container);
    }

    /**
     * Runs the main looper while the socket threads work, until the condition holds or 10 s pass.
     */
    private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
