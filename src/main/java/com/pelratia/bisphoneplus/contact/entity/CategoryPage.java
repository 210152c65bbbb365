package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A channel as shown by discovery, before it is joined. The fields follow ConversationInfo's
 * getters: address is the public id, title the cover url, subtitle the avatar url, avatarUrl the
 * description and members the tags. name, categoryId and followerCount are shown before the
 * channel is joined.
 */
public class CategoryPage implements Parcelable {
    public long id;
    public String address;
    public String title;
    public String subtitle;
    public String avatarUrl;
    public List<String> members;
    public String name;
    public String categoryId;
    public long followerCount;

    public CategoryPage(long id, String publicId, String name, String description, String category, long followers,
                        String icon, String cover, List<String> tags) {
        this.id = id;
        this.address = publicId;
        this.title = cover;
        this.subtitle = icon;
        this.avatarUrl = description;
        this.members = tags;
        this.name = name;
        this.categoryId = category;
        this.followerCount = followers;
    }

    protected CategoryPage(Parcel in) {
        id = in.readLong();
        address = in.readString();
        title = in.readString();
        subtitle = in.readString();
        avatarUrl = in.readString();
        members = in.createStringArrayList();
        name = in.readString();
        categoryId = in.readString();
        followerCount = in.readLong();
    }

    public static final Creator<CategoryPage> CREATOR = new Creator<CategoryPage>() {
        @Override
        public CategoryPage createFromParcel(Parcel in) {
            return new CategoryPage(in);
        }

        @Override
        public CategoryPage[] newArray(int size) {
            return new CategoryPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(address);
        dest.writeString(title);
        dest.writeString(subtitle);
        dest.writeString(avatarUrl);
        dest.writeStringList(members);
        dest.writeString(name);
        dest.writeString(categoryId);
        dest.writeLong(followerCount);
    }
}
