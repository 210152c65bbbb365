/*
 * Reads every phone row from the Android contacts provider and turns it into a list of PhoneEntity
 * objects sorted by number. loadContacts checks the permission, queries the rows, normalizes each
 * number with the profile's country code and sorts the result. getTotalCount builds on
 * loadContacts, so it inherits both the permission check and the null result for an empty
 * provider.
 */
package com.pelratia.bisphoneplus.database.store;

import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.PhoneEntity;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.util.PhoneUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class ContactLoader {
    private static final Uri PHONE_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static final String[] PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.PHOTO_FILE_ID,
            ContactsContract.RawContacts.VERSION
    };

    public static List<PhoneEntity> loadContacts() throws PermissionException {
        // Throws before any query when PermissionUtils reports the permission missing.
        if (!PermissionUtils.isPermissionGranted(1)) {
            throw new PermissionException("contact permission not allowed");
        }

        List<PhoneEntity> contactList = new ArrayList<>();
        // Rows arrive ordered by number, case-insensitive and descending, but the sort below
        // replaces that order.
        Cursor cursor = Main.appContext.getContentResolver().query(
                PHONE_URI,
                PROJECTION,
                null,
                null,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " COLLATE NOCASE DESC");

        // A null cursor and an empty result both give null, not an empty list, so callers must
        // test for null.
        if (cursor == null) {
            return null;
        }

        if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int photoIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_FILE_ID);
        int versionIndex = cursor.getColumnIndex(ContactsContract.RawContacts.VERSION);
        int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);

        do {
            String phone = cursor.getString(phoneNumberIndex);
            String name = cursor.getString(displayNameIndex);
            long avatarId = cursor.getInt(photoIndex);
            long version = cursor.getInt(versionIndex);
            long contactId = cursor.getLong(contactIdIndex);

            PhoneEntity.PhoneEntityBuilder phoneNumberBuilder = new PhoneEntity.PhoneEntityBuilder();
            phoneNumberBuilder.contactId = contactId;
            phoneNumberBuilder.name = name;
            phoneNumberBuilder.avatar = avatarId;
            phoneNumberBuilder.status = 0;
            phoneNumberBuilder.type = 4;
            phoneNumberBuilder.recent = false;
            phoneNumberBuilder.version = version;

            // Rows without a number are skipped; each phone row is one number, so a contact with
            // several numbers yields several entities.
            if (phone != null) {
                phoneNumberBuilder.phone = PhoneUtils.normalizePhoneNumber(
                        phone,
                        PreferenceScope.PROFILE.getString("countryCode", null));
                PhoneEntity phoneNumber = phoneNumberBuilder.build();
                contactList.add(phoneNumber);
            }
        } while (cursor.moveToNext());

        // Walks backwards so removing index i never shifts an element not yet checked; dropping
        // entities whose normalized phone is null lets the comparator call phone.compareTo
        // directly.
        for (int i = contactList.size() - 1; i >= 0; i--) {
            if (contactList.get(i) == null)
                contactList.remove(i);
            else if (contactList.get(i).phone == null) {
                contactList.remove(i);
            }
        }

        Collections.sort(contactList, new Comparator<PhoneEntity>() {
            @Override
            public int compare(PhoneEntity lhs, PhoneEntity rhs) {
                if (lhs == null || rhs == null) {
                    return -1;
                }
                // String order, not numeric: "123" sorts before "45".
                return lhs.phone.compareTo(rhs.phone);
            }
        });
        cursor.close();
        return contactList;
    }

    // Sums the versions of all phone rows.
    public static long getTotalCount() throws PermissionException {
        if (!PermissionUtils.isPermissionGranted(1)) {
            throw new PermissionException("contact permission not allowed");
        }
        // A null list leaves the sum at 0.
        List<PhoneEntity> contacts = loadContacts();
        long count = 0;
        if (contacts != null) {
            for (PhoneEntity entity : contacts) {
                count += entity.version;
            }
        }
        return count;
    }
}
