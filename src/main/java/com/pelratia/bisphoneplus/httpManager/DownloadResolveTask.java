/*
 * Resolves a request for one sticker image or image variant. It reports 1 when the file is already
 * stored, joins a matching request that is already registered, or registers a new one, reporting 2
 * or 4 through resultCallback. Everything runs under MediaDownloader.fileLock, the same fair lock
 * that downloadIfMissing and downloadProfile hold. For those callers, the storage check, the
 * RequestScheduler lookup and the registration therefore happen as one step. For a full-size
 * variant whose mini copy is missing, it also starts the mini download first.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.storage.MediaStorage;

import java.util.Locale;
import java.util.concurrent.Callable;

final class DownloadResolveTask implements Callable<Void> {
    final boolean isProfile;
    final String id;
    final String fileKey;
    final DefaultHttpCallback callback;
    final Callback2 resultCallback;
    final int fileType;
    final boolean isMini;
    final DefaultHttpCallback listener;
    final boolean flag;
    final String baseUrl;

    DownloadResolveTask(boolean isProfile, String id, String fileKey, DefaultHttpCallback callback, Callback2 resultCallback,
                        int fileType, boolean isMini, DefaultHttpCallback listener, String baseUrl) {
        this.isProfile = isProfile;
        this.id = id;
        this.fileKey = fileKey;
        this.callback = callback;
        this.resultCallback = resultCallback;
        this.fileType = fileType;
        this.isMini = isMini;
        this.listener = listener;
        // flag is always false, so both downloads started here pass false as isUrgent.
        this.flag = false;
        this.baseUrl = baseUrl;
    }

    @Override
    public Void call() throws Exception {
        Integer earlyState = null;
        MediaDownloader.fileLock.lock();
        try {
            // In the profile branch a missing icon falls straight through to the lookup below; the
            // mini checks apply only to non-profile requests.
            if (isProfile) {
                String parentSegment = StickerManager.getInstance().parentSegment(this.id);
                if (MediaStorage.stickerIconExists(this.fileKey, parentSegment)) {
                    this.callback.retry();
                    this.resultCallback.onResult(1);
                    return null;
                }
            } else if (MediaStorage.stickerFileExists(this.fileKey, this.fileType, this.isMini)) {
                this.callback.retry();
                this.resultCallback.onResult(1);
                return null;
            } else if (!this.isMini && MediaStorage.stickerFileExists(this.fileKey, this.fileType, true)) {
                earlyState = 4;
            } else if (!this.isMini) {
                // The mini copy is requested from a URL built from baseUrl, and its progress goes
                // to listener rather than callback.
                MediaDownloader.startImageVariantDownload(this.fileKey, this.fileType, true, false, this.listener, this.flag,
                        StickerManager.getInstance().buildImageUrl(this.baseUrl, this.fileType, true));
            }

            HttpRequest httpRequest;
            if (isProfile) {
                String parentSegment = StickerManager.getInstance().parentSegment(this.id);
                // These keys must match the tags startImageVariantDownload builds. For example,
                // fileKey "k" with fileType 3 gives "k-3" or "k-3.mini", and 6 is the id those
                // requests are registered under.
                httpRequest = RequestScheduler.find(String.format(Locale.getDefault(), "%s-%s",
                        this.fileKey, parentSegment), 6);
            } else if (isMini)
                httpRequest = RequestScheduler.find(String.format(Locale.getDefault(), "%s-%d.mini",
                        this.fileKey, this.fileType), 6);
            else
                httpRequest = RequestScheduler.find(String.format(Locale.getDefault(), "%s-%d",
                        this.fileKey, this.fileType), 6);

            if (httpRequest != null) {
                httpRequest.addListener(this.callback);
                this.resultCallback.onResult(2);
                return null;
            }

            MediaDownloader.startImageVariantDownload(this.fileKey, this.fileType, this.isMini, this.isProfile, this.callback, this.flag, this.id);
            if (earlyState != null) {
                this.resultCallback.onResult(earlyState);
            } else {
                this.resultCallback.onResult(2);
            }
        } finally {
            MediaDownloader.fileLock.unlock();
        }
        return null;
    }
}
