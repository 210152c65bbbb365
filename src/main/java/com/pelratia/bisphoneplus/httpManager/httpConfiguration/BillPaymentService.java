/*
 * Retrofit service that POSTs an EmptyHolder body to a URL given on each call.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import com.pelratia.bisphoneplus.model.empty.EmptyHolder;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface BillPaymentService {
    @POST
    Call<Object> doPayment(@Url String url, @Body EmptyHolder body);
}
