/*
 * A ContentProvider registered under ContactsContract.AUTHORITY. install fills it with name and
 * number pairs, kept in a static list. query builds a MatrixCursor over whatever columns are asked
 * for, filling names, numbers and ids from the list and 1 for any other column. insert, delete and
 * update change nothing, so the book only grows through install.
 */
package com.pelratia.bisphoneplus.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The phone's address book, which Robolectric lacks: a ContactsContract provider holding the
 * people a test adds, with the contacts permission granted.
 */
public final class AddressBook extends ContentProvider {
    /**
     * Static so install and the provider instance Robolectric creates share it. Nothing in this
     * class clears it, so people added by one install call stay for later calls in the same run.
     */
    private static final List<String[]> people = new ArrayList<>();

    /**
     * Grants the contacts permission and puts the people, given as name and number pairs, in the
     * address book.
     */
    public static void install(String... namesAndNumbers) {
        // Grants the permissions before the provider is set up, so the app can read and write
        // contacts once it exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS);
        // Arguments must come in pairs. With an odd count, the last name has no number and reading
        // i + 1 runs past the array.
        for (int i = 0; i < namesAndNumbers.length; i += 2) {
            people.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
        }
        // Registers the provider again on each call; the people list is the same static one every
        // time.
        Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no projection, the cursor offers contact id, display name and number.
        String[] columns = projection != null ? projection : new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (int i = 0; i < people.size(); i++) {
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                String column = columns[c];
                // DISPLAY_NAME gives the name and NUMBER gives the number. CONTACT_ID or _id gives
                // the 1-based row, so the second person gets 2. Every other column gets 1.
                row[c] = column.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? people.get(i)[0]
                        : column.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? people.get(i)[1]
                        : column.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) || column.equals("_id") ? i + 1 : 1;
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
}
