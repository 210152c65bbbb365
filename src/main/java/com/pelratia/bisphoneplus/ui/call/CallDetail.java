/*
 * Wraps a list of combined call entries for one call-detail screen and derives every displayed
 * value from the first entry only. getContactType turns the call type, and whichever of the
 * contact or phone entity is present, into a numeric contact type. The name, id, avatar and
 * photo-id accessors all branch on that number. Every accessor returns null, -1 or the fallback
 * type 5 when entries is null or empty. The list is written to a Parcel and read back through
 * ComboCallEntity.CREATOR.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;

import java.util.ArrayList;

public final class CallDetail implements Parcelable {
    public CallDetail(final ComboCallEntity from) {
        // A detail built from a single entity starts with exactly that one entry.
        entries = new ArrayList<ComboCallEntity>() {{ add(from); }};
    }

    /**
     * Public and mutable: the fragment reads entries directly and replaces the first entry's
     * contactEntity in place when fresher contact data arrives.
     */
    public ArrayList<ComboCallEntity> entries;

    public String getLabel() {
        if (entries != null && entries.size() != 0) {
            return entries.get(0).getPhoneNumber();
        } else return null;
    }

    public long getCallId() {
        if (entries != null && entries.size() != 0) {
            return entries.get(0).callEntity.seq;
        } else return -1;
    }

    public CallEntity.CallType getCallType() {
        if (entries != null && entries.size() != 0) {
            return entries.get(0).callEntity.type;
        } else return null;
    }

    public CallEntity.CallStatus getCallStatus() {
        if (entries != null && entries.size() != 0) {
            return entries.get(0).callEntity.status;
        } else return null;
    }

    /**
     * NORMAL with a contact returns the contact's type. NORMAL without a contact drops into the
     * phone-entity check it shares with O2A and CALL_OUT, which returns the phone's type. Any
     * other call type, or a missing phone entity, ends at 5.
     */
    public int getContactType() {
        if (entries != null && entries.size() != 0) {
            switch (getCallType()) {
                case NORMAL:
                    if (entries.get(0).contactEntity != null)
                        return entries.get(0).contactEntity.type;
                    // falls through when there is no contact
                case O2A:
                case CALL_OUT:
                    if (entries.get(0).phoneEntity != null)
                        return entries.get(0).phoneEntity.type;
            }

            return 5;
        } else return 5;
    }

    public String getContactName() {
        if (entries != null && entries.size() != 0) {
            final ComboCallEntity entry = entries.get(0);

            // Types 1–3 prefer the contact's name, and log a NonFatal and fall back to the phone
            // name or pno when the contact is missing. Type 4 uses the phone name or pno. Every
            // other type, including 0 and 5, shows the phone entity's number or pno, not a name.
            switch (getContactType()) {
                case 1:
                case 2:
                case 3: {
                    if (entry.contactEntity == null) {
                        Main.logger.error(new NonFatal("ContactEntity is null in ComboCallEntity for contact type " + getContactType() + " and Combo is: " + entry));
                        if (entry.phoneEntity == null)
                            return entry.callEntity.pno;
                        else return entry.phoneEntity.name;
                    }

                    return entry.contactEntity.getName();
                }


                case 4:
                    if (entry.phoneEntity == null)
                        return entry.callEntity.pno;
                    else return entry.phoneEntity.name;

                default:
                    if (entry.phoneEntity == null)
                        return entry.callEntity.pno;
                    else return entry.phoneEntity.phone;
            }
        } else return null;
    }

    public Long getContactId() {
        if (entries != null && entries.size() != 0) {
            final ComboCallEntity entry = entries.get(0);

            // getContactType is recomputed at each call here. Type 0 parses the phone number, e.g.
            // "12345" gives 12345; a null phone entity or non-numeric text is caught and gives 0.
            // Types 1–4 give an id or 0, and only types outside 0–4 give null.
            switch (getContactType()) {
                case 0:
                    try {
                        return Long.valueOf(entry.phoneEntity.phone);
                    } catch (Exception e) {
                        return 0L;
                    }

                case 1:
                case 2:
                case 3: {

                    if (entry.contactEntity == null) {
                        Main.logger.error("Contact Entity must not null pno: " + entry.callEntity.pno + " iid: " + entry.callEntity.iid + " type: " + entry.callEntity.type);
                        return 0L;
                    }

                    return entry.contactEntity.userId;
                }

                case 4:
                    if (entry.phoneEntity == null)
                        return 0L;
                    return entry.phoneEntity.contactId;
                default:
                    return null;
            }
        } else return null;
    }

    public String getAvatarUrl() {
        if (entries != null && entries.size() != 0) {
            final ComboCallEntity entry = entries.get(0);

            switch (getContactType()) {
                case 1:
                case 2:
                case 3: {
                    if (entry.contactEntity == null)
                        return null;

                    return entry.contactEntity.avatarUrl;
                }

                case 4:
                default:
                    return null;
            }
        } else return null;
    }

    public Long getNumberId() {
        if (entries != null && entries.size() != 0) {
            switch (getContactType()) {
                case 2:
                case 4:
                    // Only types 2 and 4 carry a phone photo id.
                    if (entries.get(0).phoneEntity == null)
                        return null;
                    return entries.get(0).phoneEntity.avatar;
                default:
                    return null;
            }
        } else return null;
    }

    public Long getServerId() {
        if (entries != null && entries.size() != 0) {
            // Returns the call entity's timestamp rather than its seq, and null when there are no
            // entries.
            return entries.get(0).callEntity.timestamp;
        } else return null;
    }

    public static final Creator<CallDetail> CREATOR = new Creator<CallDetail>() {
        @Override
        public final CallDetail createFromParcel(final Parcel parcel) {
            return new CallDetail(parcel);
        }

        @Override
        public final CallDetail[] newArray(final int size) {
            return new CallDetail[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(final Parcel parcel, final int flags) {
        // A null list is written as a null marker, so createTypedArrayList restores entries as
        // null, which every accessor already handles.
        parcel.writeTypedList(entries);
    }

    protected CallDetail(final Parcel parcel) {
        entries = parcel.createTypedArrayList(ComboCallEntity.CREATOR);
    }
}
