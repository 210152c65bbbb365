/*
 * Carries one phone entry (number, name, type and status codes, avatar references, version and a
 * recent flag) as a Parcelable. Instances are made only through PhoneEntityBuilder, whose
 * constructor target is private, or from a Parcel, whose constructor reads fields in exactly the
 * order writeToParcel writes them.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class PhoneEntity implements Parcelable {
    public static final Parcelable.Creator<PhoneEntity> CREATOR = new Parcelable.Creator<PhoneEntity>() {
        @Override
        public PhoneEntity createFromParcel(Parcel source) {
            return new PhoneEntity(source);
        }

        @Override
        public PhoneEntity[] newArray(int size) {
            return new PhoneEntity[size];
        }
    };
    public String phone;
    public Long contactId;
    public int type;
    public int status;
    public String name;
    public Long avatar;
    public int defaultStatusId;
    public Long defaultContactId;
    public long version;
    public boolean recent;
    public String bisphoneAvatar;

    /**
     * Copies every builder field without validation; the boxed Longs may stay null.
     */
    private PhoneEntity(PhoneEntityBuilder phoneEntityBuilder) {
        phone = phoneEntityBuilder.phone;
        contactId = phoneEntityBuilder.contactId;
        type = phoneEntityBuilder.type;
        status = phoneEntityBuilder.status;
        name = phoneEntityBuilder.name;
        avatar = phoneEntityBuilder.avatar;
        defaultStatusId = phoneEntityBuilder.defaultStatusId;
        defaultContactId = phoneEntityBuilder.defaultContactId;
        version = phoneEntityBuilder.version;
        recent = phoneEntityBuilder.recent;
        bisphoneAvatar = phoneEntityBuilder.bisphoneAvatar;
    }

    /**
     * Only codes 1, 2 and 3 count as known; 0, negatives and anything larger give false.
     */
    public static boolean isKnownType(int type) {
        return type == 3 || type == 2 || type == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "PhoneEntity{" +
                "phone='" + phone + '\'' +
                ", contactId=" + contactId +
                ", type=" + type +
                ", status=" + status +
                ", name='" + name + '\'' +
                ", avatar=" + avatar +
                ", _id=" + defaultStatusId +
                ", iId=" + defaultContactId +
                ", version=" + version +
                ", isRecent=" + recent +
                ", bisphoneAvatar='" + bisphoneAvatar + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.phone);
        // writeValue is used for the boxed Longs so a null survives the round trip, which
        // writeLong could not do.
        dest.writeValue(this.contactId);
        dest.writeInt(this.type);
        dest.writeInt(this.status);
        dest.writeString(this.name);
        dest.writeValue(this.avatar);
        dest.writeInt(this.defaultStatusId);
        dest.writeValue(this.defaultContactId);
        dest.writeLong(this.version);
        // The boolean travels as a byte, 1 for true and 0 for false.
        dest.writeByte(recent ? (byte) 1 : (byte) 0);
        dest.writeString(this.bisphoneAvatar);
    }

    /**
     * Must mirror writeToParcel's order; the Long class loader lets readValue return the boxed
     * values or null.
     */
    protected PhoneEntity(Parcel in) {
        this.phone = in.readString();
        this.contactId = (Long) in.readValue(Long.class.getClassLoader());
        this.type = in.readInt();
        this.status = in.readInt();
        this.name = in.readString();
        this.avatar = (Long) in.readValue(Long.class.getClassLoader());
        this.defaultStatusId = in.readInt();
        this.defaultContactId = (Long) in.readValue(Long.class.getClassLoader());
        this.version = in.readLong();
        this.recent = in.readByte() != 0;
        this.bisphoneAvatar = in.readString();
    }

    public static final class PhoneEntityBuilder {
        public String phone;
        public Long contactId;
        public int type;
        public int status;
        public String name;
        public Long avatar;
        /**
         * Unless set, a built entity has defaultStatusId -1 and a null defaultContactId.
         */
        public int defaultStatusId = -1;
        public Long defaultContactId = null;
        public long version;
        public boolean recent;
        public String bisphoneAvatar;

        public final PhoneEntity build() {
            return new PhoneEntity(this);
        }

    }
}
