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

    public static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }

        return instance;
    }

    public interface ApiCallback {
        void onSuccess(JSONObject jsonObject);

        void onFailure(String error);
    }

    public final void sendAsync(final JSONObject object, final ApiCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public final void run() {
                String result = EncryptedHttpClient.postEncrypted(object);

                if (TextUtils.isEmpty(result)) {
                    callback.onFailure("response is null");
                    return;
                }
                try {
                    JSONObject responseJson = new JSONObject(result);
                    callback.onSuccess(responseJson);
                } catch (JSONException e) {
                    callback.onFailure(e.getLocalizedMessage());
                }
            }
        });

    }
}
