/*
 * Parcelable holder of an Intent with a title and subtitle, for passing between Android
 * components.
 */
package com.pelratia.bisphoneplus.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

public final class ShareIntentData implements Parcelable {

    public Intent intent;
    public String title, subtitle;

    public ShareIntentData(Intent intent, String title, String subtitle) {
        this.intent = intent;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Fields are written in the order intent, title, subtitle, and the Parcel constructor must
        // read them back in that same order.
        parcel.writeParcelable(intent, flags);
        parcel.writeString(title);
        parcel.writeString(subtitle);
    }

    protected ShareIntentData(Parcel parcel) {
        // Intent's class loader is given so the nested Parcelable can be recreated.
        intent = parcel.readParcelable(Intent.class.getClassLoader());
        title = parcel.readString();
        subtitle = parcel.readString();
    }

    /**
     * The static CREATOR field is what Android looks up to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ShareIntentData> CREATOR = new Parcelable.Creator<ShareIntentData>() {

        @Override
        public ShareIntentData createFromParcel(Parcel source) {
            return new ShareIntentData(source);
        }

        @Override
        public ShareIntentData[] newArray(int size) {
            return new ShareIntentData[size];
        }
    };
}
