/*
 * Carries one sticker market pack across a Parcel, so a pack can be put in a Bundle or Intent;
 * writeToParcel and the Parcel constructor must handle the three fields in the same order.
 */
package com.pelratia.bisphoneplus.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A pack shown in the sticker market: its key (the pack's full id), name and number of stickers.
 */
public final class StickerPack implements Parcelable {
    public String key;
    public String name;
    public int stickerCount;

    public StickerPack() {
    }

    /**
     * Reads key, name, then stickerCount; Parcel values carry no names, so this order must match
     * writeToParcel exactly.
     */
    protected StickerPack(Parcel in) {
        key = in.readString();
        name = in.readString();
        stickerCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeInt(stickerCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerPack> CREATOR = new Creator<StickerPack>() {
        @Override
        public StickerPack createFromParcel(Parcel in) {
            return new StickerPack(in);
        }

        @Override
        public StickerPack[] newArray(int size) {
            return new StickerPack[size];
        }
    };
}
