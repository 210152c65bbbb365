/*
 * Lazily creates one shared Retrofit discovery service and wraps three of its calls. Each call is
 * enqueued asynchronously and reports to its Callback2 once: the decoded body on HTTP 200, or null
 * on any other status or on failure. Channel categories differ on success, because the body is
 * first loaded into the ChannelCatCache singleton and the callback then receives the cache's
 * catModel rather than the raw body.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.messaging.ChannelCatCache;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.DiscoAPIService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.model.discovery.ChannelCatModel;
import com.pelratia.bisphoneplus.model.discovery.ChannelPageResponseModel;
import com.pelratia.bisphoneplus.model.discovery.TagInfoModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoveryManager {
    private static volatile DiscoveryManager instance;
    /**
     * Public and assigned once, in the private constructor, from ServiceGenerator.
     */
    public DiscoAPIService api;

    public static DiscoveryManager getInstance() {
        // Double-checked locking on the class: the volatile instance field makes the constructed
        // object visible to threads that skip the synchronized block.
        if (instance == null) {
            synchronized (DiscoveryManager.class) {
                if (instance == null) instance = new DiscoveryManager();
            }
        }
        return instance;
    }

    private DiscoveryManager() {
        api = ServiceGenerator.createDiscoService(DiscoAPIService.class);
    }

    /**
     * The callback gets the page on 200 and null on any other status or failure.
     */
    public final void fetchChannelPage(String slug, String title, Callback2<ChannelPageResponseModel> callback) {
        api.getChannelPage(slug, title).enqueue(new Callback<ChannelPageResponseModel>() {
            @Override
            public void onResponse(Call<ChannelPageResponseModel> call, Response<ChannelPageResponseModel> response) {
                int code = response.code();

                if (code != 200) {

                    // Any non-200 status gives null to the callback.
                    callback.onResult(null);
                    return;
                }

                ChannelPageResponseModel model = response.body();
                callback.onResult(model);
            }

            @Override
            public void onFailure(Call<ChannelPageResponseModel> call, Throwable t) {
                callback.onResult(null);

            }
        });
    }

    /**
     * Follows the same pattern as fetchChannelPage: the list body on 200, null otherwise. An empty
     * list from the server reaches the callback unchanged, so an empty result and a failed lookup
     * differ only by null.
     */
    public final void fetchTagInfo(String tag, String locale, Callback2<ArrayList<TagInfoModel>> callback) {
        api.getTagInfo(tag, locale).enqueue(new Callback<ArrayList<TagInfoModel>>() {
            @Override
            public void onResponse(Call<ArrayList<TagInfoModel>> call, Response<ArrayList<TagInfoModel>> response) {
                int code = response.code();

                if (code != 200) {

                    // Any non-200 status gives null to the callback.
                    callback.onResult(null);
                    return;
                }

                callback.onResult(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<TagInfoModel>> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }

    public final void fetchCategories(String language, Callback2<ChannelCatModel> callback) {
        api.getCategories(language).enqueue(new Callback<ChannelCatModel>() {
            @Override
            public void onResponse(Call<ChannelCatModel> call, Response<ChannelCatModel> response) {
                int code = response.code();

                // Any non-200 status gives null and leaves the cache unchanged.
                if (code != 200) {

                    callback.onResult(null);
                    return;
                }

                // The callback gets ChannelCatCache's catModel read after loadCategories runs, not
                // response.body() itself. Swapping these two lines would read catModel before this
                // body had been loaded.
                ChannelCatCache.getInstance().loadCategories(response.body());
                callback.onResult(ChannelCatCache.getInstance().catModel);
            }

            @Override
            public void onFailure(Call<ChannelCatModel> call, Throwable t) {
                callback.onResult(null);
            }
        });
    }
}
