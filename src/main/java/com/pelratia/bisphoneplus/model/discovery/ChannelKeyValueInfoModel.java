/*
 * Parcelable pair of a channel category's shown title and its key, rebuilt from a Parcel through
 * CREATOR.
 */
package com.pelratia.bisphoneplus.model.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel's category: title is shown, value is the category key.
 */
public class ChannelKeyValueInfoModel implements Parcelable {
    public String title;
    public String value;

    /**
     * The only constructor reads title then value, the order writeToParcel writes them; a change
     * to one side needs the same change to the other.
     */
    protected ChannelKeyValueInfoModel(Parcel in) {
        title = in.readString();
        value = in.readString();
    }

    public static final Creator<ChannelKeyValueInfoModel> CREATOR = new Creator<ChannelKeyValueInfoModel>() {
        @Override
        public ChannelKeyValueInfoModel createFromParcel(Parcel in) {
            return new ChannelKeyValueInfoModel(in);
        }

        @Override
        public ChannelKeyValueInfoModel[] newArray(int size) {
            return new ChannelKeyValueInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(value);
    }
}
