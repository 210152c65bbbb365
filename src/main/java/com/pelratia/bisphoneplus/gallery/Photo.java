/*
 * Describes one picked image or video and writes it to a Parcel: its id, file path, caption,
 * selection flag, orientation, scale and optional transcode settings. The Parcel constructor reads
 * the fields back in exactly the order writeToParcel writes them. The thumbnail bitmap is never
 * written, so it always comes back null.
 */
package com.pelratia.bisphoneplus.gallery;

import android.bisphone.com.transcoderlib.core.TranscodeSettings;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

public class Photo extends BaseMedia implements Parcelable {
    public String path;
    public long id;

    public String caption;

    public Bitmap thumbnail;
    public TranscodeSettings transcode;
    public static final Creator<Photo> CREATOR = new Creator<Photo>() {
        @Override
        public Photo createFromParcel(Parcel in) {
            return new Photo(in);
        }

        @Override
        public Photo[] newArray(int size) {
            return new Photo[size];
        }
    };
    public boolean selected;
    public int orientation;
    public float scale;

    /**
     * Caption and thumbnail start null, while selected, orientation, scale and transcode keep
     * their defaults of false, 0, 0.0 and null.
     */
    public Photo(long id, String path, long dateAdded) {
        this.id = id;
        this.path = path;
        this.caption = null;
        this.thumbnail = null;
        this.dateAdded = dateAdded;
    }

    public Photo() {

        this.thumbnail = null;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.path);
        dest.writeString(this.caption);
        dest.writeLong(this.dateAdded);
        // Booleans travel as one byte, 1 for true and 0 for false, and the reader turns them back
        // with the == 1 test.
        dest.writeByte((byte) (this.selected ? 1 : 0));
        dest.writeFloat(this.scale);
        dest.writeInt(this.orientation);
        dest.writeParcelable(this.transcode, flags);
    }

    public Photo(Parcel in) {
        this.id = in.readLong();
        this.path = in.readString();
        this.caption = in.readString();
        this.thumbnail = null;
        this.dateAdded = in.readLong();
        this.selected = in.readByte() == 1;
        this.scale = in.readFloat();
        this.orientation = in.readInt();
        this.transcode = in.readParcelable(TranscodeSettings.class.getClassLoader());
    }
}
