/*
 * Retrofit service with two GETs that take no arguments. Their paths have no leading slash, so
 * they resolve under the base URL's path.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import com.pelratia.bisphoneplus.model.topup.ChargeInfoResponse;
import com.pelratia.bisphoneplus.model.topup.InternetInfoResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SepPaymentAPIService {

    @GET("3/Charge/get")
    Call<ChargeInfoResponse> getMobileChargeList();

    @GET("3/Internet/get")
    Call<InternetInfoResponse> getInternetChargeList();
}
