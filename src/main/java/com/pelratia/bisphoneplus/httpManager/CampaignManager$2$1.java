/*
 * Relays the single-campaign reply to the caller's callback held by CampaignManager$2: the model
 * on HTTP 200, null otherwise.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;
import com.crashlytics.android.Crashlytics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

final class CampaignManager$2$1 implements Callback<ActiveCampaignModel> {

    final CampaignManager$2 outer;

    CampaignManager$2$1(CampaignManager$2 outer) {
        this.outer = outer;
    }

    @Override
    public final void onResponse(Call<ActiveCampaignModel> call, Response<ActiveCampaignModel> response) {
        // Non-200 statuses are logged to Crashlytics after the callback gets null.
        if (response.code() != 200) {
            outer.callback.onResult(null);
            Crashlytics.logException(new NonFatal("GroupTalking getCampaignById Response Error Code" + response.code()));
            return;
        }

        outer.callback.onResult(response.body());
    }

    @Override
    public final void onFailure(Call<ActiveCampaignModel> call, Throwable t) {
        // Transport failures also give null but are not logged, so callers cannot tell them apart
        // from a non-200 status.
        outer.callback.onResult(null);
    }
}
