/*
 * Pairs a contact with an optional phone entry. A pair is created directly, restored from a
 * Parcel, or made by ContactPhoneBuilder, which builds both entities from their builders. The
 * Parcel carries the phone first and then the contact, and writeToParcel and the Parcel
 * constructor must keep that order.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ContactPhonePair implements Parcelable {
    public ContactEntity contactEntity;
    public PhoneEntity phoneEntity;

    /**
     * Both builders are built here, so pairs from this path always have both parts. Neither
     * builder may be null.
     */
    private ContactPhonePair(PhoneEntity.PhoneEntityBuilder phoneEntityBuilder, ContactEntity.ContactBuilder contactBuilder) {
        this.phoneEntity = phoneEntityBuilder.build();
        this.contactEntity = contactBuilder.build();
    }

    /**
     * phoneEntity stays null on this path.
     */
    public ContactPhonePair(ContactEntity contactEntity){
        this.contactEntity = contactEntity;
    }
    public ContactPhonePair(ContactEntity contactEntity, PhoneEntity phoneEntity){
        this.contactEntity = contactEntity;
        this.phoneEntity = phoneEntity;
    }

    protected ContactPhonePair(Parcel in) {
        this.phoneEntity = in.readParcelable(PhoneEntity.class.getClassLoader());
        this.contactEntity = in.readParcelable(ContactEntity.class.getClassLoader());
    }

    public static final Creator<ContactPhonePair> CREATOR = new Creator<ContactPhonePair>() {
        @Override
        public ContactPhonePair createFromParcel(Parcel in) {
            return new ContactPhonePair(in);
        }

        @Override
        public ContactPhonePair[] newArray(int size) {
            return new ContactPhonePair[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Phone is written before contact, mirroring the Parcel constructor.
        dest.writeParcelable(this.phoneEntity, flags);
        dest.writeParcelable(this.contactEntity, flags);
    }

    public static final class ContactPhoneBuilder {
        public PhoneEntity.PhoneEntityBuilder phoneBuilder = new PhoneEntity.PhoneEntityBuilder();
        public ContactEntity.ContactBuilder contactBuilder = new ContactEntity.ContactBuilder();

        public ContactPhoneBuilder(PhoneEntity.PhoneEntityBuilder phoneEntityBuilder, ContactEntity.ContactBuilder contactBuilder) {
            this.phoneBuilder    = phoneEntityBuilder;
            this.contactBuilder  = contactBuilder;
        }

        /**
         * The builders are read only when build runs, so changes made to them after construction
         * show up in the pair.
         */
        public final ContactPhonePair build() {
            return new ContactPhonePair(phoneBuilder, contactBuilder);
        }
    }
}
