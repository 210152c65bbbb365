/*
 * Partial HttpCallback base. Subclasses supply handleError and onDownloaded, and because onFailure
 * is final, every failure reaches handleError.
 */
package com.pelratia.bisphoneplus.httpManager.callback;

import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

/**
 * Start, success and complete hooks are empty. Failures go to handleError, and retry() simply
 * reruns onDownloaded().
 */
public abstract class DefaultHttpCallback implements HttpCallback {

    /**
     * Final and set to false in the constructor, so it stays false for the object's whole life.
     */
    protected final boolean notified;
    protected final File outputFile = null;

    public DefaultHttpCallback() {
        notified = false;
    }

    @Override
    public void onStart() {

    }

    public void retry() throws IOException, StorageException, PermissionException {
        onDownloaded();
    }

    @Override
    public void onSuccess(JSONObject res) throws IOException, StorageException, PermissionException {
    }

    @Override
    public void onComplete() {

    }

    @Override
    public final void onFailure(Throwable error) {
        handleError(error);
    }

    public abstract void handleError(Throwable error);

    /**
     * Also run by retry, so it must tolerate being called more than once.
     */
    public abstract void onDownloaded() throws IOException, PermissionException, StorageException;
}
