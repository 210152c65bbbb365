package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sticker pack of the user, as a row of the stickerPack table. packId is the last segment of
 * stringyId, the pack's full id; syncState tells whether the server knows the pack.
 */
public final class StickerPack implements Parcelable {
    public String packId;
    public String stringyId;
    public String name;
    public int count;
    public boolean syncState;
    public int position;
    public int status;

    public StickerPack(String packId, String stringyId, String name, int count, boolean syncState, int position, int status) {
        this.packId = packId;
        this.stringyId = stringyId;
        this.name = name;
        this.count = count;
        this.syncState = syncState;
        this.position = position;
        this.status = status;
    }

    protected StickerPack(Parcel in) {
        packId = in.readString();
        stringyId = in.readString();
        name = in.readString();
        count = in.readInt();
        syncState = in.readByte() != 0;
        position = in.readInt();
        status = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packId);
        dest.writeString(stringyId);
        dest.writeString(name);
        dest.writeInt(count);
        dest.writeByte((byte) (syncState ? 1 : 0));
        dest.writeInt(position);
        dest.writeInt(status);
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

    /**
     * Pack states. The values start at 1; the store keeps status - 1, and values()[stored] gives
     * the status back. An installed pack is an active one.
     */
    public static final class StickerPackStatus {
        public static final int ACTIVE = 1;
        public static final int INSTALLED = 1;
        public static final int PENDING = 2;
        public static final int REMOVED = 3;

        private StickerPackStatus() {
        }

        public static int[] values() {
            return new int[]{ACTIVE, PENDING, REMOVED};
        }
    }
}
