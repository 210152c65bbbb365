/*
 * Holds a named list of photos and moves it between Android components as a Parcel. The
 * constructor that reads a Parcel must take the fields in the order writeToParcel writes them: the
 * photo list first, then the name.
 */
package com.pelratia.bisphoneplus.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class Album implements Parcelable {
    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };
    public List<Photo> photos;
    public String name;

    public Album(ArrayList<Photo> photos, String name) {
        this.photos = photos;
        this.name = name;
    }

    protected Album(Parcel in) {
        // Each element is rebuilt through Photo.CREATOR, so the photos' thumbnails come back null.
        this.photos = in.createTypedArrayList(Photo.CREATOR);
        this.name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.photos);
        dest.writeString(name);
    }
}
