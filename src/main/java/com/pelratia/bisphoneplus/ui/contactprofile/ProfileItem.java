/*
 * Holds one profile row's data and moves it between components as a Parcelable, such as the list
 * read from the bottom sheet's arguments. The type field selects the row layout and click action
 * in ProfileAdapter.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.os.Parcel;
import android.os.Parcelable;

public final class ProfileItem implements Parcelable {

    public long contactId;
    public String avatarUrl;
    /**
     * Setting rows reuse this field for their icon resource id, which the adapter casts to int.
     */
    public long avatarVersion;
    public String title;
    public String subtitle;
    public int type;

    public ProfileItem() {

    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing either order alone
     * would mix up the fields.
     */
    protected ProfileItem(Parcel in) {
        contactId = in.readLong();
        avatarUrl = in.readString();
        avatarVersion = in.readLong();
        title = in.readString();
        subtitle = in.readString();
        int tmp = in.readInt();
        // Only values 0 to 9 are copied; any other value leaves type at its default 0, so the row
        // is then shown as a contact row.
        switch (tmp) {
            case 0:
                type = 0;
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 3;
                break;
            case 4:
                type = 4;
                break;
            case 5:
                type = 5;
                break;
            case 6:
                type = 6;
                break;
            case 7:
                type = 7;
                break;
            case 8:
                type = 8;
                break;
            case 9:
                type = 9;
                break;
        }
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(avatarUrl);
        dest.writeLong(avatarVersion);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeInt(type);
    }

    public static final Creator<ProfileItem> CREATOR = new Creator<ProfileItem>() {
        @Override
        public ProfileItem createFromParcel(Parcel in) {
            return new ProfileItem(in);
        }

        @Override
        public ProfileItem[] newArray(int size) {
            return new ProfileItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
