/*
 * Pairs a string itert with a list of ChannelSubInfoModel search hits.
 */
package com.pelratia.bisphoneplus.model.discovery;

import java.util.List;

public class SearchOnDiscoveryResponseModel {

    public String itert;

    public List<ChannelSubInfoModel> list;
}
