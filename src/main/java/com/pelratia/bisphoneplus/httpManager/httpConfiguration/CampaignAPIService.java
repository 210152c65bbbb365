/*
 * Retrofit service that lists active campaigns or fetches one by id. Each call sends the caller's
 * Authorization value unchanged, and the leading slashes resolve the paths from the base host's
 * root.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import com.pelratia.bisphoneplus.model.discovery.ActiveCampaignModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;

public interface CampaignAPIService {

    @GET("/v1/campaigns/active")
    Call<ArrayList<ActiveCampaignModel>> getActiveCampaigns(@Header("Authorization") String authorization);

    @GET("/v1/campaigns/{id}")
    Call<ActiveCampaignModel> getCampaignById(@Header("Authorization") String authorization, @Path("id") Long campaignId);
}
