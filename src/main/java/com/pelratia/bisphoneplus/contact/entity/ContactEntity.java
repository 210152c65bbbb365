/*
 * Holds one contact's identity and display data, built through ContactBuilder or restored from a
 * Parcel, and resolves the name to show. getNameFor returns placeholder strings for an unknown id
 * or for the current user. When no name is stored, it asks ContactManager to update the contact,
 * and hands the refreshed name to an optional callback once that update reports a ContactEntity.
 * getDisplayName replaces the name with the app name while the screen is locked. The class is also
 * a Comparator that orders contacts by phoneId.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.util.Comparator;

public class ContactEntity implements Parcelable, Comparator {
    public Long userId;
    public String phoneId;
    public String name;
    public String avatarUrl;
    public int type;
    public int verifType;
    public int groupCount;
    /**
     * This default survives only the no-argument constructor; the builder path derives the color
     * from userId and the Parcel path restores the written value.
     */
    public int contactColor = R.color.blue_gray_300;
    public Long localAvatarId;

    public ContactEntity() {
    }

    public static final class ContactBuilder {
        public Long userId = null;
        public String phoneId;
        public String name;
        public String avatarUrl;
        /**
         * This is a primitive here, so a contact built through the builder never has a null
         * localAvatarId; it defaults to 0.
         */
        public long localAvatarId;
        public int type;
        public int verifType;
        public int groupCount;

        public final ContactEntity build() {
            return new ContactEntity(this);
        }
    }

    private ContactEntity(ContactBuilder builder) {
        this.phoneId = builder.phoneId;
        this.name = builder.name;
        this.avatarUrl = builder.avatarUrl;
        this.localAvatarId = builder.localAvatarId;
        this.type = builder.type;
        this.verifType = builder.verifType;
        this.userId = builder.userId;
        this.groupCount = builder.groupCount;
        // A null userId is treated as 0, so every contact built without an id gets the same color.
        this.contactColor = AppUtils.getGroupSenderColor(builder.userId == null ? 0L : builder.userId.longValue());
    }

    public final String getName() {
        // Passes no callback, so a missing name still triggers an update, but this call returns
        // the placeholder and its caller is never told the fetched name.
        return getNameFor(Main.appContext, null);
    }

    /**
     * Checks run in order: a null id gives the unknown string, the current user's own id gives the
     * "you" string, and a missing name starts an update. The name is checked again after
     * requesting the update, so a name filled in by then is returned; otherwise the unknown string
     * is returned.
     */
    final public String getNameFor(final Context context, final com.pelratia.bisphoneplus.data.board.Callback2 callback) {
        try {
            if (this.userId == null)
                return context.getString(R.string.conversation_unknown);
            if (this.userId.longValue() == UserAccount.getInstance().myContact.userId.longValue())
                return context.getString(R.string.conversation_you);
            if (this.name == null)
                ContactManager.getInstance().updateContact(this, false, new com.pelratia.bisphoneplus.data.board.Callback2() {
                    @Override
                    public final void onResult(Object object) {
                        if (callback != null && object != null && object instanceof ContactEntity)
                            callback.onResult(((ContactEntity) object).getNameFor(context, null));
                    }
                });
            if (this.name == null)
                return context.getString(R.string.conversation_unknown);
        } catch (NullPointerException ignored) {
            return context.getString(R.string.conversation_unknown);
        }
        return this.name;
    }

    public final String getDisplayName() {
        // While the screen is locked the app name is shown, which keeps contact names off the lock
        // screen.
        if (!NotificationGenerator.isScreenLocked())
            return getName();
        else return Main.appContext.getString(R.string.app_name);
    }

    @Override
    public String toString() {
        return "ContactEntity{" +
                "iId=" + userId +
                ", pId='" + phoneId + '\'' +
                ", name='" + name + '\'' +
                ", avatar='" + avatarUrl + '\'' +
                ", localAvatar=" + localAvatarId +
                ", type=" + type +
                ", verif_type=" + verifType +
                ", numberOfGroup=" + groupCount +
                ", contactColor=" + contactColor +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue keeps the nullable Long fields null across the Parcel. The field order must
        // match the Parcel constructor.
        dest.writeValue(this.userId);
        dest.writeString(this.phoneId);
        dest.writeString(this.name);
        dest.writeString(this.avatarUrl);
        dest.writeValue(this.localAvatarId);
        dest.writeInt(this.type);
        dest.writeInt(this.verifType);
        dest.writeInt(this.groupCount);
        // contactColor is written so a restored contact keeps its computed color instead of the
        // default.
        dest.writeInt(this.contactColor);
    }

    protected ContactEntity(Parcel in) {
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.phoneId = in.readString();
        this.name = in.readString();
        this.avatarUrl = in.readString();
        this.localAvatarId = (Long) in.readValue(Long.class.getClassLoader());
        this.type = in.readInt();
        this.verifType = in.readInt();
        this.groupCount = in.readInt();
        this.contactColor = in.readInt();
    }

    public static final Parcelable.Creator<ContactEntity> CREATOR = new Parcelable.Creator<ContactEntity>() {
        @Override
        public ContactEntity createFromParcel(Parcel source) {
            return new ContactEntity(source);
        }

        @Override
        public ContactEntity[] newArray(int size) {
            return new ContactEntity[size];
        }
    };

    /**
     * Only type values 2, 3 and 4 count as group types.
     */
    public static boolean isGroupType(int type) {
        return (type == 2 ||
                type == 3 ||
                type == 4);
    }

    @Override
    public int compare(Object o1, Object o2) {
        ContactEntity e0 = (ContactEntity) o1;
        ContactEntity e1 = (ContactEntity) o2;
        // Compares by phoneId alone. A null phoneId on either side throws NullPointerException,
        // and arguments that are not ContactEntity throw ClassCastException.
        return e0.phoneId.compareTo(e1.phoneId);
    }
}
