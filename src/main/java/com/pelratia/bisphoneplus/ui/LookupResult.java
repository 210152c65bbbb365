/*
 * Describes a resolved public id as a Parcelable, so it can sit in fragment arguments. The
 * MessageBoardPair constructor fills either the user fields (contact, convId) or the board fields
 * (board, boardId) and sets type to match; the Parcel constructor and writeToParcel copy every
 * field in one fixed order.
 */
package com.pelratia.bisphoneplus.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.MessageBoardPair;

import core.bord.type.BoardType;

/**
 * What a public id stands for: a group or channel (the board, its id, name, avatar) or a user (contact and
 * the conversation with them). MainActivity opens it or shows it in ChannelPreviewPromptFragment.
 */
public class LookupResult implements Parcelable {

    public enum Type {
        USER, GROUP, CHANNEL
    }

    public Type type;
    public String publicId;
    public String name;
    public String avatar;
    public long boardId;
    public long convId;
    public ContactEntity contact;
    public SubscriberInfo board;

    public LookupResult() {
    }

    /**
     * What RemoteAccountService.lookupPublicId found for publicId: the contact, else the board.
     */
    public LookupResult(String publicId, MessageBoardPair pair) {
        this.publicId = publicId;
        // A contact in the pair wins; the board is read only when message is null, so pair.board
        // must be non-null then or the next lines throw a NullPointerException.
        if (pair.message != null) {
            type = Type.USER;
            contact = pair.message;
            // For a user the conversation id is the contact's user id; boardId keeps its default
            // of 0.
            convId = contact.userId;
            name = contact.name;
            avatar = contact.avatarUrl;
        } else {
            board = pair.board;
            // Any board type other than GROUP is treated as a channel.
            type = pair.board.subscriber.boardType == BoardType.GROUP ? Type.GROUP : Type.CHANNEL;
            boardId = pair.board.subscriberStatus.boardId;
            name = pair.board.getTitle();
            avatar = pair.board.getAvatar();
        }
    }

    protected LookupResult(Parcel in) {
        // type travels as its ordinal, so writeToParcel needs a non-null type and the Type
        // constants must stay in the same order on both sides; the remaining reads follow the
        // write order field by field.
        type = Type.values()[in.readInt()];
        publicId = in.readString();
        name = in.readString();
        avatar = in.readString();
        boardId = in.readLong();
        convId = in.readLong();
        contact = in.readParcelable(ContactEntity.class.getClassLoader());
        board = in.readParcelable(SubscriberInfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type.ordinal());
        dest.writeString(publicId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeLong(boardId);
        dest.writeLong(convId);
        dest.writeParcelable(contact, flags);
        dest.writeParcelable(board, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LookupResult> CREATOR = new Creator<LookupResult>() {
        @Override
        public LookupResult createFromParcel(Parcel in) {
            return new LookupResult(in);
        }

        @Override
        public LookupResult[] newArray(int size) {
            return new LookupResult[size];
        }
    };
}
