/*
 * RequestOptions subclass whose apply and clone keep the AppRequestOptions type.
 */
package com.pelratia.bisphoneplus.image;

import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions {

    @Override
    public final RequestOptions apply(RequestOptions options) {
        return applyOptions(options);
    }

    /**
     * Typed form of apply used by AppRequestManager; it casts the merged result back to this
     * subclass.
     */
    public final AppRequestOptions applyOptions(RequestOptions options) {
        return (AppRequestOptions) super.apply(options);
    }

    @Override
    public final AppRequestOptions clone() {
        return (AppRequestOptions) super.clone();
    }
}
