/*
 * Checks that the app keeps handling server events after a contact's account is terminated. A user
 * is registered with two address-book contacts, of whom only one exists on the server. The
 * contacts list, switched to its second spinner entry, must then show just that contact. The
 * server terminates that account and has the other contact join. The test polls the shadow
 * notification manager for a join notification titled with the newcomer's address-book name.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.Spinner;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * A contact whose account ends: the inbox goes on after it, so a contact who joins later is still
 * announced.
 */
@RunWith(RobolectricTestRunner.class)
public class TerminatedContactTest {

    @Test
    public void aTerminatedContactDoesNotStopTheInbox() throws Exception {
        StubServer server = StubServer.shared();
        server.addUser("989121233142", "Reza");
        AddressBook.install("Reza Karimi", "0912 123 3142", "Omid Farahani", "09121233143");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(
                Registration.enterPhone("9121233141"), server.verificationCode("989121233141"), "Sara")).setup().get();
        ContactFragment contacts = ContactScreens.openContacts(main, 2);
        ((Spinner) contacts.getParentFragment().getView().findViewById(R.id.spinner_nav)).setSelection(1);
        // Only the address-book entry that matches a server user is listed, so the list must equal
        // exactly that one name.
        assertTrue(waitFor(() -> ContactScreens.names(contacts).equals(Arrays.asList("Reza Karimi"))));

        // The termination is sent before the join, so the join's notification appears only if
        // handling went on past the termination event.
        server.terminate("989121233142");
        server.join("989121233143", "Omid");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The title is built from the address-book name, not the server display name; any posted
        // notification with that title passes.
        assertTrue(waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(
                n -> "Omid Farahani joined".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))));
    }
}
