package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.discovery.SearchOnDiscoveryResponseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reply handler for a discovery search: body on 200, null on any other status or failure.
 */
public final class DiscoveryManager$3 implements Callback<SearchOnDiscoveryResponseModel> {
    final DiscoveryManager manager;
    final Callback2 callback;

    public DiscoveryManager$3(DiscoveryManager manager, Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResponse(Call<SearchOnDiscoveryResponseModel> call, Response<SearchOnDiscoveryResponseModel> response) {

        int code = response.code();
        if (code != 200) {
            // Any non-200 status gives null to the callback.
            callback.onResult(null);
            return;
        }

        callback.onResult(response.body());
    }

    @Override
    public final void onFailure(Call<SearchOnDiscoveryResponseModel> call, Throwable t) {
        callback.onResult(null);
    }
}
