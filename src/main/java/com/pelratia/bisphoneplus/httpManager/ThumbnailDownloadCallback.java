/*
 * Completes a variant or sticker image request registered by startImageVariantDownload. On success
 * it moves the downloaded file from the dtmp area into a folder named by fileId under the type 6
 * directory, then deregisters the request; on error it only deregisters and logs. The file names
 * and tags it rebuilds from isProfile, fileId, url, isMini and variant must match the tag used at
 * registration. Otherwise the file is not found and the request stays registered.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

final class ThumbnailDownloadCallback extends DefaultHttpCallback {
    final boolean isProfile;
    final String fileId;
    final String url;
    final boolean isMini;
    final int variant;

    ThumbnailDownloadCallback(boolean isProfile, String fileId, String url, boolean isMini, int variant) {
        this.isProfile = isProfile;
        this.fileId = fileId;
        this.url = url;
        this.isMini = isMini;
        this.variant = variant;
    }

    @Override
    public void onDownloaded() throws IOException, PermissionException {
        try {
            File downloadFile;
            File dtmpFile;
            // Worked names: fileId "k" with variant 3 and isMini moves dtmp/k-3.mini to <type 6
            // dir>/k/3.mini; without isMini it moves dtmp/k-3 to k/3; for a sticker it moves
            // dtmp/k-<segment> to k/<segment>, with the segment taken from url.
            if (isProfile) {
                downloadFile = new File(MediaStorage.getDtmpPath(),
                        String.format(Locale.getDefault(), "%s-%s", fileId, StickerManager.getInstance().parentSegment(url
                        )));
                dtmpFile = new File(MediaStorage.getDirectoryPath(6) + File.separator + fileId,
                        StickerManager.getInstance().parentSegment(url));
            } else {
                if (isMini) {
                    downloadFile = new File(MediaStorage.getDtmpPath(),
                            String.format(Locale.getDefault(), "%s-%d.mini", fileId,
                                    variant));
                    dtmpFile = new File(MediaStorage.getDirectoryPath(6) + File.separator + fileId,
                            String.valueOf(variant) + ".mini");
                } else {
                    downloadFile = new File(MediaStorage.getDtmpPath(),
                            String.format(Locale.getDefault(), "%s-%d", fileId,
                                    variant));
                    dtmpFile = new File(MediaStorage.getDirectoryPath(6) + File.separator + fileId,
                            String.valueOf(variant));
                }
            }
            File destFolder = new File(dtmpFile.getParent());
            if (!destFolder.exists()) {
                // mkdir creates only the fileId folder, so the type 6 directory itself must
                // already exist.
                destFolder.mkdir();
            }
            downloadFile.renameTo(dtmpFile);
            if (isProfile) {
                RequestScheduler.removeRequest(String.format(Locale.getDefault(), "%s-%s", fileId,
                        StickerManager.getInstance().parentSegment(url)), 6);
            } else if (isMini) {
                RequestScheduler.removeRequest(String.format(Locale.getDefault(), "%s-%d.mini", fileId,
                        variant), 6);
            } else {
                RequestScheduler.removeRequest(String.format(Locale.getDefault(), "%s-%d", fileId,
                        variant), 6);
            }
        } catch (StorageException e1) {
            Main.logger.error(e1);
        }
    }

    @Override
    public void handleError(Throwable error) {
        if (isProfile) {
            RequestScheduler.removeRequest(String.format(Locale.getDefault(), "%s-%s", fileId,
                    StickerManager.getInstance().parentSegment(url)), 6);
        } else if (isMini) {
            RequestScheduler.removeRequest(String.format(Locale.getDefault(), "%s-%d.mini", fileId,
                    variant), 6);
        } else {
            RequestScheduler.removeRequest(String.format(Locale.getDefault(), "%s-%d", fileId,
                    variant), 6);
        }
        Main.logger.debug("Failed Download!! " + fileId);
        error.printStackTrace();
    }
}
