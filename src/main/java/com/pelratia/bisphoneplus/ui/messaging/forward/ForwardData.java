/*
 * Carries a forward request between Android components as a Parcelable: the source conversation
 * type, the messages to forward, a map of targets keyed by id and an anonymous flag. writeToParcel
 * and the Parcel constructor must keep the same field order, and CREATOR lets the platform rebuild
 * an instance.
 */
package com.pelratia.bisphoneplus.ui.messaging.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.Conversation2;

import java.util.HashMap;
import java.util.List;

public final class ForwardData implements Parcelable{
    public Conversation2.ConversationType type;
    public long chatId;
    public List<ChatMessage> items;
    public HashMap<Long, ForwardTarget> entriesById;
    public boolean anonymous;
    public long createdAt;
    /**
     * chatId and createdAt are not set here and stay 0 until assigned directly.
     */
    public ForwardData(Conversation2.ConversationType type, List<ChatMessage> items, HashMap<Long, ForwardTarget> entriesById, boolean anonymous) {
        this.type = type;
        this.anonymous = anonymous;
        this.items = items;
        this.entriesById = entriesById;
    }




    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // A null type is written as -1, otherwise as the enum ordinal, so reading back depends on
        // the enum keeping its declaration order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeLong(this.chatId);
        dest.writeTypedList(this.items);
        dest.writeSerializable(this.entriesById);
        dest.writeByte(this.anonymous ? (byte) 1 : (byte) 0);
        dest.writeLong(this.createdAt);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side misaligns
     * every later read.
     */
    protected ForwardData(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : Conversation2.ConversationType.values()[tmpType];
        this.chatId = in.readLong();
        this.items = in.createTypedArrayList(ChatMessage.CREATOR);
        // The map travels by Java serialization, so its ForwardTarget values must be serializable.
        this.entriesById = (HashMap<Long, ForwardTarget>) in.readSerializable();
        this.anonymous = in.readByte() != 0;
        this.createdAt = in.readLong();
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ForwardData> CREATOR = new Parcelable.Creator<ForwardData>() {
        @Override
        public ForwardData createFromParcel(Parcel source) {
            return new ForwardData(source);
        }

        @Override
        public ForwardData[] newArray(int size) {
            return new ForwardData[size];
        }
    };
}
