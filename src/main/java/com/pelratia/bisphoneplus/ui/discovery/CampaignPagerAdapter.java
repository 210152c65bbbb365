/*
 * Supplies one CampaignFragment per campaign to a ViewPager, building each page fresh from the
 * list given to the constructor. As a FragmentStatePagerAdapter, it lets pages away from the
 * current one be destroyed with their state saved.
 */
package com.pelratia.bisphoneplus.ui.discovery;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;

import java.util.List;

public final class CampaignPagerAdapter extends FragmentStatePagerAdapter {

    private List<ActiveCampaignModel> campaigns;

    CampaignPagerAdapter(FragmentManager fm, List<ActiveCampaignModel> campaigns) {
        super(fm);
        this.campaigns = campaigns;
    }

    @Override
    public Fragment getItem(int position) {
        return CampaignFragment.newInstance(campaigns.get(position));
    }

    @Override
    public int getCount() {
        // A null list counts as zero pages, so getItem is then never asked for a page.
        return campaigns == null ? 0 : campaigns.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }
}
