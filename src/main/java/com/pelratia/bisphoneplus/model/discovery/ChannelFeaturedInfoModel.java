/*
 * Package-private title and channel list, read directly by DiscoveryItemsModel in this package.
 */
package com.pelratia.bisphoneplus.model.discovery;

import java.util.List;

public class ChannelFeaturedInfoModel {
    String title;
    List<ChannelSubInfoModel> value;
}
