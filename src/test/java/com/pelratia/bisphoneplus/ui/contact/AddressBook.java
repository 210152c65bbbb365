package com.pelratia.bisphoneplus.ui.contact;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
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
 * The device's address book, played by the test: a provider for ContactsContract's authority
 * that lists its phone rows, with the contacts permissions granted. Also registers a user who
 * has it and opens the drawer's Contacts screen.
 */
public class AddressBook extends ContentProvider {
    /**
     * Rows of name and number, in the order given.
     */
    static final List<String[]> PHONES = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < PHONES.size(); i++) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                String column = projection[c];
                row[c] = column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? PHONES.get(i)[0]
                        : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? PHONES.get(i)[1]
                        : column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? (Object) (i + 1L) : 1;
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * With two members (Reza, Maryam) and two non-members (Omid, Nasrin) in the address book,
     * registers the phone and returns the main screen.
     */
    static MainActivity register(String phone, String number) throws Exception {
        StubServer server = StubServer.shared();
        server.addUser("989121239001", "Reza");
        server.addUser("989121239002", "Maryam");
        PHONES.add(new String[] {"Reza Karimi", "0912 123 9001"});
        PHONES.add(new String[] {"Maryam Rad", "09121239002"});
        PHONES.add(new String[] {"Omid Farahani", "09121239003"});
        PHONES.add(new String[] {"Nasrin Amini", "09121239004"});
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Intent next = Registration.finish(Registration.enterPhone(number), server.verificationCode(phone), "Sara");
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /**
     * Installs an app that answers the intent, as the phone has one.
     */
    static void installAppFor(Intent intent) {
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
        RecyclerView list = contacts.getView().findViewById(R.id.fragment_contact_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.row_contact_name);
            if (row != null && name.equals(row.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.contact_main_view).performClick();
            }
        }
        ShadowLooper.idleMainLooper();
        return (ContactProfileFragment) contacts.getParentFragment().getChildFragmentManager().findFragmentById(R.id.container);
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
        RecyclerView list = contacts.getView().findViewById(R.id.fragment_contact_recycler_view);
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
