/*
 * Works out, on a background thread, what download state a media file is in and reports it once
 * through resultCallback. When shouldCheck is true, it first asks checkDownloadState and passes
 * that answer straight through unless it is 0 or 4. In those two cases resolveAutoDownload may
 * start a download according to the user's settings. When shouldCheck is null or false,
 * resolveAutoDownload runs directly and is given null.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.concurrent.Callable;

final class CheckDownloadTask implements Callable<Void> {
    final Boolean shouldCheck;
    final String id;
    final String fileKey;
    final int fileType;
    final DefaultHttpCallback checkCallback;
    final Callback2 resultCallback;
    final boolean forceFlag;
    final DefaultHttpCallback downloadCallback;
    final DefaultHttpCallback fallbackCallback;

    CheckDownloadTask(Boolean shouldCheck, String id, String fileKey, int fileType, DefaultHttpCallback checkCallback, Callback2 resultCallback,
                      DefaultHttpCallback downloadCallback, DefaultHttpCallback fallbackCallback) {
        this.shouldCheck = shouldCheck;
        this.id = id;
        this.fileKey = fileKey;
        this.fileType = fileType;
        this.checkCallback = checkCallback;
        this.resultCallback = resultCallback;
        // forceFlag is fixed to false, so resolveAutoDownload always receives false for its
        // isProfile argument.
        this.forceFlag = false;
        this.downloadCallback = downloadCallback;
        this.fallbackCallback = fallbackCallback;
    }

    @Override
    public Void call() throws Exception {
        Integer state = null;
        if (shouldCheck != null && shouldCheck) {
            state = MediaDownloader.checkDownloadState(this.id, this.fileKey, this.fileType,
                    this.checkCallback);
            // Only 0 (nothing stored) and 4 (only the hasStoredFile copy) go on to the
            // auto-download decision, which gets state so that a pending file reports it back; 1
            // and 3 are reported unchanged.
            if (state == 4 || state == 0) {
                resultCallback.onResult(MediaDownloader.resolveAutoDownload(state, this.id,
                        this.fileKey, this.fileType, this.forceFlag, this.downloadCallback,
                        this.fallbackCallback));
                return null;
            }

            this.resultCallback.onResult(state);
            return null;
        } else {
            this.resultCallback.onResult(MediaDownloader.resolveAutoDownload(null,
                    this.id, this.fileKey, this.fileType, this.forceFlag, this.downloadCallback,
                    this.fallbackCallback));
            return null;

        }
    }
}
