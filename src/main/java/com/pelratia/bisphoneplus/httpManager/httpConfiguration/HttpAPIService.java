/*
 * Generic GET to any caller-supplied URL that returns the raw body.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface HttpAPIService {

    @GET
    Call<ResponseBody> makeCall(@Url String url);
}
