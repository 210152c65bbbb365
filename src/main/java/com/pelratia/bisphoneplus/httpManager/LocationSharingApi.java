/*
 * Wraps the location-sharing REST service in a lazily created singleton. Each call first blocks
 * for a session value, stores it as the bearer header, and then enqueues the Retrofit call with a
 * WatcherCallback. That callback gives the caller the body on a 2xx code and null otherwise. On a
 * first 401 it repeats the same operation once with a refreshed session value, rebuilding it from
 * a type code and the saved arguments.
 */
package com.pelratia.bisphoneplus.httpManager;

import android.location.Location;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.LocationSharingRestApiService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.model.location_sharing.BulkAddOrDeleteRequestBody;
import com.pelratia.bisphoneplus.model.location_sharing.Coordination;
import com.pelratia.bisphoneplus.model.location_sharing.GetLocResponseItem;
import com.pelratia.bisphoneplus.model.location_sharing.GetWatchingResponseBody;
import com.pelratia.bisphoneplus.model.location_sharing.LocShareItem;
import com.pelratia.bisphoneplus.model.location_sharing.SubmitLocationRequestBody;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LocationSharingApi {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile LocationSharingApi instance;

    private LocationSharingRestApiService service;
    /**
     * Written by refreshBearerToken and read by the calling method right after. Concurrent calls
     * share this one field.
     */
    private String bearerToken = null;

    public static LocationSharingApi getInstance() {
        if (instance == null) {
            synchronized (LocationSharingApi.class) {
                if (instance == null) instance = new LocationSharingApi();
            }
        }

        return instance;
    }


    private LocationSharingApi() {
        service = ServiceGenerator.createLocationHttpService(LocationSharingRestApiService.class);
    }


    /**
     * The public add and delete entry points always start with refreshToken false, so the first
     * attempt reuses the current session value.
     */
    public final void addWatchers(List<Long> ids, Callback2<ResponseBody> responseBodyCallback) {
        final BulkAddOrDeleteRequestBody body = buildBulkRequest(ids);
        addWatchersInternal(false, body, responseBodyCallback);
    }


    public final void deleteWatchers(List<Long> ids, Callback2<ResponseBody> responseBodyCallback) {
        final BulkAddOrDeleteRequestBody body = buildBulkRequest(ids);
        deleteWatchersInternal(false, body, responseBodyCallback);
    }


    private void addWatchersInternal(boolean refreshToken, final BulkAddOrDeleteRequestBody body, Callback2<ResponseBody> responseBodyCallback) {
        refreshBearerToken(refreshToken);

        Call<ResponseBody> call = service.addWatchers(bearerToken, UserAccount.getInstance().myContact.userId, body);

        // Type codes tie each request to its branch in WatcherCallback.onResponse: 0 add, 1
        // delete, 2 watcher list, 3 watching list, 4 shared location, 5 submit location. A new
        // request type needs a new case there too.
        int type = 0;
        // The body is the only saved argument, so a 401 retry resends the same list without
        // rebuilding it.
        call.enqueue(new WatcherCallback<>(type, refreshToken, responseBodyCallback, body));
    }


    private void deleteWatchersInternal(boolean refreshToken, final BulkAddOrDeleteRequestBody body, Callback2<ResponseBody> responseBodyCallback) {
        refreshBearerToken(refreshToken);

        Call<ResponseBody> call = service.deleteWatchers(bearerToken, UserAccount.getInstance().myContact.userId, body);
        int type = 1;
        call.enqueue(new WatcherCallback<>(type, refreshToken, responseBodyCallback, body));
    }


    public final void getWatcherList(boolean refreshToken, Callback2<List<LocShareItem>> responseBodyCallback) {
        refreshBearerToken(refreshToken);

        Call<List<LocShareItem>> call = service.getWatcherList(bearerToken, UserAccount.getInstance().myContact.userId);

        int type = 2;

        // No extra arguments are saved, because the retry only needs the callback.
        call.enqueue(new WatcherCallback<>(type, refreshToken, responseBodyCallback));
    }


    public final void getWatchingList(boolean refreshToken, Long skip, String limit, Callback2<GetWatchingResponseBody> responseBodyCallback) {
        refreshBearerToken(refreshToken);

        Call<GetWatchingResponseBody> call = service.getWatchingList(bearerToken, UserAccount.getInstance().myContact.userId, skip, limit);
        int type = 3;
        // skip and limit are saved in this order, and case 3 reads them back as args[0] and
        // args[1].
        call.enqueue(new WatcherCallback<>(type, refreshToken, responseBodyCallback, skip, limit));
    }


    public final void getSharedLocation(boolean refreshToken, long userId, Callback2<List<GetLocResponseItem>> responseBodyCallback) {
        refreshBearerToken(refreshToken);
        Call<List<GetLocResponseItem>> call = service.getSharedLocation(bearerToken, userId);
        int type = 4;
        // The long userId is boxed to a Long in the varargs array, which matches the cast in case
        // 4.
        call.enqueue(new WatcherCallback<>(type, refreshToken, responseBodyCallback, userId));
    }


    public final void submitLocation(boolean refreshToken, Location loc, Callback2<ResponseBody> responseBodyCallback) {
        refreshBearerToken(refreshToken);

        // The timestamp is taken when the body is built. A 401 retry gets the Location, not this
        // body, so it sends a newer time.
        SubmitLocationRequestBody body = new SubmitLocationRequestBody(new Coordination(loc.getLatitude(), loc.getLongitude(), loc.getAltitude()),
                System.currentTimeMillis());

        Call<ResponseBody> call = service.submitLocation(bearerToken, UserAccount.getInstance().myContact.userId, UserAccount.getInstance().appId, body);

        int type = 5;

        call.enqueue(new WatcherCallback<>(type, refreshToken, responseBodyCallback, loc));
    }


    /**
     * Blocks the calling thread until the session callback counts the latch down. The flag goes
     * straight to requestSessState. An interrupt is only logged, and the caller goes on with
     * whatever bearerToken holds.
     */
    private void refreshBearerToken(boolean refreshToken) {
        final CountDownLatch latch = new CountDownLatch(1);
        NetworkManager.getInstance().requestSessState(refreshToken, new Callback2<String>() {
            @Override
            public void onResult(String result) {
                // A result of "abc" gives the header " Bearer abc", leading space included.
                bearerToken = " Bearer " + result;
                latch.countDown();
            }
        });


        try {
            latch.await();
        } catch (InterruptedException e) {
            Main.logger.debug(e);
        }
    }


    /**
     * Builds one LocShareItem per id, each with this account's appId. An empty list gives a body
     * with no items.
     */
    private static BulkAddOrDeleteRequestBody buildBulkRequest(List<Long> ids) {
        final int appId = UserAccount.getInstance().appId;
        final List<LocShareItem> items = new ArrayList<>(ids.size());

        for (Long userId : ids) {
            items.add(new LocShareItem(userId, appId));
        }
        return new BulkAddOrDeleteRequestBody(items);
    }


    /**
     * Adapts Retrofit's Callback to Callback2 for every request here. type and args record how to
     * rebuild the request for the single 401 retry.
     */
    private final static class WatcherCallback<T> implements Callback<T> {

        private int type;
        private Callback2<T> callback;
        private Object[] args;
        /**
         * True for a response to a call already made with a refreshed session value, which keeps a
         * second 401 from retrying again.
         */
        private boolean retryWithToken;

        private WatcherCallback(int type, boolean retryWithToken, Callback2<T> callback, Object... args) {
            this.type = type;
            this.retryWithToken = retryWithToken;
            this.callback = callback;
            this.args = args;
        }

        @Override
        public void onResponse(Call<T> call, Response<T> response) {

            // Every response code is logged at error level, successes included.
            Main.logger.error(response.code()+"");
            // on 401 retry once with a refreshed token
            if (response.code() == 401 && !retryWithToken) {
                switch (type) {
                    case 0: {
                        // Each cast matches the callback and argument types that the method using
                        // this type code passed in.
                        LocationSharingApi.getInstance().addWatchersInternal(true, (BulkAddOrDeleteRequestBody) args[0], (Callback2<ResponseBody>) callback);
                        break;
                    }
                    case 1: {
                        LocationSharingApi.getInstance().deleteWatchersInternal(true, (BulkAddOrDeleteRequestBody) args[0], (Callback2<ResponseBody>) callback);
                        break;
                    }
                    case 2: {
                        LocationSharingApi.getInstance().getWatcherList(true, (Callback2<List<LocShareItem>>) callback);
                        break;
                    }
                    case 3: {
                        LocationSharingApi.getInstance().getWatchingList(true, (Long) args[0], (String) args[1], (Callback2<GetWatchingResponseBody>) callback);
                        break;
                    }
                    case 4: {
                        LocationSharingApi.getInstance().getSharedLocation(true, (Long) args[0], (Callback2<List<GetLocResponseItem>>) callback);
                        break;
                    }
                    case 5: {
                        LocationSharingApi.getInstance().submitLocation(true, (Location) args[0], (Callback2<ResponseBody>) callback);
                        break;
                    }
                    default:
                        // Only reached with a type outside 0 to 5, and it is thrown inside the
                        // Retrofit callback.
                        throw new IllegalArgumentException("Invalid Type");
                }
            } else {
                if (callback != null) {
                    // Integer division picks success. 204 / 100 is 2, so the body is passed; 404 /
                    // 100 is 4, so null is passed, as it is for a 401 after a retry.
                    callback.onResult(response.code() / 100 == 2 ? response.body() : null);
                }
            }
        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            // Network failures and cancels are not retried. The caller gets null, the same value
            // as a non-2xx response.
            Main.logger.debug(t);
            if (callback != null) callback.onResult(null);
        }
    }
}
