/*
 * Sends a nearby place from a chat's map and opens directions to it; also holds find and
 * placePhoneAt, which other tests here call. The test places the device, registers, and opens a
 * chat directly through MainActivity.openChat with a hand-built contact. It then opens the extra
 * panel's location entry and finds the MapFragment inside the LocationPickerFragment. Once the
 * nearby list has more than one entry, it selects the place at position 1 and sends it from
 * position 0. The server must then hold a MAP message at latitude 35.701, and the chat must show a
 * map row. Tapping that row opens a second picker, whose route button must start a view intent
 * from the device to the place.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Environment;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.MapMessageHolder;
import com.pelratia.bisphoneplus.location.LocationPickerFragment;
import com.pelratia.bisphoneplus.location.MapFragment;

import core.comn.type.MsgType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Locations: picking a place near the device on the chat's map and sending it as a map message.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocationTest {

    /**
     * Returns the first fragment of the given class among the manager's direct fragments, or null
     * if there is none; nested child managers are not searched.
     */
    static <T extends Fragment> T find(android.support.v4.app.FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /**
     * The phone's part: Play services installed, storage mounted, a GPS with the location
     * permission granted, and a fix at the given place.
     */
    static void placePhoneAt(double latitude, double longitude) {
        // Both permissions are granted through the application's shadow, so any activity built
        // later sees them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // versionCode comes from the app's google_play_services_version resource, so the installed
        // package has exactly the version that resource holds.
        playServices.versionCode = RuntimeEnvironment.getApplication().getResources().getInteger(R.integer.google_play_services_version);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION_GPS, true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // Only GPS is enabled here; callers that need it off, as LocationOffPromptTest does,
        // disable it after this call.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // Hands the fix to the shadow location manager, so the app can read these coordinates as
        // the device's position.
        shadowOf(locations).simulateLocation(here);
    }

    @Test
    public void picksANearbyPlaceAndSendsIt() throws Exception {
        // Sends Robolectric's log output to standard output, so app logs appear in the test's
        // console.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StubServer server = StubServer.shared();
        long peer = server.addUser("989357650001", "Ali");
        placePhoneAt(35.7000, 51.4000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121230001"), server.verificationCode("989121230001"), "Sara")).setup().get();
        long me = server.userId("989121230001");

        ContactEntity contact = new ContactEntity();
        contact.userId = peer;
        contact.phoneId = "989357650001";
        contact.name = "Ali";
        // The chat is opened directly with a contact built here, without going through the chat
        // list; only id, phone and name are set.
        main.openChat(contact, peer, null);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        ChatFragment chat = (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        ShadowLooper.idleMainLooper();
        chat.getView().findViewById(R.id.fragment_extra_location_ripple).performClick();
        ShadowLooper.idleMainLooper();
        LocationPickerFragment picker = find(chat.getChildFragmentManager(), LocationPickerFragment.class);
        MapFragment map = find(picker.getChildFragmentManager(), MapFragment.class);
        RecyclerView nearBy = (RecyclerView) map.getView().findViewById(R.id.nearBy_list);
        // More than one entry is needed because position 1 is selected next and position 0 holds
        // the send button.
        assertTrue(waitFor(() -> nearBy.getAdapter().getItemCount() > 1));
        ShadowLooper.idleMainLooper();
        // Each idle runs the posted work, so the selection is applied before the send button on
        // row 0 is tapped.
        nearBy.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.row_main).performClick();
        ShadowLooper.idleMainLooper();
        nearBy.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.send_map).performClick();

        assertTrue(waitFor(() -> !server.bodies(me, peer, MsgType.MAP).isEmpty()));
        // The sent latitude must equal 35.701 within 1e-9.
        assertEquals(35.701, server.bodies(me, peer, MsgType.MAP).get(0).mapMsg.latitude, 1e-9);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> mapRow(list) != null));

        mapRow(list).findViewById(R.id.row_chat_bubble).performClick();
        ShadowLooper.idleMainLooper();
        // The tap opens another picker; the loop skips the first one by identity and keeps the
        // last other match, leaving shown null if none was added.
        LocationPickerFragment shown = null;
        for (Fragment f : chat.getChildFragmentManager().getFragments()) {
            if (f instanceof LocationPickerFragment && f != picker) shown = (LocationPickerFragment) f;
        }
        MapFragment place = find(shown.getChildFragmentManager(), MapFragment.class);
        assertTrue(waitFor(() -> place.getView().findViewById(R.id.map_rout_fab).isShown()));
        place.getView().findViewById(R.id.map_rout_fab).performClick();
        Intent directions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // Both ends are written with six decimals: the device's 35.7000, 51.4000 is the source and
        // the sent place 35.701, 51.401 the destination.
        assertTrue(directions.getDataString().contains("saddr=35.700000,51.400000&daddr=35.701000,51.401000"));
    }

    /**
     * Returns the item view of the first laid-out row whose holder is a MapMessageHolder, or null
     * if none is bound yet.
     */
    private static View mapRow(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof MapMessageHolder) return holder.itemView;
        }
        return null;
    }
}
