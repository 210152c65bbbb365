/*
 * Runs encrypted requests one at a time on a single background thread and reports each parsed JSON
 * reply or an error message through a callback.
 */
package ir.dorrora.mobilepayment.binder.network;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    private static ApiClient instance;
    private ExecutorService executor;

    private ApiClient() {
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * The instance is created lazily on the first call and reused afterwards, so every caller
     * shares one executor.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public interface ApiCallback {
        void onResponse(JSONObject jsonObject);

        void onError(String error);
    }

    /**
     * The callback runs on the executor thread, not the caller's thread. Requests run in
     * submission order because the executor has one thread.
     */
    public final void send(final JSONObject object, final ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                String result = EncryptedHttpClient.postEncrypted(object);

                // postEncrypted returns null on any exception, and that is reported here as
                // "response is null".
                if (TextUtils.isEmpty(result)) {
                    callback.onError("response is null");
                    return;
                }
                // A non-200 reply returns the HTTP status message instead of decrypted JSON, so it
                // normally fails to parse and reaches onError.
                try {
                    JSONObject responseJson = new JSONObject(result);
                    callback.onResponse(responseJson);
                } catch (JSONException e) {
                    callback.onError(e.getLocalizedMessage());
                }
            }
        });

    }
}
