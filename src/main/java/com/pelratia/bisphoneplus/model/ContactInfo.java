/*
 * Holds a contact's name, title, subtitle and two image URLs as a Parcelable value, so it can be
 * passed between Android components. The public constructor turns each null argument into an empty
 * string. The Parcel constructor reads the five strings back in the same order that writeToParcel
 * writes them.
 */
package com.pelratia.bisphoneplus.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class ContactInfo implements Parcelable {
    public String name;
    public String title;
    public String subtitle;
    private String photoUrl;
    private String thumbUrl;

    /**
     * Each argument is checked on its own, so fields built here are never null. A ContactInfo
     * rebuilt from a Parcel gets whatever strings the Parcel held.
     */
    public ContactInfo(String name, String title, String subtitle, String photoUrl, String thumbUrl) {
        if (title == null) {
            title = "";
        }
        if (subtitle == null) {
            subtitle = "";
        }
        if (photoUrl == null) {
            photoUrl = "";
        }
        if (thumbUrl == null) {
            thumbUrl = "";
        }
        if (name == null) {
            name = "";
        }
        this.name = name;
        this.title = title;
        this.subtitle = subtitle;
        this.photoUrl = photoUrl;
        this.thumbUrl = thumbUrl;
    }

    /**
     * The read order must match writeToParcel exactly: name, title, subtitle, photoUrl, thumbUrl.
     * Swapping any two reads would silently exchange their values.
     */
    protected ContactInfo(Parcel in) {
        name = in.readString();
        title = in.readString();
        subtitle = in.readString();
        photoUrl = in.readString();
        thumbUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(photoUrl);
        dest.writeString(thumbUrl);
    }

    public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
        @Override
        public ContactInfo createFromParcel(Parcel in) {
            return new ContactInfo(in);
        }

        @Override
        public ContactInfo[] newArray(int size) {
            return new ContactInfo[size];
        }
    };
}
