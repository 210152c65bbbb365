/*
 * Checks that a friend's shared location can be viewed and routed to. The friend is in the address
 * book, the device is placed at 35.7000, 51.4000, and after registration the server shares the
 * friend's spot at 35.7100, 51.4100. The test opens location sharing from the navigation drawer
 * and waits for the single incoming row, then taps it. It then goes down the fragment tree: a
 * LocationPickerFragment appears in the sharing fragment's child manager, and its MapFragment in
 * the picker's child manager. Tapping the route button must start an activity whose data holds the
 * friend's coordinates as the destination.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.location.MapFragment;
import com.pelratia.bisphoneplus.location.ShareLocationFragment;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Seeing a friend's shared location: the friend is listed on the location sharing screen, and
 * tapping them shows their place on the map, with directions to it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FriendLocationTest {

    @Test
    public void showsWhereAFriendIs() throws Exception {
        StubServer server = StubServer.shared();
        long friend = server.addUser("989121230201", "Ali");
        AddressBook.install("Ali", "09121230201");
        // Placed before MainActivity is built, so the app starts with permissions, Play services
        // and a GPS fix already in place.
        LocationTest.placePhoneAt(35.7000, 51.4000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121230202"), server.verificationCode("989121230202"), "Sara")).setup().get();
        // Shared after registration because the user's server id exists only once registration has
        // finished.
        server.shareLocation(friend, server.userId("989121230202"), 35.7100, 51.4100);

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_location, 0);
        ShadowLooper.idleMainLooper();
        ShareLocationFragment sharing = LocationTest.find(main.getSupportFragmentManager(), ShareLocationFragment.class);
        RecyclerView friends = sharing.getView().findViewById(R.id.location_incoming_recycler_view);
        // Exactly one row is expected, the friend's incoming share; the first child is then that
        // friend.
        assertTrue(waitFor(() -> friends.getChildCount() == 1));
        friends.getChildAt(0).performClick();

        assertTrue(waitFor(() -> LocationTest.find(sharing.getChildFragmentManager(), LocationPickerFragment.class) != null));
        LocationPickerFragment picker = LocationTest.find(sharing.getChildFragmentManager(), LocationPickerFragment.class);
        // The map is a child of the picker, not of the sharing fragment, so the picker's own child
        // manager is searched.
        MapFragment map = LocationTest.find(picker.getChildFragmentManager(), MapFragment.class);
        assertTrue(waitFor(() -> map.getView().findViewById(R.id.map_rout_fab).isShown()));
        map.getView().findViewById(R.id.map_rout_fab).performClick();
        // Robolectric records activity starts instead of running them, so the route button's
        // intent is read back here.
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The coordinates appear with six decimals, so 35.7100, 51.4100 becomes
        // 35.710000,51.410000.
        assertTrue(directions.getDataString().contains("daddr=35.710000,51.410000"));
    }
}
