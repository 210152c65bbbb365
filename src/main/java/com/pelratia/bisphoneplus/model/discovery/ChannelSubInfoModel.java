/*
 * Describes one channel and implements Parcelable so instances can pass through a Parcel. CREATOR
 * rebuilds an instance through the protected constructor, which must read every field in the same
 * order and type that writeToParcel writes them. Gson can also fill the public fields from JSON,
 * with the JSON key "public" mapped onto publicId.
 */
package com.pelratia.bisphoneplus.model.discovery;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ChannelSubInfoModel implements Parcelable {
    /**
     * Order read: long, four strings, the cat parcelable, the tag list, two longs, two strings;
     * swapping any two steps here or in writeToParcel misreads every field after them.
     */
    protected ChannelSubInfoModel(Parcel in) {
        internal = in.readLong();
        stringy = in.readString();
        publicId = in.readString();
        name = in.readString();
        desc = in.readString();
        // The class loader of ChannelKeyValueInfoModel is passed so the Parcel can rebuild that
        // nested object.
        cat = in.readParcelable(ChannelKeyValueInfoModel.class.getClassLoader());
        tags = in.createStringArrayList();
        followers = in.readLong();
        createdAt = in.readLong();
        icon = in.readString();
        cover = in.readString();
    }

    public static final Creator<ChannelSubInfoModel> CREATOR = new Creator<ChannelSubInfoModel>() {
        @Override
        public ChannelSubInfoModel createFromParcel(Parcel in) {
            return new ChannelSubInfoModel(in);
        }

        @Override
        public ChannelSubInfoModel[] newArray(int size) {
            return new ChannelSubInfoModel[size];
        }
    };

    public long internal;
    public String stringy;
    /**
     * "public" is a Java keyword and cannot be a field name, so the annotation binds that JSON key
     * to publicId.
     */
    @SerializedName("public")
    public String publicId;
    public String name;

    public String desc;

    public ChannelKeyValueInfoModel cat;

    public List<String> tags;

    public long followers;

    public long createdAt;

    public String icon;

    public String cover;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(internal);
        parcel.writeString(stringy);
        parcel.writeString(publicId);
        parcel.writeString(name);
        parcel.writeString(desc);
        parcel.writeParcelable(cat, flags);
        parcel.writeStringList(tags);
        parcel.writeLong(followers);
        parcel.writeLong(createdAt);
        parcel.writeString(icon);
        parcel.writeString(cover);
    }
}
