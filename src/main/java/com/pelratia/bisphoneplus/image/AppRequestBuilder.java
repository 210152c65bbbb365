/*
 * Glide request builder subclass that AppRequestManager hands out; it adds nothing beyond a clone
 * typed as itself.
 */
package com.pelratia.bisphoneplus.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * AppRequestManager.as(Class) creates builders of this type for every requested class.
 */
public final class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    AppRequestBuilder(Glide glide, RequestManager requestManager,
                      Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    /**
     * Narrows the return type; the cast relies on RequestBuilder.clone keeping this object's
     * runtime class.
     */
    @Override
    public final AppRequestBuilder<TranscodeType> clone() {
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }
}
