/*
 * Adds an accelerometer to the shadow sensor manager and installs one address book contact before
 * registering, then opens the general settings page. The test clicks the shake row and then the
 * switch itself, and after each click the switch state, the shakeIt preference and the number of
 * sensor listeners must agree. Finally it confirms the sync dialog and waits until ContactManager
 * holds a contacts list that is non-null and not the one cached before.
 */
package com.pelratia.bisphoneplus.ui.settings;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * General settings: the shake-it switch turns the shake listener off and on again, and a sync
 * confirmed in its dialog drops the cached contacts and fetches them anew from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingsTest {

    @Test
    public void shakeTogglesAndSyncRefetchesTheContacts() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // The sensor is added before registration, so it already exists when the app starts
        // listening and the settings can later remove or re-add that listener.
        shadowSensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AddressBook.install("Omid", "09121231301");
        MainActivity main = SettingsScreens.register("9121231300", "Sara");
        SettingMainFragment settings = SettingsScreens.open(main);
        View general = SettingsScreens.tap(settings, R.id.fragment_setting_main_general_relative).getView();

        SwitchCompat shake = general.findViewById(R.id.fragment_chat_settings_shake_it_switch);
        // Both the row and the switch toggle the setting. Each preference read uses the opposite
        // of the expected value as its fallback, so a missing key fails.
        general.findViewById(R.id.fragment_setting_main_shake_it).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(shake.isChecked());
        assertFalse(PreferenceScope.SETTING.getBoolean("shakeIt", true));
        // Off leaves no registered listener; turning shake back on must register exactly one.
        assertTrue(shadowSensors.getListeners().isEmpty());
        shake.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shake.isChecked());
        assertTrue(PreferenceScope.SETTING.getBoolean("shakeIt", false));
        assertEquals(1, shadowSensors.getListeners().size());

        general.findViewById(R.id.fragment_setting_main_sync_contact_relative).performClick();
        ShadowLooper.idleMainLooper();
        // The reference is taken before the confirm so the wait can require a new list object, not
        // just any non-null one.
        List<?> cached = ContactManager.getInstance().contacts;
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(waitFor(() -> ContactManager.getInstance().contacts != null && ContactManager.getInstance().contacts != cached));
    }
}
