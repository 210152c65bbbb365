/*
 * Loads the device's images or videos from MediaStore on the background pool and groups them into
 * albums by bucket display name. Each load takes the lock, clears the shared static albums,
 * bucketIndexes and itemCount, and refills them from a cursor sorted by DATE_TAKEN, newest first.
 * It then posts a copy of the albums to the callback on the main handler. Album 0 holds every
 * item, and each later album holds the items of one bucket name in cursor order. onDeactivated
 * drops the cached albums and the gallery selection.
 */
package com.pelratia.bisphoneplus.messaging;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Album;
import com.pelratia.bisphoneplus.gallery.GallerySelection;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.ReentrantLock;

public final class GalleryLoader implements BackgroundTaskExecutor.DeactivationListener {
    /**
     * Shared by every load; loadImageBuckets and loadVideoBuckets run only inside loadBuckets
     * while the lock is held.
     */
    static List<Album> albums = new ArrayList<Album>();
    /**
     * Maps a bucket display name to its album's index in albums; the all-items album is registered
     * at 0.
     */
    static HashMap<String, Integer> bucketIndexes = new HashMap<String, Integer>();
    /**
     * Number of rows read in the last load, which is also the number of items in album 0.
     */
    static int itemCount;
    static ReentrantLock lock = new ReentrantLock(true);
    public static GallerySelection galleryData = new GallerySelection();


    /**
     * load buckets i.e. albums,folders.
     * a bucket with all medias (images or videos) comes first.
     *
     * @param isImage load images buckets or videos buckets.
     * the in-memory list of buckets is posted to the callback.
     */
    public static void loadBuckets(final Context context, final boolean isImage, final Callback2<List<Album>> callback) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new Callable() {
            @Override
            public Void call() throws Exception {
                lock.lock();
                try {
                    // Reset before each load, so switching between images and videos leaves none
                    // of the other type's albums behind.
                    albums.clear();
                    bucketIndexes.clear();
                    itemCount = 0;
                    if (isImage) {
                        loadImageBuckets(context);
                    } else {
                        loadVideoBuckets(context);
                    }
                    // The callback gets a copy of the list, so a later load does not change the
                    // list it holds.
                    final List<Album> result = new ArrayList<Album>(albums);
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });

                } finally
                {
                    lock.unlock();
                }
                return null;
            }
        });
    }

    @Override
    public void onDeactivated() {
        // galleryData becomes null here, not a new GallerySelection, so code reading it afterwards
        // sees null until it is assigned again.
        albums.clear();
        bucketIndexes.clear();
        galleryData = null;
    }

    private static void loadImageBuckets(Context context) {
        String[] columns = {
                MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED};
        Uri imagesUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        // The query uses the application context, and the passed context only supplies the bucket
        // names. Rows come newest DATE_TAKEN first, so every album keeps that order.
        Cursor cursor = Main.appContext.getContentResolver().query(imagesUri, columns, null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A null or empty cursor adds no albums, not even the all-items one, so the callback gets
        // an empty list.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albums.add(new Album(new ArrayList<Photo>(),
                        context.getString(R.string.ALL_IMAGE_BUCKET_NAME)));
                // This bucket is registered under its display text; a device bucket with the
                // same name gets its own album instead of index 0.
                bucketIndexes.put(context.getString(R.string.ALL_IMAGE_BUCKET_NAME), 0);

                int nameColumn = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                int dateAddedColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                do {
                    // DATA is the file path, stored in the Photo with the row id and DATE_ADDED.
                    final String name = cursor.getString(nameColumn);
                    String data = cursor.getString(dataColumn);
                    long dateAdded = cursor.getLong(dateAddedColumn);
                    long id = cursor.getLong(idColumn);
                    final Photo photo = new Photo(id, data, dateAdded);

                    albums.get(0).photos.add(photo);

                    // A name already mapped to a non-zero index is appended to its album;
                    // otherwise a new album is created. Example: rows named A, B, A give albums
                    // [all(3), A(2), B(1)], bucketIndexes {all:0, A:1, B:2} and itemCount 3.
                    if (bucketIndexes.get(name) == null || bucketIndexes.get(name) == 0) {
                        ArrayList<Photo> photos = new ArrayList<Photo>() {{
                            add(photo);
                        }};

                        albums.add(new Album(photos, name));
                        bucketIndexes.put(name, albums.size() - 1);
                    } else {
                        Integer index = bucketIndexes.get(name);
                        albums.get(index).photos.add(photo);
                    }
                    itemCount++;

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

    /**
     * Same steps as loadImageBuckets on the video table: Photo objects also stand for videos, and
     * the all-videos bucket name sits at index 0.
     */
    private static void loadVideoBuckets(Context context) {
        String[] columns = {
                MediaStore.Video.Media._ID, MediaStore.Video.Media.BUCKET_DISPLAY_NAME, MediaStore.Video.Media.BUCKET_ID, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_ADDED};
        Uri imagesUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        Cursor cursor = Main.appContext.getContentResolver().query(imagesUri, columns, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                albums.add(new Album(new ArrayList<Photo>(),
                        context.getString(R.string.ALL_VIDEO_BUCKET_NAME)));
                bucketIndexes.put(context.getString(R.string.ALL_VIDEO_BUCKET_NAME), 0);

                int nameColumn = cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
                int dataColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                int dateAddedColumn = cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED);
                int idColumn = cursor.getColumnIndex(MediaStore.Video.Media._ID);
                do {
                    final String name = cursor.getString(nameColumn);
                    String data = cursor.getString(dataColumn);
                    long dateAdded = cursor.getLong(dateAddedColumn);
                    long id = cursor.getLong(idColumn);
                    final Photo photo = new Photo(id, data, dateAdded);

                    albums.get(0).photos.add(photo);

                    // Same grouping rule as for images: a name mapped to 0, such as the all-videos
                    // name, starts its own album.
                    if (bucketIndexes.get(name) == null || bucketIndexes.get(name) == 0) {
                        ArrayList<Photo> photos = new ArrayList<Photo>() {{
                            add(photo);
                        }};

                        albums.add(new Album(photos, name));
                        bucketIndexes.put(name, albums.size() - 1);
                    } else {
                        Integer index = bucketIndexes.get(name);
                        albums.get(index).photos.add(photo);
                    }
                    itemCount++;

                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

}
