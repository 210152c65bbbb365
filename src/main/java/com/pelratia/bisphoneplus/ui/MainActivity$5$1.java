/*
 * Callback for the campaign request that casts the result to ActiveCampaignModel, which may be
 * null, and posts MainActivity$5$1$1 with it on Main.mainHandler.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;

final class MainActivity$5$1 implements Callback2 {

    final MainActivity$5 parent;

    MainActivity$5$1(MainActivity$5 mainactivitynamespace3) {
        parent = mainactivitynamespace3;
    }

    @Override
    public final void onResult(Object obj) {
        ActiveCampaignModel campaignmodel = (ActiveCampaignModel) obj;
        Main.mainHandler.post(new MainActivity$5$1$1(this, campaignmodel));
    }
}
