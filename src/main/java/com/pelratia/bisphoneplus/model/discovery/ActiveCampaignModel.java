package com.pelratia.bisphoneplus.model.discovery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A campaign shown on the discovery page, as the campaign service returns it: its title, the url
 * of its cover image and the url of the page it opens.
 */
public class ActiveCampaignModel implements Parcelable {
    private String title;
    private String url;
    private String cover;

    protected ActiveCampaignModel(Parcel in) {
        title = in.readString();
        url = in.readString();
        cover = in.readString();
    }

    public static final Creator<ActiveCampaignModel> CREATOR = new Creator<ActiveCampaignModel>() {
        @Override
        public ActiveCampaignModel createFromParcel(Parcel in) {
            return new ActiveCampaignModel(in);
        }

        @Override
        public ActiveCampaignModel[] newArray(int size) {
            return new ActiveCampaignModel[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(url);
        parcel.writeString(cover);
    }
}
