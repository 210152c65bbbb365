/*
 * Holds a titled list of ChannelCatInfoModel categories and implements Parcelable through CREATOR,
 * the Parcel constructor and writeToParcel. The parcel form carries only the title string, so the
 * constructor reads back exactly the one value that writeToParcel writes. DiscoveryItemsModel
 * turns each entry of value into its own row.
 */
package com.pelratia.bisphoneplus.model.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChannelCatModel implements Parcelable {
    /**
     * Must read fields in the same order and types that writeToParcel writes them; here that is a
     * single string.
     */
    protected ChannelCatModel(Parcel in) {
        title = in.readString();
    }

    public String title;

    public List<ChannelCatInfoModel> value;

    public static final Creator<ChannelCatModel> CREATOR = new Creator<ChannelCatModel>() {
        @Override
        public ChannelCatModel createFromParcel(Parcel in) {
            return new ChannelCatModel(in);
        }

        @Override
        public ChannelCatModel[] newArray(int size) {
            return new ChannelCatModel[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0 is reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
    }
}
