package com.pelratia.bisphoneplus.image;

import com.bumptech.glide.c.h;
import com.bumptech.glide.c.m;
import com.bumptech.glide.e_2;
import com.bumptech.glide.f.d;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

public final class AppRequestManager extends k {

    public AppRequestManager(e_2 glide, h connectivityMonitor, m requestTracker) {
        super(glide, connectivityMonitor, requestTracker);
    }

    @Override
    protected final void a(d requestOptions) {
        // Options of any other type are first copied into a new AppRequestOptions, so only
        // AppRequestOptions reach super.a from here.
        if (requestOptions instanceof AppRequestOptions) {
            super.a(requestOptions);
        } else {
            super.a(new AppRequestOptions().applyOptions(requestOptions));
        }
    }

    @Override
    public final j a(Class resourceClass) {
        return new AppRequestBuilder<>(this.a, this, resourceClass);
    }
}
