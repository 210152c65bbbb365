package com.pelratia.bisphoneplus.image;

import com.bumptech.glide.e_2;
import com.bumptech.glide.j;
import com.bumptech.glide.k;

/**
 * AppRequestManager.a(Class) creates builders of this type for every requested class.
 */
public final class AppRequestBuilder<TranscodeType> extends j<TranscodeType> {

    AppRequestBuilder(e_2 glide, k requestManager,
                      Class<TranscodeType> transcodeClass) {
        super(glide, requestManager, transcodeClass);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return (AppRequestBuilder) super.a();
    }
}
