/*
 * Tracks which gallery photos are selected and carries that state across a Parcel. selectedPhotos
 * maps a photo id to its Photo in selection order, and selectedIdsByBucket maps a bucket name to
 * the ids chosen there. The adapters read and update both through a shared instance. Writing and
 * reading follow one layout: the photo count and its id/photo pairs, then the bucket count and,
 * for each bucket, its name, list size and ids.
 */
package com.pelratia.bisphoneplus.gallery;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GallerySelection implements Parcelable {
    public static final Creator<GallerySelection> CREATOR = new Creator<GallerySelection>() {
        @Override
        public GallerySelection createFromParcel(Parcel in) {
            return new GallerySelection(in);
        }

        @Override
        public GallerySelection[] newArray(int size) {
            return new GallerySelection[size];
        }
    };
    public HashMap<String, List<Long>> selectedIdsByBucket;

    /**
     * Insertion order is kept, so iteration yields photos in the order they were first selected.
     * The map is initialised here so the Parcel constructor can fill it.
     */
    public LinkedHashMap<Long, Photo> selectedPhotos = new LinkedHashMap<>();

    public GallerySelection() {
        this.selectedIdsByBucket = new HashMap<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        int size = selectedPhotos.size();

        dest.writeInt(size);
        if (size > 0) {
            for (Map.Entry<Long, Photo> pair : selectedPhotos.entrySet()) {
                dest.writeLong(pair.getKey());
                dest.writeParcelable(pair.getValue(), flags);
            }
        }
        // This count is written even when the map is empty, because the reader always expects it.
        dest.writeInt(selectedIdsByBucket.size());
        for (Map.Entry<String, List<Long>> listEntry : selectedIdsByBucket.entrySet()) {
            dest.writeString(listEntry.getKey());
            List<Long> values = listEntry.getValue();
            dest.writeInt(values.size());
            for (Long innerValue : values) {
                dest.writeLong(innerValue);
            }
        }
    }

    private GallerySelection(Parcel in) {
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Long k = in.readLong();
            Photo v = in.readParcelable(Photo.class.getClassLoader());
            selectedPhotos.put(k, v);
        }
        selectedIdsByBucket = new HashMap<>();
        size = in.readInt();
        for (int i = 0; i < size; i++) {
            String k = in.readString();
            final int listSize = in.readInt();
            List<Long> innerList = new ArrayList<>(listSize);
            for (int j = 0; j < listSize; j++)
                innerList.add(in.readLong());
            selectedIdsByBucket.put(k, innerList);
        }
    }

    /**
     * Null or empty input changes nothing. A photo whose id is already present replaces the stored
     * Photo but keeps its original position.
     */
    public void addPhotos(ArrayList<Photo> photos) {
        if (photos == null || photos.size() == 0) {
            return;
        }
        for (Photo p : photos) {
            selectedPhotos.put(p.id, p);
        }
    }
}
