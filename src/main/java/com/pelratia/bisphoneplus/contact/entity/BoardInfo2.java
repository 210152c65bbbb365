/*
 * Describes a board for the UI and carries it between components. It supports two separate
 * encodings of the tag list. packTags and unpackTags turn the tags into a byte array of
 * length-prefixed strings and back again. The Parcelable pair writes every field in one fixed
 * order, and the tags go as a string list. splitTags and isValidTags parse comma-separated tag
 * text that a user typed.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriptionType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BoardInfo2  implements Parcelable {
    public enum BoardLifecycle {
        STATE_PENDING,
        STATE_INVITED,
        STATE_SUBSCRIBE,
        STATE_DESTROYED,
        STATE_CLOSED,
        STATE_KICKED,
        STATE_LEFT,

        STATE_JOINING,
        STATE_REJECTING,
        STATE_LEFT_DELETE,
        STATE_DELETING,
        STATE_LEAVING,
        STATE_CLOSING,
        STATE_OPENING
    }
    public String topic;
    public String link;
    public SubscriptionType subscriptionType;
    public BoardLifecycle lifecycle;
    public long boardId;
    public String title;
    public String description;
    public String ownerName;
    public Long expiresAt;
    public int maxSubscribers;
    public boolean open;
    public boolean archived;
    public int subscriberCount;
    public int pendingCount;
    public int unreadCount;
    public int priority;
    public SubscriberRole role;
    public BoardType boardType;
    public List<String> tags;
    public String tagsText;

    public BoardInfo2() {
    }
    /**
     * Returns null, not an empty array, when there are no tags. unpackTags(null) then gives back
     * an empty list.
     */
    public final byte[] packTags(){

        if (tags == null || tags.size() == 0) {
            return null;
        }

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            for (String tag : tags) {
                // writeUTF adds a 2-byte length before the modified UTF-8 bytes, so ["ab","c"]
                // packs into 7 bytes. A tag whose encoding is over 65535 bytes throws, and the
                // whole result becomes null.
                dataOutputStream.writeUTF(tag);
            }
            return byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
    /**
     * After this call tags is never null and holds only what data decodes to.
     */
    public final void unpackTags(byte[] data){
        if (tags == null) {
            tags = new ArrayList<>();
        }
        if (tags.size() > 0) {
            tags.clear();
        }

        if (data == null) {
            return;
        }

        try {
            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(stream);
            // Reads tags until the stream is used up. If a read fails partway, the tags already
            // read stay in the list.
            while (dataInputStream.available() > 0) {
                String tag = dataInputStream.readUTF();
                tags.add(tag);
            }
        } catch (IOException e) {
            // safely ignore
        }
    }

    protected BoardInfo2(Parcel in) {
        boardId = in.readLong();
        title = in.readString();
        description = in.readString();
        ownerName = in.readString();
        topic = in.readString();
        link = in.readString();
        open = in.readByte() != 0;
        archived = in.readByte() != 0;
        maxSubscribers = in.readInt();
        subscriberCount = in.readInt();
        pendingCount = in.readInt();
        unreadCount = in.readInt();
        priority = in.readInt();
        // Lifecycle is written by ordinal, so adding or reordering BoardLifecycle constants
        // changes how existing parcels decode. The other enums go through getValue and fromValue
        // instead.
        lifecycle = BoardLifecycle.values()[in.readInt()];
        subscriptionType = SubscriptionType.fromValue(in.readInt());
        boardType = BoardType.fromValue(in.readInt());
        role = SubscriberRole.fromValue(in.readInt());

        // A flag byte keeps a null expiresAt distinct from any real timestamp.
        if (in.readByte() != 0) {
            this.expiresAt = in.readLong();
        }

        this.tagsText = in.readString();
        this.tags = new ArrayList<String>();
        // Replaces a null list from the parcel with an empty list, so readers of tags never see
        // null.
        this.tags = in.createStringArrayList();
        if (this.tags == null) {
            this.tags = new ArrayList<String>();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(boardId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(ownerName);
        dest.writeString(topic);
        dest.writeString(link);
        dest.writeByte((byte) (open ? 1 : 0));
        dest.writeByte((byte) (archived ? 1 : 0));
        dest.writeInt(maxSubscribers);
        dest.writeInt(subscriberCount);
        dest.writeInt(pendingCount);
        dest.writeInt(unreadCount);
        dest.writeInt(priority);
        dest.writeInt(lifecycle.ordinal());
        dest.writeInt(subscriptionType.getValue());
        dest.writeInt(boardType.getValue());
        dest.writeInt(role.getValue());

        if (expiresAt == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1 );
            dest.writeLong(expiresAt);
        }
        dest.writeString(tagsText);
        dest.writeStringList(tags);
    }

    public static final Creator<BoardInfo2> CREATOR = new Creator<BoardInfo2>() {
        @Override
        public BoardInfo2 createFromParcel(Parcel in) {
            return new BoardInfo2(in);
        }

        @Override
        public BoardInfo2[] newArray(int size) {
            return new BoardInfo2[size];
        }
    };


    /**
     * Splits on commas, trims each part, drops blank parts and then removes newlines. For example,
     * " a , ,b\n" gives ["a","b"], and "x\ny" gives ["xy"].
     */
    public static List<String> splitTags(String text) {
        List<String> list = new ArrayList<>();
        if (text == null || text.length() == 0) {
            return list;
        }
        String[] tagsText = text.split(",");
        for (String tagText: tagsText) {
            if (tagText.trim().length() > 0) {
                list.add(tagText.trim().replace("\n", ""));
            }
        }

        return list;
    }

    /**
     * Null or empty text is valid. Length is counted in chars, after the trimming and newline
     * removal done by splitTags.
     */
    public static boolean isValidTags(String text) {
        String[] tagsText = splitTags(text).toArray(new String[]{});
        for(String tag: tagsText) {
            if (tag.length() > 15) {
                return false;
            }
        }

        return true;
    }
}
