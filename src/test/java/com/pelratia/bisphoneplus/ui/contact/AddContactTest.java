/*
 * Registers a user, opens Contacts once its four rows show and fires the add-contact item on the
 * parent panel's toolbar. The activity's next started intent must be an insert of the contacts
 * directory type.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The add-a-contact job: the Contacts screen's add action hands a new contact to the device's
 * contacts app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class AddContactTest {

    @Test
    public void opensTheContactsAppToInsert() throws Exception {
        MainActivity activity = ContactScreens.register("989121239020", "9121239020");
        Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.dir/contact");
        // Registering a handler for this exact insert intent gives the package manager an app to
        // resolve it to.
        ContactScreens.installAppFor(insert);
        // The four rows are the two members and two non-members that the register step puts in the
        // address book.
        ContactFragment contacts = ContactScreens.openContacts(activity, 4);

        ((ContactFragment2) contacts.getParentFragment()).toolbar.getMenu().performIdentifierAction(R.id.contact_menu_add_contact, 0);
        // Robolectric records started activities instead of launching them, and the next one
        // recorded here comes from the add action.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals("vnd.android.cursor.dir/contact", started.getType());
    }
}
