/*
 * Pages a ViewPager through a caller-built list of ImageViewerFragment instances, one page per
 * entry.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

public final class ImagePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Kept by reference, so the caller's later edits to the list change the pages.
     */
    private List<ImageViewerFragment> fragments;

    public ImagePagerAdapter(FragmentManager fm, List<ImageViewerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE, so pages are always recreated
        return -2;
    }
}
