/*
 * Bundles a call record with the contact or phone entry it refers to, and uses the call's type to
 * pick which part supplies the number. The three parts travel through an Android Parcel as
 * separate Parcelables, written in a fixed order that the Parcel constructor reads back in the
 * same order.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

public final class ComboCallEntity implements Parcelable{
    public CallEntity callEntity;
    public ContactEntity contactEntity;
    public PhoneEntity phoneEntity;
    public ComboCallEntity(CallEntity callEntity, ContactEntity contactEntity, PhoneEntity phoneEntity) {
        this.callEntity = callEntity;
        this.contactEntity = contactEntity;
        this.phoneEntity = phoneEntity;
    }

    /**
     * NORMAL calls yield the contact's userId as text, O2A and CALL_OUT yield the phone entry's
     * number, and any other type or a missing matching part yields null. A NORMAL call that has
     * only a phoneEntity still returns null. callEntity and its type must be non-null, because
     * switching on a null enum throws NullPointerException.
     */
    public final String getPhoneNumber(){
        switch (callEntity.type) {
            case NORMAL: {
                if (null != contactEntity)
                    return String.valueOf(contactEntity.userId);
                break;
            }
            case O2A:
            case CALL_OUT: {
                if (null != phoneEntity)
                    return phoneEntity.phone;
                break;
            }
        }
        return null;
    }

    @Override
    public final String toString() {
        return "ComboCallEntity{" +
                "callEntity=" + callEntity +
                ", contactEntity=" + contactEntity +
                ", phoneEntity=" + phoneEntity +
                '}';
    }


    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The order call, contact, phone must match the reads in the Parcel constructor. Any part
        // may be null.
        dest.writeParcelable(this.callEntity, flags);
        dest.writeParcelable(this.contactEntity, flags);
        dest.writeParcelable(this.phoneEntity, flags);
    }

    protected ComboCallEntity(Parcel in) {
        // Each part is read with its own type's class loader, in the same order writeToParcel
        // used.
        this.callEntity = in.readParcelable(CallEntity.class.getClassLoader());
        this.contactEntity = in.readParcelable(ContactEntity.class.getClassLoader());
        this.phoneEntity = in.readParcelable(PhoneEntity.class.getClassLoader());
    }

    public static final Creator<ComboCallEntity> CREATOR = new Creator<ComboCallEntity>() {
        @Override
        public final ComboCallEntity createFromParcel(Parcel source) {
            return new ComboCallEntity(source);
        }

        @Override
        public final ComboCallEntity[] newArray(int size) {
            return new ComboCallEntity[size];
        }
    };
}
