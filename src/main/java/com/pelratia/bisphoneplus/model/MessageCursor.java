/*
 * Tracks the highest id seen, plus a list of ids, and carries both between Android components as a
 * Parcelable. setMaxId can only raise maxId. The Parcel constructor reads maxId and then the list,
 * in the same order writeToParcel writes them.
 */
package com.pelratia.bisphoneplus.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MessageCursor implements Parcelable {
    public long maxId;
    public List<Long> ids;

    /**
     * The starting maxId is stored as given, not through setMaxId, so it sets the floor that later
     * calls can only raise.
     */
    public MessageCursor(long maxId) {
        this.ids = new ArrayList<>();
        this.maxId = maxId;
    }

    protected MessageCursor(Parcel in) {
        maxId = in.readLong();
        ids = new ArrayList<Long>();
        // readList is given a null class loader, and the list is filled in the order writeList
        // wrote it.
        in.readList(ids, null);
    }

    public static final Creator<MessageCursor> CREATOR = new Creator<MessageCursor>() {
        @Override
        public MessageCursor createFromParcel(Parcel in) {
            return new MessageCursor(in);
        }

        @Override
        public MessageCursor[] newArray(int size) {
            return new MessageCursor[size];
        }
    };

    public final void setMaxId(long id) {
        // Keeps the larger value. Example: with maxId 100, setMaxId(80) leaves 100, and
        // setMaxId(120) makes it 120.
        maxId = Math.max(id, maxId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(maxId);
        dest.writeList(ids);
    }
}
