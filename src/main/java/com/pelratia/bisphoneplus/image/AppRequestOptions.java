package com.pelratia.bisphoneplus.image;

import com.bumptech.glide.f.d;

public final class AppRequestOptions extends d {

    @Override
    public final d b(d options) {
        return applyOptions(options);
    }

    public final AppRequestOptions applyOptions(d options) {
        return (AppRequestOptions) super.b(options);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (AppRequestOptions) super.f();
    }
}
