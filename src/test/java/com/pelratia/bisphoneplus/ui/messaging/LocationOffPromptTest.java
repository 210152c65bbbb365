/*
 * Checks that picking a location with every location provider off brings up a prompt to turn
 * location on. The device setup from LocationTest.placePhoneAt runs first. Then both the GPS and
 * network providers are disabled, after which the user registers and opens a chat with a peer. The
 * test opens the extra options panel, taps its location entry and reads the most recent dialog.
 * The dialog's message must equal the location_manager_is_disable string.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Picking a location with the phone's location switched off: the chat's map asks to turn it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class LocationOffPromptTest {

    @Test
    public void theMapAsksToTurnLocationOn() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989357650011", "Ali");
        LocationTest.placePhoneAt(35.7000, 51.4000);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // placePhoneAt turns GPS on, so both providers are turned off after it; reversing the
        // order would leave GPS on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity main = MediaDownloadTest.register("9121230011");

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        // The panel must be an ExtraOptionsFragment with its view created before its location
        // entry can be found.
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof ExtraOptionsFragment && SendGalleryPhotosTest.panel(chat).getView() != null));
        SendGalleryPhotosTest.panel(chat).getView().findViewById(R.id.fragment_extra_location_ripple).performClick();
        // Runs the work posted by the tap so the prompt is showing before it is read.
        ShadowLooper.idleMainLooper();

        Dialog prompt = ShadowDialog.getLatestDialog();
        TextView message = prompt.findViewById(android.R.id.message);
        // findViewById returns null if the latest dialog has no standard message view, so both
        // conditions are checked.
        assertTrue(prompt.isShowing() && message != null);
        assertEquals(main.getString(R.string.location_manager_is_disable), message.getText().toString());
    }
}
