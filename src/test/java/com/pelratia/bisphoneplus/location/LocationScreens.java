/*
 * Static helpers shared by the location tests. register sets up the platform state the location
 * screen needs, then builds MainActivity through the full registration flow against the shared
 * stub server. open reaches the sharing screen through the drawer and returns its fragment.
 */
package com.pelratia.bisphoneplus.location;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The location-sharing screen's steps, shared by its job tests: a phone with Play services, the
 * location permission and its network location on, a registered user, and the screen opened from
 * the drawer.
 */
final class LocationScreens {

    private LocationScreens() {
    }

    static MainActivity register(String number) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // The fake Play services package reports the version number that the app's own resources
        // name, so the installed version matches what the app requires.
        playServices.versionCode = app.getResources().getInteger(R.integer.google_play_services_version);
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        StubServer server = StubServer.shared();
        return Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone(number),
                server.verificationCode("98" + number), "Sara")).setup().get();
    }

    static ShareLocationFragment open(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_location, 0);
        // Idling the main looper lets the fragment transaction started by the menu action run
        // before the fragment list is searched.
        ShadowLooper.idleMainLooper();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ShareLocationFragment) return (ShareLocationFragment) f;
        }
        // Fails the calling test at once if the drawer action did not add the sharing screen.
        throw new AssertionError("no location sharing screen");
    }
}
