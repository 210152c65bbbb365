/*
 * Turns sharing on from the location screen, feeds two simulated network fixes and checks that
 * each reaches the stub server. It then turns sharing off and checks that a further fix starts no
 * update service. fix plays both the platform and the system: it stamps and reports the location,
 * then takes the service intent the app started and runs LocationSharingService with it.
 */
package com.pelratia.bisphoneplus.location;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.widget.SwitchCompat;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.StubServer;

/**
 * Sharing my live location: with the switch on, each fix the phone reports reaches the server;
 * once it is off, fixes are no longer sent.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareLocationTest {

    /**
     * Reports a fix ten minutes after the last, as the phone's location service does, and hands
     * the update intent that it starts to the sharing service, as the system would; returns
     * whether one was started.
     */
    private boolean fix(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The clock moves before the fix is stamped, so both its wall time and its
        // elapsed-realtime time carry the new time.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.simulateLocation(location);
        // Takes the oldest started service not yet taken; null means the reported fix did not make
        // the app start any service.
        Intent update = shadowOf(app).getNextStartedService();
        if (update == null) return false;
        // Robolectric does not run started services by itself, so the service is built with the
        // intent and its start command is called here.
        Robolectric.buildService(LocationSharingService.class, update).create().startCommand(0, 1);
        return true;
    }

    @Test
    public void fixesReachTheServerWhileSharingIsOn() throws Exception {
        StubServer server = StubServer.shared();
        MainActivity main = LocationScreens.register("9121231400");
        long me = server.userId("989121231400");
        // Services started during registration are cleared, so fix reads only the one a fix
        // causes.
        shadowOf(main.getApplication()).clearStartedServices();
        SwitchCompat share = LocationScreens.open(main).getView().findViewById(R.id.share_location_switch);

        share.setChecked(true);
        assertTrue(PreferenceScope.OTHER.getBoolean("locationSharingSubmitEnabled", false));
        assertTrue(fix(35.70, 51.40));
        assertTrue(waitFor(() -> server.sharedLocation(me) != null));
        // Checked within a tolerance of 1e-6 per coordinate; the second fix is then polled until
        // the server holds its exact values.
        assertArrayEquals(new double[]{35.70, 51.40}, server.sharedLocation(me), 1e-6);
        assertTrue(fix(35.80, 51.50));
        assertTrue(waitFor(() -> Arrays.equals(new double[]{35.80, 51.50}, server.sharedLocation(me))));

        share.setChecked(false);
        assertFalse(PreferenceScope.OTHER.getBoolean("locationSharingSubmitEnabled", true));
        assertFalse(fix(35.90, 51.60));
        // Nothing else was started either, so turning the switch off queued no service at all.
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
    }
}
