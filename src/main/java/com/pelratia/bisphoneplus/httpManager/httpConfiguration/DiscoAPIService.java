/*
 * Retrofit service for the channel discovery endpoints. Every call takes a lang query and returns
 * a Call that the caller must execute or enqueue.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import com.pelratia.bisphoneplus.model.discovery.ChannelCatModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelPageResponseModel;
import com.pelratia.bisphoneplus.model.discovery.SearchOnDiscoveryResponseModel;
import com.pelratia.bisphoneplus.model.discovery.TagInfoModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface DiscoAPIService {

    /**
     * lang, stmt, cat, limit, itert and order are all sent as query parameters. Retrofit omits any
     * null String among them, while limit, being an int, is always sent.
     */
    @GET("/discovery/v1/channel")
    Call<SearchOnDiscoveryResponseModel> searchOnDiscovery(@Query("lang") String lang,
                                                           @Query("stmt") String stmt,
                                                           @Query("cat") String category,
                                                           @Query("limit") int limit,
                                                           @Query("itert") String itert,
                                                           @Query("order") String order);

    /**
     * Uses the same paging and order parameters as searchOnDiscovery, but sends tag instead of
     * stmt and takes the category as catId.
     */
    @GET("/discovery/v1/channel-filter-by-tag")
    Call<SearchOnDiscoveryResponseModel> searchOnDiscoveryByTag(@Query("lang") String lang,
                                                                @Query("tag") String tag,
                                                                @Query("cat") String catId,
                                                                @Query("limit") int limit,
                                                                @Query("itert") String itert,
                                                                @Query("order") String order);

    /**
     * Fetches the page model for one category in the given language.
     */
    @GET("/discovery/v1/channel-page")
    Call<ChannelPageResponseModel> getChannelPage(@Query("lang") String lang, @Query("cat") String category);

    /**
     * Lists the categories for the given language.
     */
    @GET("/discovery/v1/channel-cat")
    Call<ChannelCatModel> getCategories(@Query("lang") String lang);

    /**
     * Returns tag info for the given lang and stmt.
     */
    @GET("/discovery/v1/channel-tag")
    Call<ArrayList<TagInfoModel>> getTagInfo(@Query("lang") String lang, @Query("stmt") String stmt);


}
