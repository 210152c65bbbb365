/*
 * Opens Contacts with the four address-book entries and expects them in alphabetical order. It
 * then switches the panel's spinner to its second entry and expects only the two members, Maryam
 * and Reza. A search for "xyz" must leave no rows and show the empty view, and a search for "re"
 * must narrow the list to Reza Karimi and hide that view.
 */
package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The browse-and-search-contacts job: the drawer's Contacts screen lists the whole address book,
 * then only the members, and its search narrows the list or shows the empty view.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1280dp")
public class BrowseContactsTest {

    @Test
    public void listsFiltersAndSearchesContacts() throws Exception {
        MainActivity activity = ContactScreens.register("989121239010", "9121239010");
        ContactFragment contacts = ContactScreens.openContacts(activity, 4);
        assertEquals(Arrays.asList("Maryam Rad", "Nasrin Amini", "Omid Farahani", "Reza Karimi"), ContactScreens.names(contacts));

        ((Spinner) contacts.getParentFragment().getView().findViewById(R.id.spinner_nav)).setSelection(1);
        assertTrue(Registration.waitFor(() -> ContactScreens.names(contacts).size() == 2));
        assertEquals(Arrays.asList("Maryam Rad", "Reza Karimi"), ContactScreens.names(contacts));

        View empty = contacts.getView().findViewById(R.id.fragment_main_empty_view_text_view);
        contacts.searchView.setQuery("xyz", false);
        // With submit false, setQuery only changes the text, and idling lets the filtering finish
        // before the rows are counted.
        ShadowLooper.idleMainLooper();
        assertEquals(0, ContactScreens.names(contacts).size());
        assertEquals(View.VISIBLE, empty.getVisibility());
        contacts.searchView.setQuery("re", false);
        // Among the two members only Reza Karimi contains "re", so one row is left.
        assertTrue(Registration.waitFor(() -> ContactScreens.names(contacts).equals(Arrays.asList("Reza Karimi"))));
        assertEquals(View.GONE, empty.getVisibility());
    }
}
