/*
 * Bridges a token result into a getCampaignById request for the captured id, and
 * CampaignManager$2$1 handles the reply.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.data.board.Callback2;

/**
 * Requests a single campaign by its id once the token is available.
 */
public final class CampaignManager$2 implements Callback2 {

    final CampaignManager manager;

    final Long campaignId;

    final Callback2 callback;

    public CampaignManager$2(CampaignManager manager, Long campaignId, Callback2 callback) {
        this.manager = manager;
        this.campaignId = campaignId;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object object) {
        // As in CampaignManager$1, a non-String result throws on the cast, and the header value is
        // the token prefixed with " Bearer ".
        String token = (String) object;
        String authString = " Bearer " + token;
        manager.campaignService.getCampaignById(authString, campaignId).enqueue(new CampaignManager$2$1(this));

    }
}
