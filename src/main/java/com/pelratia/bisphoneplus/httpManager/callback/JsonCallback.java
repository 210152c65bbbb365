/*
 * Every HttpCallback hook is final here, so a subclass only handles the parsed JSON and failures.
 * The Throwable given to onFailure is dropped, so handleFailure never sees the cause.
 */
package com.pelratia.bisphoneplus.httpManager.callback;

import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonCallback implements HttpCallback {

    @Override
    public final void onStart() {

    }

    @Override
    public final void onSuccess(JSONObject response) throws IOException, StorageException, PermissionException, JSONException {

        // Exceptions from handleJson go back to the caller.
        handleJson(response);
    }

    @Override
    public final void onComplete() {

    }

    @Override
    public final void onFailure(Throwable throwable) {
        handleFailure();
    }

    public abstract void handleJson(JSONObject response) throws IOException, PermissionException, StorageException, JSONException;

    public abstract void handleFailure();
}
