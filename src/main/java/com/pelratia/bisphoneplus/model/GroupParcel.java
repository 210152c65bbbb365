/*
 * Carries a group or channel summary between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must write and read the same six fields in the same order. CREATOR builds
 * instances from a parcel through that constructor.
 */
package com.pelratia.bisphoneplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;

import core.bord.type.BoardType;

/**
 * What is known of a group or channel before it is opened: the board itself (group) when it is
 * held locally, or only the id, public id, type, title and avatar found by a lookup.
 */
public class GroupParcel implements Parcelable {
    public SubscriberInfo group;
    public long boardId;
    public String registeredId;
    public BoardType type;
    public String title;
    public String avatarUrl;

    public GroupParcel() {
    }

    public GroupParcel(SubscriberInfo group) {
        this.group = group;
        // This constructor needs subscriberStatus and subscriber to be non-null; registeredId is
        // left null here.
        this.boardId = group.subscriberStatus.boardId;
        this.type = group.subscriber.boardType;
        this.title = group.getTitle();
        this.avatarUrl = group.getAvatar();
    }

    protected GroupParcel(Parcel in) {
        group = in.readParcelable(SubscriberInfo.class.getClassLoader());
        boardId = in.readLong();
        registeredId = in.readString();
        int typeOrdinal = in.readInt();
        // The enum travels as its ordinal, with -1 meaning null: writing ordinal 2 reads back as
        // values()[2], so both ends must share one BoardType order.
        type = typeOrdinal < 0 ? null : BoardType.values()[typeOrdinal];
        title = in.readString();
        avatarUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(group, flags);
        dest.writeLong(boardId);
        dest.writeString(registeredId);
        dest.writeInt(type == null ? -1 : type.ordinal());
        dest.writeString(title);
        dest.writeString(avatarUrl);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flags are 0.
        return 0;
    }

    public static final Creator<GroupParcel> CREATOR = new Creator<GroupParcel>() {
        @Override
        public GroupParcel createFromParcel(Parcel in) {
            return new GroupParcel(in);
        }

        @Override
        public GroupParcel[] newArray(int size) {
            return new GroupParcel[size];
        }
    };
}
