/*
 * Pairs a title with a ChannelCatSubInfoModel value; DiscoveryItemsModel makes one category row
 * from each instance.
 */
package com.pelratia.bisphoneplus.model.discovery;

public class ChannelCatInfoModel {
    public ChannelCatSubInfoModel value;
    public String title;
}
