/*
 * Forwards the outcome of the active-campaign request to the caller's Callback2 held by the
 * enclosing CampaignManager$1. The caller gets the decoded list on HTTP 200 and null otherwise,
 * and non-200 statuses and transport failures are also logged to Crashlytics as NonFatal.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CampaignManager$1$1 implements Callback<ArrayList<ActiveCampaignModel>> {

    final CampaignManager$1 outer;

    CampaignManager$1$1(CampaignManager$1 outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(Call<ArrayList<ActiveCampaignModel>> call, Response<ArrayList<ActiveCampaignModel>> response) {
        // Only exactly 200 counts as success, so a 201 or 204 also yields null. The callback runs
        // before the logging.
        if (response.code() != 200) {
            outer.callback.onResult(null);
            Crashlytics.logException(new NonFatal("GroupTalking getActiveCampaigns Response Error Code" + response.code()));
            return;
        }

        outer.callback.onResult(response.body());
    }

    @Override
    public final void onFailure(Call<ArrayList<ActiveCampaignModel>> call, Throwable t) {
        outer.callback.onResult(null);
        Crashlytics.logException(new NonFatal("GroupTalking Response Failure:" + t.toString()));
    }
}
