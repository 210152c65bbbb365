/*
 * Carries a picked contact's ids, names, phone number, avatar data and counts between screens as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so a new field must go at the same place in both. The boxed Long fields go through
 * writeValue and readValue, so a null id survives the round trip. type and groupCount are plain
 * ints.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A picked contact copied out of its entities, handed from the contact list to the profile and
 * forward screens.
 */
public class ContactForwardData implements Parcelable {
    public Long contactId;
    public Long userId;
    public Long groupId;
    public String phoneId;
    public String name;
    public String displayName;
    public String phoneNumber;
    public String avatarUrl;
    public Long avatarVersion;
    public int type;
    public int groupCount;

    public ContactForwardData() {
    }

    protected ContactForwardData(Parcel in) {
        contactId = (Long) in.readValue(Long.class.getClassLoader());
        userId = (Long) in.readValue(Long.class.getClassLoader());
        groupId = (Long) in.readValue(Long.class.getClassLoader());
        phoneId = in.readString();
        name = in.readString();
        displayName = in.readString();
        phoneNumber = in.readString();
        avatarUrl = in.readString();
        avatarVersion = (Long) in.readValue(Long.class.getClassLoader());
        type = in.readInt();
        groupCount = in.readInt();
    }

    /**
     * The name shown for the contact: its display name, else its name, else the phone number.
     */
    public String getTitle(Context context) {
        // An empty string counts as missing. With displayName "" and name "Home", the title is
        // "Home". With all three fields null, the title is an empty string, never null.
        if (!TextUtils.isEmpty(displayName)) return displayName;
        if (!TextUtils.isEmpty(name)) return name;
        return phoneNumber == null ? "" : phoneNumber;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(contactId);
        dest.writeValue(userId);
        dest.writeValue(groupId);
        dest.writeString(phoneId);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(phoneNumber);
        dest.writeString(avatarUrl);
        dest.writeValue(avatarVersion);
        dest.writeInt(type);
        dest.writeInt(groupCount);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<ContactForwardData> CREATOR = new Creator<ContactForwardData>() {
        @Override
        public ContactForwardData createFromParcel(Parcel in) {
            return new ContactForwardData(in);
        }

        @Override
        public ContactForwardData[] newArray(int size) {
            return new ContactForwardData[size];
        }
    };
}
