package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.ui.AddressBook;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactFragment2;
import com.pelratia.bisphoneplus.ui.contactprofile.ContactProfileFragment;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * The steps of the contacts screens shared by their job tests: a registered user whose address
 * book holds members and non-members, the drawer's Contacts screen, a contact's profile.
 */
public final class ContactScreens {
    private ContactScreens() {
    }

    /**
     * With two members (Reza, Maryam) and two non-members (Omid, Nasrin) in the address book,
     * registers the phone and returns the main screen.
     */
    public static MainActivity register(String phone, String number) throws Exception {
        StubServer server = StubServer.shared();
        server.addUser("989121239001", "Reza");
        server.addUser("989121239002", "Maryam");
        AddressBook.install("Reza Karimi", "0912 123 9001", "Maryam Rad", "09121239002",
                "Omid Farahani", "09121239003", "Nasrin Amini", "09121239004");
        Intent next = Registration.finish(Registration.enterPhone(number), server.verificationCode(phone), "Sara");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Installs an app that answers the intent, as the phone has one.
     */
    public static void installAppFor(Intent intent) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.handler";
        app.activityInfo.name = "com.example.handler.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /**
     * Opens Contacts from the drawer and waits until its list shows the given number of rows.
     */
    static ContactFragment openContacts(MainActivity activity, int rows) throws Exception {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_contact, 0);
        ShadowLooper.idleMainLooper();
        ContactFragment2 panel = (ContactFragment2) activity.getSupportFragmentManager().findFragmentByTag("");
        ContactFragment contacts = (ContactFragment) panel.getChildFragmentManager().findFragmentById(R.id.container);
        assertTrue(Registration.waitFor(() -> names(contacts).size() == rows));
        return contacts;
    }

    /**
     * Taps the contact's row and returns the profile it opens.
     */
    static ContactProfileFragment openProfile(ContactFragment contacts, String name) throws Exception {
        tap(contacts.getView(), name);
        return (ContactProfileFragment) contacts.getParentFragment().getChildFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Taps the row of the contact list under the view that shows the name.
     */
    public static void tap(View root, String name) {
        RecyclerView list = root.findViewById(R.id.fragment_contact_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.row_contact_name);
            if (row != null && name.equals(row.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.contact_main_view).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The profile's shown row whose title reads the text, or null.
     */
    static View profileRow(ContactProfileFragment profile, String title) {
        RecyclerView list = profile.getView().findViewById(R.id.contact_profile_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.row_profile_title);
            if (row != null && title.equals(row.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * The names on the shown rows of the contacts list, headers left out.
     */
    static List<String> names(ContactFragment contacts) {
        return names(contacts.getView());
    }

    /**
     * The names on the shown rows of the contact list under the view, headers left out.
     */
    public static List<String> names(View root) {
        RecyclerView list = root.findViewById(R.id.fragment_contact_recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.row_contact_name);
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }
}
