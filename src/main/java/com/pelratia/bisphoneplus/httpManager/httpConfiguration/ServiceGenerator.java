/*
 * Builds Retrofit service proxies for several backends whose base URLs come from a native library
 * when the class loads. Each create method takes a fresh OkHttp builder from newOkHttpBuilder,
 * sets a client and base URL on one shared Retrofit.Builder, and builds; the methods that touch
 * that builder are synchronized so two callers cannot mix each other's settings. Download and
 * upload services add network interceptors that report byte progress to static listener lists.
 * Downloads are tagged with a key stored per object type, and uploads with the single key last
 * given to setUploadKey.
 */
package com.pelratia.bisphoneplus.httpManager.httpConfiguration;

import android.text.TextUtils;
import android.util.SparseArray;

import com.pelratia.bisphoneplus.httpManager.callback.LocationCallback;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.comn.type.SendingStatus;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * Five base URLs, each assigned exactly once in the static block below from a native getter.
     */
    public static final String STORAGE_URL;
    public static final String DISCO_URL;
    public static final String LOCATION_URL;
    public static final String SEP_URL;
    public static final String CAMPAIGN_URL;

    static {
        // Static initializers run in textual order, so the library is loaded and the URLs are set
        // before the retrofitBuilder field below calls baseUrl(STORAGE_URL); placed after that
        // field, it would pass null. The library must be loaded before any native getter runs, or
        // the call throws UnsatisfiedLinkError.
        final String ROUTE = "app-route";
        System.loadLibrary(ROUTE);
        STORAGE_URL = getStorageUrl();
        DISCO_URL = getDiscoUrl();
        LOCATION_URL = getLocationUrl();
        SEP_URL = getSepAPIUrl();
        CAMPAIGN_URL = getCampaignUrl();
    }


    /**
     * Level NONE is set in the static block below, and newOkHttpBuilder attaches this interceptor
     * only when the level is something else.
     */
    private static HttpLoggingInterceptor httpLogger = new HttpLoggingInterceptor();
    /**
     * Shared by every create method, each of which overwrites client and base URL before build;
     * STORAGE_URL here is only a starting value.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(STORAGE_URL);
    /**
     * One progress interceptor per object type, created lazily by createDownloadService and reused
     * by later download services of that type; SparseArray is not thread-safe, so it is only
     * touched inside synchronized methods.
     */
    private static SparseArray<DownloadProgressInterceptor> downloadInterceptors = new SparseArray<DownloadProgressInterceptor>();

    /**
     * Copy-on-write lists let progress callbacks iterate a snapshot while other threads add or
     * remove listeners.
     */
    private static CopyOnWriteArrayList<LocationCallback> uploadProgressListeners = new CopyOnWriteArrayList<LocationCallback>();

    private static CopyOnWriteArrayList<LocationCallback> downloadProgressListeners = new CopyOnWriteArrayList<LocationCallback>();

    /**
     * One key for all uploads: every upload progress update reports whatever setUploadKey stored
     * last, whichever upload produced it.
     */
    private static String uploadKey;

    static {
        httpLogger.setLevel(HttpLoggingInterceptor.Level.NONE);
    }

    /**
     * Does nothing until createDownloadService has made an interceptor for objType; e.g. a call
     * for type 2 before any type-2 download service exists tags nothing.
     */
    public static synchronized void setTaskListeners(String key, int objType) {
        DownloadProgressInterceptor progressInterceptor = downloadInterceptors.get(objType);
        if (progressInterceptor != null) {
            progressInterceptor.key = key;
        }
    }

    public static void addUploadProgressListener(LocationCallback listener) {
        // A listener already present is not added again, so it gets each update once.
        if (uploadProgressListeners.contains(listener))
            return;

        uploadProgressListeners.add(listener);
    }

    public static void removeUploadProgressListener(LocationCallback listener) {
        uploadProgressListeners.remove(listener);
    }

    public static void addDownloadProgressListener(LocationCallback listener) {
        if (downloadProgressListeners.contains(listener))
            return;

        downloadProgressListeners.add(listener);
    }

    public static void removeDownloadProgressListener(LocationCallback listener) {
        downloadProgressListeners.remove(listener);
    }

    /**
     * Uses the caller's base URL; createDownloadService routes type 4 here with STORAGE_URL.
     */
    public static synchronized <S> S createDefaultService(Class<S> serviceClass, String baseUrl) {
        OkHttpClient.Builder httpClient = newOkHttpBuilder();

        return retrofitBuilder
                .client(httpClient.build())
                .baseUrl(baseUrl)
                .build()
                .create(serviceClass);
    }

    /**
     * If either part is empty, the service is created without authentication.
     */
    public static <S> S createService(Class<S> serviceClass, String username, String password) {
        if (TextUtils.isEmpty(username)
                || TextUtils.isEmpty(password)) {
            // This fallback also targets LOCATION_URL, so both branches reach the same host.
            return createLocationHttpService(serviceClass);
        }

        // The pair becomes a Basic authorization value and goes through the token overload, ending
        // in an AuthenticationInterceptor against LOCATION_URL.
        String authToken = Credentials.basic(username, password);
        return createService(serviceClass, authToken);
    }

    public static synchronized <S> S createService(Class<S> serviceClass, String authToken) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        // An application interceptor, so it applies to every request this client sends.
        httpClient.addInterceptor(new AuthenticationInterceptor(authToken));

        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(LOCATION_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }

    public static synchronized <S> S createDownloadService(Class<S> serviceClass, final int objType) {
        // Type 4 is downloaded without progress tracking
        if (objType == 4)
            return createDefaultService(serviceClass, STORAGE_URL);

        // Reusing the interceptor per type is what lets setTaskListeners change the key it reports
        // later.
        DownloadProgressInterceptor progressInterceptor =
                downloadInterceptors.get(objType);
        if (progressInterceptor == null) {
            progressInterceptor = new DownloadProgressInterceptor(new DownloadProgressInterceptor.DownloadProgressListener() {

                @Override
                public void update(String key, long bytesRead, long contentLength, boolean done) {
                    // The done flag is not forwarded; listeners get only key, bytes read and total
                    // length.
                    for (LocationCallback downloadListener : downloadProgressListeners)
                        downloadListener.onLocationUpdate(key, bytesRead, contentLength);

                }
            }, objType);

            downloadInterceptors.put(objType, progressInterceptor);
        }

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        httpClient.addNetworkInterceptor(progressInterceptor);
        // OkHttp's default read timeout is 10 seconds; 30 minutes keeps a long stall between reads
        // from aborting a large transfer.
        httpClient.readTimeout(30, TimeUnit.MINUTES);

        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(STORAGE_URL)
                .build();

        return retrofit.create(serviceClass);
    }

    public static synchronized <S> S createUploadService(final long receiverIid, final int fileType, Class<S> serviceClass) {
        // A new interceptor per upload service captures receiverIid and fileType, so each service
        // reports status for its own receiver.
        UploadProgressInterceptor progressInterceptor = new UploadProgressInterceptor(new UploadProgressInterceptor.UploadProgressListener() {

            @Override
            public void update(long bytesWritten, long contentLength) {

                if (uploadProgressListeners == null)
                    return;

                // receiverIid 0 skips the chat and board status updates, but progress still
                // reaches upload listeners.
                if (receiverIid != 0) {
                    SendingStatus sendingStatus;
                    // fileType 2 gives PHOTO_SENDING and 3 gives VIDEO_SENDING; any other value, 4
                    // and 7 included, gives FILE_SENDING. E.g. receiverIid 42 with fileType 3
                    // sends VIDEO_SENDING for 42 to ChatManager and to BoardManager on every
                    // progress update.
                    switch (fileType) {
                        case 2:
                            sendingStatus = SendingStatus.PHOTO_SENDING;
                            break;
                        case 3:
                            sendingStatus = SendingStatus.VIDEO_SENDING;
                            break;
                        case 4:
                        case 7:
                            sendingStatus = SendingStatus.FILE_SENDING;
                            break;
                        default:
                            sendingStatus = SendingStatus.FILE_SENDING;

                    }
                    ChatManager.getInstance().updateSendingStatus(receiverIid, sendingStatus);
                    BoardManager.getInstance().notifySendingStatus(sendingStatus);

                }

                for (LocationCallback uploadListener : uploadProgressListeners)
                    uploadListener.onLocationUpdate(uploadKey, bytesWritten, contentLength);
            }
        });

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        httpClient.addNetworkInterceptor(progressInterceptor);
        httpClient.readTimeout(30, TimeUnit.MINUTES);

        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(STORAGE_URL)
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * Same pattern against DISCO_URL; lenient Gson accepts JSON that strict parsing rejects.
     */
    public static synchronized <S> S createDiscoService(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(DISCO_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }

    public static synchronized <S> S createCampaignService(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(CAMPAIGN_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }

    public static synchronized <S> S createLocationHttpService(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(LOCATION_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }

    public static synchronized <S> S createSepPaymentService(Class<S> serviceClass) {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        OkHttpClient.Builder httpClient = newOkHttpBuilder();
        Retrofit retrofit = retrofitBuilder
                .client(httpClient.build())
                .baseUrl(SEP_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        return retrofit.create(serviceClass);
    }

    /**
     * The key is read at each progress update, so a later call also changes the key reported by
     * uploads already running.
     */
    public static void setUploadKey(String uploadKey) {
        ServiceGenerator.uploadKey = uploadKey;
    }

    /**
     * Each service gets its own OkHttpClient built from this, so interceptors and timeouts added
     * by one create method never reach another.
     */
    private static OkHttpClient.Builder newOkHttpBuilder() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        if (httpLogger.getLevel() != HttpLoggingInterceptor.Level.NONE)
            builder.addInterceptor(httpLogger);

        return builder;
    }

    /**
     * Implemented in the app-route library loaded above and called only from the static block.
     */
    static native String getDiscoUrl();

    static native String getStorageUrl();

    static native String getLocationUrl();

    static native String getSepAPIUrl();

    static native String getCampaignUrl();

}
