/*
 * Glide RequestManager subclass that stores its request options only as AppRequestOptions and
 * creates AppRequestBuilder instances for every resource type asked for.
 */
package com.pelratia.bisphoneplus.image;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestManager extends RequestManager {

    public AppRequestManager(Glide glide, Lifecycle connectivityMonitor, RequestManagerTreeNode requestTracker) {
        super(glide, connectivityMonitor, requestTracker);
    }

    @Override
    protected final void setRequestOptions(RequestOptions requestOptions) {
        // Options of any other type are first copied into a new AppRequestOptions, so only
        // AppRequestOptions reach super.setRequestOptions from here.
        if (requestOptions instanceof AppRequestOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new AppRequestOptions().applyOptions(requestOptions));
        }
    }

    /**
     * Each call creates a fresh builder tied to this manager and its Glide instance, so builders
     * made through this manager are always AppRequestBuilder.
     */
    @Override
    public final <ResourceType> RequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new AppRequestBuilder<>(this.glide, this, resourceClass);
    }
}
