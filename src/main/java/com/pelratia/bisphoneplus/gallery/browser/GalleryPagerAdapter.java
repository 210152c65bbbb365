package com.pelratia.bisphoneplus.gallery.browser;

import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.support.v4.app.r;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.gallery.Photo;

import java.util.List;

/**
 * Builds one ImageViewerFragment per Photo, all sharing the adapter's categoryId.
 */
public final class GalleryPagerAdapter extends r {

    List<Photo> galleryItems = null;

    private long categoryId = 0;


    GalleryPagerAdapter(l fragmentManager, final long categoryIdParam) {
        super(fragmentManager);

        categoryId = categoryIdParam;

    }


    @Override
    public void a(ViewGroup container, int position, Object object) {
        super.a(container, position, object);
    }

    @Override
    public Fragment a(int position) {
        // position must be below the count below.
        return ImageViewerFragment.newInstance(galleryItems.get(position), categoryId);
    }


    @Override
    public int c() {
        // Reports no pages until galleryItems is assigned.
        return galleryItems == null ? 0 : galleryItems.size();
    }

    @Override
    public int d() {
        return -2;
    }


}
