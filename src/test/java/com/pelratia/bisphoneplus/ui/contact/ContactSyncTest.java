/*
 * Adds two server users and an address book holding Reza and Omid, registers Sara, and waits for
 * the stub server to hold her address book as two numbers in full form. Installing a new book with
 * Nima and notifying the contacts URI must send a third number. When Omid then joins the server, a
 * notification titled with his address-book name must be posted.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.provider.ContactsContract;

import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StubServer;

/**
 * Syncing the address book: the app sends it to the server at start and again when the address
 * book changes, and a contact who joins later is announced in a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    @Test
    public void syncsAtStartAndOnChangeAndAnnouncesAJoinedContact() throws Exception {
        StubServer server = StubServer.shared();
        server.addUser("989121233042", "Reza");
        server.addUser("989121233044", "Nima");
        AddressBook.install("Reza Karimi", "0912 123 3042", "Omid Farahani", "09121233043");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, Registration.finish(
                Registration.enterPhone("9121233041"), server.verificationCode("989121233041"), "Sara")).setup().get();
        long me = server.userId("989121233041");
        // The local forms 0912 123 3042 and 09121233043 arrive as 989121233042 and 989121233043,
        // with spaces dropped and the leading 0 replaced by 98.
        assertTrue(waitFor(() -> server.addressBook(me).size() == 2));
        assertEquals(Arrays.asList("989121233042", "989121233043"), server.addressBook(me));

        // The change is announced to the app by the notifyChange on the contacts URI below.
        AddressBook.install("Nima Sadeghi", "09121233044");
        main.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        assertTrue(waitFor(() -> server.addressBook(me).size() == 3));
        // The new number comes third, after the two from the first sync.
        assertEquals("989121233044", server.addressBook(me).get(2));

        // Omid is in the address book but is not a server user until this join. The title uses his
        // address-book name, Omid Farahani, not the server name Omid.
        server.join("989121233043", "Omid");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> shadowOf(manager).getAllNotifications().stream().anyMatch(
                n -> "Omid Farahani joined".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))))));
    }
}
