/*
 * Holds one row of a sectioned contact list, either a section header with a title or a contact
 * entry with its phone pair, and flattens it into a Parcel so it can be passed between Android
 * components. writeToParcel and the Parcel constructor form a pair, and CREATOR rebuilds items
 * through that constructor.
 */
package com.pelratia.bisphoneplus.ui.contactprofile;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;

public final class ContactItem implements Parcelable {
    public int index;
    public int sectionId;
    public boolean isHeader;
    public ContactPhonePair contact;
    public String title;
    public boolean isPinned;

    public ContactItem(String title, int index, int sectionId, boolean isHeader, boolean isPinned, ContactPhonePair contactPhonePair) {
        this.index = index;
        this.sectionId = sectionId;
        this.isHeader = isHeader;
        this.contact = contactPhonePair;
        this.isPinned = isPinned;
        this.title = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields go out in a fixed order, and the Parcel constructor reads them back in the same
        // sequence; changing the order on one side only would shift every later value.
        dest.writeInt(index);
        dest.writeInt(sectionId);
        dest.writeByte((byte) (isHeader ? 1 : 0));
        dest.writeString(title);
        dest.writeInt((byte) (isPinned ? 1 : 0));
        dest.writeParcelable(contact, flags);
    }

    protected ContactItem(Parcel in) {
        index = in.readInt();
        sectionId = in.readInt();
        isHeader = in.readByte() != 0;
        title = in.readString();
        isPinned = in.readByte() != 0;
        // The ContactPhonePair class loader is passed so the nested Parcelable can be resolved
        // while reading.
        contact = in.readParcelable(ContactPhonePair.class.getClassLoader());
    }

    public static final Parcelable.Creator<ContactItem> CREATOR = new Parcelable.Creator() {
        public ContactItem createFromParcel(Parcel source) {
            return new ContactItem(source);
        }

        public ContactItem[] newArray(int size) {
            return new ContactItem[size];
        }
    };
}
