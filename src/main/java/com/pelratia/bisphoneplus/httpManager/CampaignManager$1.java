/*
 * Turns a token delivered through Callback2 into an authenticated active-campaigns request, and
 * CampaignManager$1$1 relays the reply to the stored callback.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Requests the active campaigns once the token is available.
 */
public final class CampaignManager$1 implements Callback2 {

    final CampaignManager manager;

    final Callback2 callback;

    public CampaignManager$1(CampaignManager manager, Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object object) {
        // The cast throws ClassCastException if the result is not a String. For example, token
        // "abc" yields the header value " Bearer abc".
        String token = (String) object;
        String authString = " Bearer " + token;
        manager.campaignService.getActiveCampaigns(authString).enqueue(new CampaignManager$1$1(this));
    }
}
