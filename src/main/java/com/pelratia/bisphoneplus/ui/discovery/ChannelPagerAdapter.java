/*
 * Supplies one ChannelFragment per featured channel to a ViewPager, creating each page from the
 * list given to the constructor. As a FragmentStatePagerAdapter, it lets pages away from the
 * current one be destroyed with their state saved.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.model.discovery.ChannelSubInfoModel;

import java.util.List;

public final class ChannelPagerAdapter extends FragmentStatePagerAdapter {

    private List<ChannelSubInfoModel> channels;

    ChannelPagerAdapter(FragmentManager fm, List<ChannelSubInfoModel> channels) {
        super(fm);
        this.channels = channels;
    }

    @Override
    public Fragment getItem(int position) {
        return ChannelFragment.newInstance(channels.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is never called on it.
        return channels == null ? 0 : channels.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
