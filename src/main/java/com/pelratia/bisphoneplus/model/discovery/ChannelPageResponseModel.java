/*
 * One discovery page response: three titled channel sections, a category block and a featured
 * block, all of which DiscoveryItemsModel may find null.
 */
package com.pelratia.bisphoneplus.model.discovery;

public class ChannelPageResponseModel {

    public ChannelPageSubItem trends;

    public ChannelPageSubItem populars;

    public ChannelCatModel cats;

    public ChannelPageSubItem news;

    public ChannelFeaturedInfoModel featureds;
}
