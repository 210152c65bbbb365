/*
 * Parcelable record of one track: its uri, title, artist and whether it is local. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, and the boolean
 * travels as a byte, 1 or 0.
 */
package com.pelratia.bisphoneplus.audioManager;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class TrackInfo implements Parcelable {
	public Uri uri;
	public String title;
	public String artist;
	public boolean isLocal;

	public TrackInfo() {
	}

	/**
	 * Field order must match writeToParcel; swapping two reads would load the wrong values into
	 * the fields.
	 */
	protected TrackInfo(Parcel in) {
		uri = in.readParcelable(Uri.class.getClassLoader());
		title = in.readString();
		artist = in.readString();
		isLocal = in.readByte() != 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(uri, flags);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeByte((byte) (isLocal ? 1 : 0));
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
		@Override
		public final TrackInfo createFromParcel(Parcel in) {
			return new TrackInfo(in);
		}

		@Override
		public final TrackInfo[] newArray(int size) {
			return new TrackInfo[size];
		}
	};
}
