/*
 * Retrofit service for location sharing, addressed by the myImsi path value. It submits a
 * location, reads shared locations, and manages watchers and the watching list. Every call sends
 * the caller's Authorization value unchanged.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import com.pelratia.bisphoneplus.model.location_sharing.BulkAddOrDeleteRequestBody;
import com.pelratia.bisphoneplus.model.location_sharing.GetLocResponseItem;
import com.pelratia.bisphoneplus.model.location_sharing.GetWatchingResponseBody;
import com.pelratia.bisphoneplus.model.location_sharing.LocShareItem;
import com.pelratia.bisphoneplus.model.location_sharing.SubmitLocationRequestBody;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface LocationSharingRestApiService {

    @GET("/location/v1/{iid}")
    Call<List<GetLocResponseItem>> getSharedLocation(@Header("Authorization") String authorization, @Path("iid") long myImsi);

    /**
     * app is a second path segment after myImsi, and the request body holds the submitted
     * location.
     */
    @PUT("/location/v1/{iid}/{app}")
    Call<ResponseBody> submitLocation(@Header("Authorization") String authorization, @Path("iid") long myImsi, @Path("app") long app,
                                      @Body SubmitLocationRequestBody requestBody);

    @PUT("/location/v1/{iid}/watcher")
    Call<ResponseBody> addWatchers(@Header("Authorization") String authorization, @Path("iid") long myImsi,
                                   @Body BulkAddOrDeleteRequestBody requestBody);

    @HTTP(method = "DELETE", path = "/location/v1/{iid}/watcher", hasBody = true)
    Call<ResponseBody> deleteWatchers(@Header("Authorization") String authorization, @Path("iid") long myImsi,
                                      @Body BulkAddOrDeleteRequestBody requestBody);

    @GET("/location/v1/{iid}/watcher")
    Call<List<LocShareItem>> getWatcherList(@Header("Authorization") String authorization, @Path("iid") long myImsi);


    /**
     * limit and iterationToken are objects, so a null for either leaves that query out, as on a
     * first page request.
     */
    @GET("/location/v1/{iid}/watching")
    Call<GetWatchingResponseBody> getWatchingList(@Header("Authorization") String authorization, @Path("iid") long myImsi,
                                                  @Query("limit") Long limit, @Query("iterationToken") String iterationToken);


}
