/*
 * Holds a key with its int count and implements Parcelable. The Parcel constructor reads the
 * string then the int, matching the order writeToParcel writes them.
 */
package com.pelratia.bisphoneplus.model.discovery;

import android.os.Parcel;
import android.os.Parcelable;

public class TagInfoModel implements Parcelable {

    public String key;
    public int count;

    public TagInfoModel(String key, int count) {
        this.key = key;
        this.count = count;
    }

    protected TagInfoModel(Parcel in) {
        key = in.readString();
        count = in.readInt();
    }

    public static final Creator<TagInfoModel> CREATOR = new Creator<TagInfoModel>() {
        @Override
        public TagInfoModel createFromParcel(Parcel in) {
            return new TagInfoModel(in);
        }

        @Override
        public TagInfoModel[] newArray(int size) {
            return new TagInfoModel[size];
        }
    };

    /**
     * Joins key and count with a hyphen, e.g. key "news" with count 5 gives "news-5"; a null key
     * prints as "null".
     */
    public String toString() {
        return key + "-" + count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(key);
        parcel.writeInt(count);
    }
}
