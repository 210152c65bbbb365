/*
 * Runnable that requests the campaign for campaignId by wrapping CampaignManager, the id and a
 * MainActivity$5$1 callback in a CampaignRequest passed to NetworkManager.requestSessState with
 * true. url and title are kept only as the fallback that MainActivity$5$1$1 shows when no campaign
 * model comes back.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.httpManager.CampaignManager;
import com.pelratia.bisphoneplus.httpManager.CampaignRequest;

final class MainActivity$5 implements Runnable {
    final long campaignId;
    final MainActivity activity;
    final String url;
    final String title;

    MainActivity$5(MainActivity mainactivity1, long l, String s, String s1) {
        activity = mainactivity1;
        campaignId = l;
        url = s;
        title = s1;
    }

    @Override
    public final void run() {
        CampaignManager campaignmanager = CampaignManager.getInstance();
        Long long1 = Long.valueOf(campaignId);
        MainActivity$5$1 campaignrequestcallback = new MainActivity$5$1(this);
        NetworkManager.getInstance().requestSessState(true, new CampaignRequest(campaignmanager, long1, campaignrequestcallback));
    }
}
