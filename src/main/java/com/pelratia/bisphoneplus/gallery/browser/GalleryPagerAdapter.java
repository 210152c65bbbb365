/*
 * Supplies a view pager with one image viewer fragment per photo, and each fragment gets the
 * category id given at construction. The page count follows the photo list, which starts null and
 * so yields zero pages until a list is assigned.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.gallery.Photo;

import java.util.List;

public final class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    List<Photo> galleryItems = null;

    private long categoryId = 0;


    GalleryPagerAdapter(FragmentManager fragmentManager, final long categoryIdParam) {
        super(fragmentManager);

        categoryId = categoryIdParam;

    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        return ImageViewerFragment.newInstance(galleryItems.get(position), categoryId);
    }


    @Override
    public int getCount() {
        return galleryItems == null ? 0 : galleryItems.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager drop and rebuild every page whenever the data
        // set is reported as changed.
        return -2;
    }


}
