/*
 * Flattens a discovery page response and an optional campaign list into an ordered list of row
 * items, each tagged with a type and holding only the data its row needs.
 * convertHttpResponseToLineItem builds rows in a fixed order: campaigns, populars, one featured
 * channel, news, trends, remaining featured channels, then categories. checkAndAddFeatureIfNeeded
 * works on the same featured list object and removes its first entry, so the later featured block
 * shows only what is left.
 */
package com.pelratia.bisphoneplus.model.discovery;

import android.content.Context;

import com.pelratia.bisphoneplus.R;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryItemsModel {
    /**
     * Row kind as set in this file: 1 header, 2 channel section, 3 single featured channel, 4
     * featured list, 5 campaigns, 6 category.
     */
    public int type;
    private DiscoveryItemsModel(String headerName, String headerAction, int headerKey, ChannelCatInfoModel channelCatInfoModel, ChannelInfoModel channelInfoModelList, List<ChannelSubInfoModel> channelSubInfoFeaturedModels, ChannelSubInfoModel channelSubInfoModel, List<ActiveCampaignModel> activeCampaignModels, int type) {
        this.headerName = headerName;
        this.headerKey = headerKey;
        this.headerAction = headerAction;
        this.channelCatInfoModel = channelCatInfoModel;
        this.channelInfoModelList = channelInfoModelList;
        this.channelSubInfoFeaturedModels = channelSubInfoFeaturedModels;
        this.channelSubInfoModel = channelSubInfoModel;
        this.activeCampaignModels = activeCampaignModels;
        this.type = type;
    }

    public static List<DiscoveryItemsModel> convertHttpResponseToLineItem(Context context, List<ActiveCampaignModel> activeCampaignModels, ChannelPageResponseModel pageModels) {
        List<DiscoveryItemsModel> result = new ArrayList<>();

        // A null page yields an empty list, even when campaigns are given.
        if (pageModels == null) {
            return result;
        }
        // A non-null campaign list, even an empty one, adds a header row and one row holding the
        // whole list.
        if (activeCampaignModels != null) {
            result.add(new DiscoveryItemsModel(context.getString(R.string.channel_campaign), null, -1, null, null, null, null, null, 1));
            result.add(new DiscoveryItemsModel(null, null, -1, null, null, null, null, activeCampaignModels, 5));
        }
        // featuredList is the response's own list object, not a copy, so the removal in
        // checkAndAddFeatureIfNeeded changes pageModels.featureds.value as well.
        List<ChannelSubInfoModel> featuredList = pageModels.featureds == null ? null : pageModels.featureds.value;
        if (pageModels.populars != null) {
            // headerKey tells sections apart: 0 for populars, 1 for news, 2 for trends and -1 for
            // rows outside those sections; each header and its list row share the key.
            result.add(new DiscoveryItemsModel(pageModels.populars.title, context.getString(R.string.channel_more), 0, null, null, null, null, null, 1));
            result.add(new DiscoveryItemsModel(null, null, 0, null, pageModels.populars.value, null, null, null, 2));
        }
        // Runs after populars so the first featured channel sits between populars and news.
        checkAndAddFeatureIfNeeded(context, featuredList, result);
        if (pageModels.news != null) {
            result.add(new DiscoveryItemsModel(pageModels.news.title, context.getString(R.string.channel_more), 1, null, null, null, null, null, 1));
            result.add(new DiscoveryItemsModel(null, null, 1, null, pageModels.news.value, null, null, null, 2));

        }

        if (pageModels.trends != null) {
            result.add(new DiscoveryItemsModel(pageModels.trends.title, context.getString(R.string.channel_more), 2, null, null, null, null, null, 1));
            result.add(new DiscoveryItemsModel(null, null, 2, null, pageModels.trends.value, null, null, null, 2));

        }

        // Example: with three featured channels, one was already shown as a type 3 row and two
        // remain for this type 4 row; with only one, the list is now empty and this block adds
        // nothing.
        if (featuredList != null && featuredList.size() > 0) {
            result.add(new DiscoveryItemsModel(context.getString(R.string.channel_featured), null, -1, null, null, null, null, null, 1));
            result.add(new DiscoveryItemsModel(null, null, -1, null, null, featuredList, null, null, 4));
        }
        if (pageModels.cats != null) {
            result.add(new DiscoveryItemsModel(pageModels.cats.title, null, -1, null, null, null, null, null, 1));
            // Each category becomes its own type 6 row under the single header added above.
            for (ChannelCatInfoModel model : pageModels.cats.value) {
                result.add(new DiscoveryItemsModel(null, null, -1, model, null, null, null, null, 6));
            }
        }

        return result;
    }

    /**
     * Does nothing when the row list is null, or when the featured list is null or empty.
     */
    private static void checkAndAddFeatureIfNeeded(Context context, List<ChannelSubInfoModel> featuredList, List<DiscoveryItemsModel> itemsModels) {
        if (itemsModels == null) {
            return;
        }
        if (featuredList != null && featuredList.size() != 0) {
            itemsModels.add(new DiscoveryItemsModel(context.getString(R.string.channel_featured), null, -1, null, null, null, null, null, 1));
            itemsModels.add(new DiscoveryItemsModel(null, null, -1, null, null, null, featuredList.get(0), null, 3));
            // Removing the shown entry keeps it out of the later featured block; converting the
            // same response again would take the next entry.
            featuredList.remove(0);
        }
    }


    public String headerName;
    public String headerAction;
    public int headerKey;

    public ChannelCatInfoModel channelCatInfoModel;
    public ChannelInfoModel channelInfoModelList;
    public List<ChannelSubInfoModel> channelSubInfoFeaturedModels;
    public ChannelSubInfoModel channelSubInfoModel;
    public List<ActiveCampaignModel> activeCampaignModels;
}
