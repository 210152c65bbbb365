/*
 * Pairs a string itert with a list of ChannelSubInfoModel entries.
 */
package com.pelratia.bisphoneplus.model.discovery;

import java.util.List;

public class ChannelInfoModel {
    public String itert;

    public List<ChannelSubInfoModel> list;
}
