/*
 * Wraps each outgoing OkHttp call in an interceptor that sets one fixed credential on the request
 * before it moves on down the chain.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the given token as the Authorization header of every request.
 */
public class AuthenticationInterceptor implements Interceptor {
    private final String authToken;

    public AuthenticationInterceptor(String authToken) {
        this.authToken = authToken;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // header replaces any Authorization value already on the request rather than adding a
        // second one.
        Request request = chain.request().newBuilder()
                .header("Authorization", authToken)
                .build();
        return chain.proceed(request);
    }
}
