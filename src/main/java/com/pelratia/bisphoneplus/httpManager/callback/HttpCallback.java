/*
 * Listener contract for an HTTP request. FileUploadTask calls onSuccess with the parsed 200
 * response and onFailure with the error.
 */
package com.pelratia.bisphoneplus.httpManager.callback;

import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public interface HttpCallback {

    void onStart();

    void onSuccess(JSONObject response) throws IOException, StorageException, PermissionException, JSONException;

    void onFailure(Throwable throwable);

    void onComplete();
}
