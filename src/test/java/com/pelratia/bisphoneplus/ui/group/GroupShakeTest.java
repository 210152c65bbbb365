/*
 * Drives the shake-to-find-a-group flow end to end against the stub server. A second user is added
 * and creates a group, and the registered user opens the Groups tab. That user shakes on the
 * server, then simulated accelerometer readings make the phone shake too. The test waits for the
 * join bottom sheet, taps its join control, and waits until the server lists the registered user
 * as a joined member.
 */
package com.pelratia.bisphoneplus.ui.group;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import com.roughike.bottombar.BottomBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import core.bord.type.SubscriberState;
import stubs.server.StubServer;

/**
 * Finding a group by shaking: another user who leads a group shakes, the user shakes the phone on
 * the Groups tab, and the group's join sheet opens; joining there makes the user a member.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupShakeTest {

    @Test
    public void shakeFindsTheGroupAndJoins() throws Exception {
        // One server instance is shared, so the users and groups added here are the ones the app
        // talks to.
        StubServer server = StubServer.shared();
        long reza = server.addUser("989121232518", "Reza");
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The fake accelerometer is added before the activity is built, so it already exists
        // whenever the app asks for the default accelerometer.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        MainActivity main = GroupScreens.register("9121232517");
        long bid = server.createGroup(reza, "Hikers");
        ((BottomBar) main.findViewById(R.id.bottomBar)).getTabWithId(R.id.bottom_bar_groups).performClick();
        // Runs the tab switch's posted work so the Groups screen is in place before any shake
        // arrives.
        ShadowLooper.idleMainLooper();

        server.shake(reza, 0);
        // Eight readings of 20 on the x axis, well above gravity's roughly 9.8 m/s², are spaced 50
        // 000 000 ns (50 ms) apart by timestamp, so they span 350 ms: a strong, steady burst meant
        // to read as a shake.
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{20, 0, 0})
                    .setTimestamp(i * 50000000L).build());
        }
        assertTrue(waitFor(() -> GroupScreens.top(main) instanceof JoinGroupBottomSheet));
        ((JoinGroupBottomSheet) GroupScreens.top(main)).getDialog().findViewById(R.id.link_bottom_sheet_join).performClick();
        // The server keys the user by the registered number with 98 in front, while the
        // registration above entered it without.
        assertTrue(waitFor(() -> server.membership(bid, server.userId("989121232517")) == SubscriberState.JOINED));
    }
}
