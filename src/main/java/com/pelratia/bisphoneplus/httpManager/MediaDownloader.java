/*
 * Coordinates media transfers. It decides whether a file is already stored, already being
 * transferred or should be fetched now, then builds and registers HttpRequests with
 * RequestScheduler or attaches callers' callbacks to requests already registered. Class
 * initialization creates the TransferQueue and RequestScheduler queues and starts their four
 * worker threads, so the first use of this class starts them. Downloads land in the dtmp area and
 * are renamed into per-type directories on completion, while downloadSecureFile and cacheImage
 * stage local files in utmp, encrypting first when a key exchange is complete. Callers receive
 * small status codes; checkFileStatus, for instance, uses 0 nothing, 1 file present, 2 request
 * running, 4 only the hasStoredFile copy and 5 that copy plus a request.
 */
package com.pelratia.bisphoneplus.httpManager;

import android.bisphone.com.transcoderlib.core.StatusListener;
import android.bisphone.com.transcoderlib.core.TranscodeService;
import android.bisphone.com.transcoderlib.core.TranscodeSettings;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.common.Constants;
import com.pelratia.bisphoneplus.concurrent.Caption;
import com.pelratia.bisphoneplus.concurrent.Label;
import com.pelratia.bisphoneplus.concurrent.NamedString;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.HttpAPIService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.StickerAPIService;
import com.pelratia.bisphoneplus.location.LocationItem;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.StickerManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.BitmapUtil;
import com.pelratia.bisphoneplus.util.CryptoUtil;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.google.android.gms.maps.model.LatLng;

import core.conv.type.DFFieldParams;
import core.conv.type.DFState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.crypto.spec.IvParameterSpec;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MediaDownloader {
    /**
     * Fair lock held by downloadIfMissing, downloadProfile and DownloadResolveTask around their
     * check-then-register steps, so those callers never interleave a storage check with another's
     * registration.
     */
    static final ReentrantLock fileLock = new ReentrantLock(true);
    /**
     * Serializes downloadSecureFile, so two calls never write the same -secure and -temp files at
     * once.
     */
    private static final ReentrantLock secureLock = new ReentrantLock(true);
    /**
     * Serializes cacheImage, covering its check of the utmp file and the move or JPEG write that
     * follows.
     */
    private static final ReentrantLock renameLock = new ReentrantLock(true);
    /**
     * Reassigned from the application context on each resolveAutoDownload call.
     */
    static ConnectivityManager connectivityManager;
    /**
     * Keys that cacheImage has begun staging; downloadSecureFile removes a key once its request is
     * registered, and checkDownloadState reports 3 while a key is here.
     */
    public static Set<String> pendingFiles = Collections.synchronizedSet(new HashSet<String>());

    static {
        // TransferQueue's worker and the upload worker share this latch and the fair lock below;
        // the download and location workers each get their own.
        CountingLatch countingLatch = new CountingLatch();
        ReentrantLock reentrantLock = new ReentrantLock(true);
        // Each latch is released once before its worker thread starts.
        countingLatch.release();
        // The numbers passed to the queue and map constructors are initial capacities;
        // PriorityBlockingQueue and HashMap still grow past them.
        TransferQueue.queue = new PriorityBlockingQueue<>(4);
        TransferQueue.requests = new HashMap<>(4);
        TransferQueue.worker = new DownloadWorker(TransferQueue.queue, countingLatch, reentrantLock);
        // These threads start as soon as the class is initialized, before any request is
        // registered.
        new Thread(TransferQueue.worker).start();
        CountingLatch downloadLatch = new CountingLatch();
        CountingLatch locationLatch = new CountingLatch();
        downloadLatch.release();
        locationLatch.release();
        RequestScheduler.downloadQueue = new PriorityBlockingQueue<>(4);
        RequestScheduler.uploadQueue = new PriorityBlockingQueue<>(3);
        RequestScheduler.locationQueue = new PriorityBlockingQueue<>(3);
        RequestScheduler.downloadMap = new HashMap<>(4);
        RequestScheduler.uploadMap = new HashMap<>(3);
        RequestScheduler.locationMap = new HashMap<>(3);
        RequestScheduler.downloadWorker = new QueueWorker(RequestScheduler.downloadQueue, downloadLatch, new ReentrantLock(), 0);
        RequestScheduler.uploadWorker = new QueueWorker(RequestScheduler.uploadQueue, countingLatch, reentrantLock, 2);
        RequestScheduler.locationWorker = new QueueWorker(RequestScheduler.locationQueue, locationLatch, new ReentrantLock(), 4);
        new Thread(RequestScheduler.downloadWorker).start();
        new Thread(RequestScheduler.uploadWorker).start();
        new Thread(RequestScheduler.locationWorker).start();
    }

    /**
     * Maps a compression task id to the output path taken from settings.getLabel() when the task
     * started.
     */
    private static Map<String, String> compressedPaths = new HashMap<>();
    /**
     * Maps the caller's key to its compression task id, so cancelCompression can find the task for
     * a key.
     */
    private static Map<String, String> compressTasks = new HashMap<>();


    /**
     * Stages fileName for a transfer and registers one request for it under fileName and fileType,
     * or attaches jsonCallback to a request already registered there. When the conversation with
     * uid has a completed key-part exchange, the bytes are first encrypted under originalKey into
     * a "-secure" copy, and that copy's name becomes the request's url value.
     */
    public static void downloadSecureFile(long uid, final String fileName, final String ext, final String atPath, long offset,
                                          final int fileType, boolean needResume, final String originalKey, boolean findLocal,
                                          final JsonCallback jsonCallback) throws PermissionException, StorageException, IOException {
        secureLock.lock();
        try {
            KeyExchangeManager.getInstance();
            // Uploads of no conversation (uid 0: avatars) have no key exchange to look up.
            DFFieldParams dfFieldParams = uid == 0 ? null : KeyExchangeManager.getFieldParams(uid);
            String returnKey = fileName;
            // Encryption applies only once the exchange for uid has reached KEY_PART_EXCHANGED;
            // any other state, a missing entry or uid 0 stages the plain file.
            if (dfFieldParams != null && dfFieldParams.state == DFState.KEY_PART_EXCHANGED) {
                final String tempKey = fileName + "-secure";
                // A fresh random 16-byte IV is generated for each call and written into the file
                // header below.
                byte[] iv = new byte[16];
                IvParameterSpec ivSpec = CryptoUtil.randomIv(iv);
                // && binds before ||, so this reads (findLocal && fileType == 3) || 4 || 2 || 0.
                // Those types read the staged copy in utmp; type 3 with findLocal false, for
                // example, reads atPath instead.
                if ((findLocal && fileType == 3 || fileType == 4 || fileType == 2 || fileType == 0))
                    encryptCopy(new File(MediaStorage.getUtmpPath(), fileName), new File(MediaStorage.getUtmpPath(), tempKey + "-temp"), originalKey, ivSpec);
                else
                    encryptCopy(new File(atPath), new File(MediaStorage.getUtmpPath(), tempKey + "-temp"), originalKey, ivSpec);
                // "-temp" holds ciphertext only. The final "-secure" file is the header plus that
                // ciphertext, written over any bytes that an earlier attempt left.
                try (InputStream inputStream = new FileInputStream(new File(MediaStorage.getUtmpPath(), tempKey + "-temp"));
                     OutputStream out = new FileOutputStream(new File(MediaStorage.getUtmpPath(), tempKey), false)) {
                    // header: version byte, reserved byte, then the IV
                    out.write(3);
                    out.write(0);
                    out.write(iv);
                    // Resulting layout for 1000 bytes of ciphertext: 2 header bytes, 16 IV bytes,
                    // then the 1000 bytes, 1018 in all.
                    byte[] buf = new byte[2048];
                    int count;
                    // If encryptCopy failed it deleted -temp, so opening it above throws
                    // FileNotFoundException out of this method; the finally still releases
                    // secureLock.
                    while ((count = inputStream.read(buf)) != -1) {
                        out.write(buf, 0, count);
                    }
                }
                // From here on returnKey names the encrypted copy; without a completed exchange it
                // stays fileName and the plain staged file is used.
                returnKey = tempKey;
            }

            // For types 2, 4 and 0, the caller's offset is replaced by the current length of
            // utmp/returnKey when that file exists, for example 1018 for the copy above.
            if ((fileType == 2 || fileType == 4 || fileType == 0)) {
                File secureFile = new File(MediaStorage.getUtmpPath(), returnKey);
                if (secureFile.exists()) {
                    offset = secureFile.length();
                }
            }
            // The lookup uses the plain fileName, not returnKey, so an encrypted and a plain
            // attempt for the same file share one request slot.
            HttpRequest existingRequest = RequestScheduler.find(fileName, fileType);
            if (existingRequest != null) {
                existingRequest.addListener(jsonCallback);
                return;
            }

            final String finalReturnKey = returnKey;
            HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
            httpRequestBuilder.requestTypeValue = needResume ? 1 : 2;
            httpRequestBuilder.idValue = fileType;
            httpRequestBuilder.priorityValue = 1;
            httpRequestBuilder.offsetValue = offset;
            // fileNameValue carries atPath, tagValue the lookup key fileName and urlValue the
            // staged name; uid goes into timeoutValue.
            httpRequestBuilder.fileNameValue = atPath;
            httpRequestBuilder.timeoutValue = uid;
            httpRequestBuilder.tagValue = fileName;
            httpRequestBuilder.urlValue = returnKey;

            // On the JSON reply, the staging files are discarded and utmp/fileName is renamed into
            // the type's directory under the identity read from the reply plus ext. For example,
            // identity "a1" with ext "jpg" gives a1.jpg.
            HttpRequest newRequest = httpRequestBuilder.addListener(new JsonCallback() {
                @Override
                public void handleJson(JSONObject response) throws IOException, PermissionException, StorageException, JSONException {
                    // The request is looked up again by fileName and fileType, the same key it was
                    // registered under.
                    HttpRequest httpRequest = RequestScheduler.find(fileName, fileType);
                    File file = new File(MediaStorage.getUtmpPath(), fileName);
                    // Only an encrypted attempt has the -secure file and its -temp source to
                    // delete.
                    if (!finalReturnKey.equals(fileName)) {
                        File finalFile = new File(MediaStorage.getUtmpPath(), finalReturnKey);
                        if (finalFile.exists()) {
                            finalFile.delete();
                        }
                        File temp = new File(MediaStorage.getUtmpPath(), finalReturnKey + "-temp");
                        if (temp.exists()) {
                            temp.delete();
                        }
                    }

                    String fileNaming = MessageRepository.getIdentity(response) + (TextUtils.isEmpty(ext) ? ""
                            : "." + ext);

                    File destDir = new File(MediaStorage.getDirectoryPath(fileType));
                    File destFile = new File(destDir, fileNaming);
                    // The rename happens only if the resolved path stays inside destDir, so an
                    // identity such as "../x" leaves the file in utmp.
                    if (isWithinDirectory(destDir, destFile)) {
                        file.renameTo(destFile);
                    }
                    httpRequest.listeners.clear();
                    RequestScheduler.removeRequest(httpRequest.tag, fileType);
                    TransferQueue.remove(httpRequest.tag);
                }

                @Override
                public void handleFailure() {
                    // Failure removes the TransferQueue entry under finalReturnKey, which is the
                    // -secure name when encryption ran.
                    RequestScheduler.removeRequest(fileName, fileType);
                    TransferQueue.remove(finalReturnKey);
                }
            }).build();
            newRequest.addListener(jsonCallback);
            RequestScheduler.register(newRequest);
            EventBus.getDefault().post(new NamedString(fileName));
            // Once the request is registered, checkDownloadState no longer reports 3 for fileName
            // because of pendingFiles.
            pendingFiles.remove(fileName);
        } finally {
            secureLock.unlock();
        }

    }


    /**
     * Starts a transcode of path and remembers the task under key. callback receives the output
     * path only on success; an error just forgets the task without calling callback.
     */
    public static void compressVideo(final Context context, String path, final String key, TranscodeSettings settings, final Callback2<String> callback) {
        final String taskId = TranscodeService.startCompress(context, path, settings, new StatusListener() {
            @Override
            public void onSuccess(String taskId) {
                Main.logger.debug("Robin Compress Finished path: " + compressedPaths.get(taskId));
                callback.onResult(compressedPaths.get(taskId));
                compressedPaths.remove(taskId);
                compressTasks.remove(key);
            }

            @Override
            public void onError(String taskId) {
                compressedPaths.remove(taskId);
                compressTasks.remove(key);
            }
        });
        compressedPaths.put(taskId, settings.getLabel());
        compressTasks.put(key, taskId);


    }

    public static void cancelCompression(Context context, final String key) {
        // Nothing is cancelled while no compression is tracked, and only the cancel listener's
        // onError removes the entries for key.
        if (compressedPaths.size() > 0) {
            TranscodeService.cancelCompress(context, compressTasks.get(key), new StatusListener() {
                @Override
                public void onSuccess(String taskId) {
                }

                @Override
                public void onError(String taskId) {
                    compressedPaths.remove(taskId);
                    compressTasks.remove(key);
                }
            });


        }
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops "/data/img" from matching "/data/img2/x", which a bare prefix test would accept.
     */
    private static boolean isWithinDirectory(File directory, File target) throws IOException {
        String basePath = directory.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return target.getCanonicalPath().startsWith(prefix);
    }

    /**
     * Every Throwable is caught and printed. On failure the streams are closed and outFile is
     * deleted, so the caller finds nothing to read.
     */
    private static void encryptCopy(File inFile, File outFile, String key, IvParameterSpec ivSpec) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            inputStream = new FileInputStream(inFile);
            fileOutputStream = new FileOutputStream(outFile);
            // Bytes pass through CryptoUtil's encrypting wrapper around fileOutputStream, using
            // key and ivSpec.
            outputStream = CryptoUtil.wrapEncryptingStream(fileOutputStream, key, ivSpec);
            // copyLarge copies the whole stream in chunks and handles sizes past 2 GB.
            IOUtils.copyLarge(inputStream, outputStream);
            inputStream.close();
            outputStream.close();
            return;
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        IOUtils.closeQuietly(inputStream);
        IOUtils.closeQuietly(outputStream);
        IOUtils.closeQuietly(fileOutputStream);
        outFile.delete();
    }


    /**
     * Stages a local file in utmp under fileId unless a non-empty copy is already there. Type 4,
     * and type 3 when isMini, are moved as they are; types 2 and 0 are re-encoded as JPEG; every
     * other type, including a non-mini type 3, is queued on TransferQueue.
     */
    public static void cacheImage(String path, final String fileId, final int fileType, final boolean isMini) {
        renameLock.lock();
        try {
            // fileId is added before any check, so it stays in pendingFiles even when the method
            // returns early.
            pendingFiles.add(fileId);
            File localFile = new File(path);
            if (!localFile.exists() || fileId == null) {
                return;
            }
            try {
                File destFile = MediaStorage.getUtmpFile(fileId);
                // A zero-length file counts as missing, so an empty leftover is overwritten.
                if (!destFile.exists() || destFile.length() <= 0) {
                    if (!destFile.getParentFile().exists()) {
                        destFile.getParentFile().mkdirs();
                    }
                    if ((isMini && fileType == 3) || fileType == 4) {
                        // renameTo moves the source, so when it succeeds localFile no longer
                        // exists at its old path.
                        localFile.renameTo(destFile);
                    } else if (fileType == 2 || fileType == 0) {
                        // Decoded through BitmapUtil with 1080 as its size argument; a null bitmap
                        // ends the method without writing or posting anything.
                        Bitmap thumbBitmap = BitmapUtil.decodeSampledFile(path, 1080);
                        if (thumbBitmap == null) {
                            return;
                        }
                        OutputStream fileOutputStream = new FileOutputStream(destFile, false);
                        // Written as JPEG at quality 90 over any previous bytes, since the stream
                        // was opened without append.
                        thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                        if (thumbBitmap != null && !thumbBitmap.isRecycled()) {
                            thumbBitmap.recycle();
                        }
                        fileOutputStream.close();
                        // Only mini sources are deleted after the JPEG is written; full-size
                        // sources stay where they are.
                        if (isMini) {
                            localFile.delete();
                        }
                    } else {
                        // Queued types return here, so this method posts no Caption event for
                        // them.
                        DownloadRequest downloadRequest = new DownloadRequest(fileId, localFile, destFile, fileType);
                        TransferQueue.queue.add(downloadRequest);
                        TransferQueue.requests.put(downloadRequest.key, downloadRequest);
                        return;
                    }
                    // Caption tells listeners that fileId is now staged in utmp, after either a
                    // move or a JPEG write.
                    EventBus.getDefault().post(new Caption(fileId));
                }
            } catch (Exception ex) {
                Main.logger.error(ex);
            }
        } finally {
            renameLock.unlock();
        }
    }

    /**
     * Decides whether to auto-download fileName of type fileTypeLocal and returns the resulting
     * code: 1 file present, 2 download requested, 4 hasStoredFile copy only, 5 that copy plus a
     * running download, 0 nothing. The first parameter is returned only when fileName is pending
     * in MessageRepository. ext is passed on to the storage checks and downloads.
     */
    static int resolveAutoDownload(Integer fileType, String fileName, String ext, int fileTypeLocal, boolean isProfile, DefaultHttpCallback defaultHttpCallback, DefaultHttpCallback friendCallback) throws IOException, StorageException, PermissionException {
        int settingPreference;
        NetworkInfo netInfo;
        File file;
        Integer state = null;
        Integer downloadState = null;
        long offset;
        if (MessageRepository.getInstance().pendingIds.contains(fileName)) {
            // A pending name is never downloaded here; when no value is passed in, the answer is 4
            // or 0 from hasStoredFile.
            return (fileType == null) ? (hasStoredFile(fileName) ? 4 : 0) : fileType;
        }

        HttpRequest existingRequest = RequestScheduler.find(fileName, fileTypeLocal);
        // An existing request gets defaultHttpCallback attached instead of a second request being
        // registered.
        if (existingRequest != null) {
            existingRequest.addListener(defaultHttpCallback);
            if (hasStoredFile(fileName)) {
                return 5;
            } else {
                return 2;
            }
        }
        if (MediaStorage.fileExists(fileName, ext, fileTypeLocal))
            return 1;
        // The stored copy is checked only when friendCallback is given; without it, state starts
        // at 0 even if a copy exists. A missing copy is fetched as a type 1 download (tag
        // fileName-thumbnail, a /thumbnail URL) saved with ext jpg, whatever the auto-download
        // setting says.
        if (friendCallback != null) {
            if (hasStoredFile(fileName)) {
                state = 4;
            } else {
                state = null;
                downloadIfMissing(fileName, "jpg", 1, isProfile, false, friendCallback);
            }
        }
        state = (state == null) ? 0 : state;

        // A partial file in dtmp is resumed; for example, 40000 bytes already there give offset
        // 40000.
        if (MediaStorage.dtmpExists(fileName)) {
            file = MediaStorage.getDtmpFileByKey(fileName);
            offset = file.length();
        } else {
            offset = 0;
        }
        // Connectivity is read afresh on each call, so a switch between Wi-Fi and mobile data
        // takes effect at the next check.
        connectivityManager = (ConnectivityManager) Main.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        netInfo = connectivityManager.getActiveNetworkInfo();
        // Each setting reads 0 always download, 1 only on Wi-Fi, 2 never. When unset, images
        // default to 0 and other types to 2, and the default is written back. Any other stored
        // value reports 2 without starting a download.
        switch (fileTypeLocal) {
            case 2: // If ImageFile
                settingPreference = PreferenceScope.SETTING.getInt("imageAutoDownload", -1);
                if (settingPreference == -1) {
                    PreferenceScope.SETTING.putInt("imageAutoDownload", 0);
                    settingPreference = 0;
                }
                switch (settingPreference) {
                    case 0:
                        startDownload(fileName, ext, 2, isProfile, offset, defaultHttpCallback, false, null);
                        downloadState = 2;
                        break;
                    case 1:
                        // netInfo is null when there is no active network, so setting 1 then
                        // downloads nothing.
                        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            startDownload(fileName, ext, 2, isProfile, offset, defaultHttpCallback, false, null);
                            downloadState = 2;
                        }
                        break;
                    case 2:
                        break;
                    default:
                        downloadState = 2;
                        break;
                }
                // Examples with friendCallback and a stored copy: image setting 0 returns 5, and
                // setting 1 on mobile data returns 4. With no stored copy, setting 1 on mobile
                // data returns 0.
                if (state == 4 && downloadState != null && downloadState == 2) {
                    return 5;
                }
                return (downloadState == null) ? state : downloadState;
            case 3:// If videoFile
                settingPreference = PreferenceScope.SETTING.getInt("videoAutoDownload", -1);
                if (settingPreference == -1) { // If NULL
                    PreferenceScope.SETTING.putInt("videoAutoDownload", 2);
                    settingPreference = 2;
                }
                switch (settingPreference) {
                    case 0:
                        startDownload(fileName, ext, 3, isProfile, offset, defaultHttpCallback, false, null);
                        downloadState = 2;
                        break;
                    case 1:
                        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            startDownload(fileName, ext, 3, isProfile, offset, defaultHttpCallback, false, null);
                            downloadState = 2;
                        }
                        break;
                    case 2:
                        break;
                    default:
                        downloadState = 2;
                        break;
                }
                if (state == 4 && downloadState != null && downloadState == 2) {
                    return 5;
                }
                return (downloadState == null) ? state : downloadState;
            case 4: // If AudioFile
                settingPreference = PreferenceScope.SETTING.getInt("audioAutoDownload", -1);
                if (settingPreference == -1) {
                    PreferenceScope.SETTING.putInt("audioAutoDownload", 2);
                    settingPreference = 2;
                }
                switch (settingPreference) {
                    case 0:
                        startDownload(fileName, ext, 4, isProfile, offset, defaultHttpCallback, false, null);
                        downloadState = 2;
                        break;
                    case 1:
                        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            startDownload(fileName, ext, 4, isProfile, offset, defaultHttpCallback, false, null);
                            downloadState = 2;
                        }
                        break;
                    case 2:
                        break;
                    default:
                        downloadState = 2;
                        break;
                }
                // Audio has no 4-to-5 step, so a stored copy with a started download reports 2.
                return (downloadState == null) ? state : downloadState;
            case 7: // If other file
                settingPreference = PreferenceScope.SETTING.getInt("fileAutoDownload", -1);
                if (settingPreference == -1) {
                    PreferenceScope.SETTING.putInt("fileAutoDownload", 2);
                    settingPreference = 2;
                }
                switch (settingPreference) {
                    case 0:
                        startDownload(fileName, ext, 7, isProfile, offset, defaultHttpCallback, false, null);
                        downloadState = 2;
                        break;
                    case 1:
                        if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            startDownload(fileName, ext, 7, isProfile, offset, defaultHttpCallback, false, null);
                            downloadState = 2;
                        }
                        break;
                    case 2:
                        break;
                    default:
                        downloadState = 2;
                        break;
                }
                if (state == 4 && downloadState != null && downloadState == 2) {
                    return 5;
                }
                return (downloadState == null) ? state : downloadState;
            // Types other than 2, 3, 4 and 7 never auto-download and return state, which is 0 or
            // 4.
            default:
                return state;
        }
    }

    /**
     * Registers a request for one image variant or sticker image under id 6. The tag built here is
     * the key DownloadResolveTask looks up and ThumbnailDownloadCallback removes, so the three
     * formats must stay identical. For example, id "k" with variant 3 gives "k-3", the mini form
     * "k-3.mini", and the sticker form "k-" plus the parent segment of activeUrl.
     */
    static void startImageVariantDownload(final String id, final int variant, boolean isMini, boolean isSticker, DefaultHttpCallback defaultCallback, boolean isUrgent, String activeUrl) {
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        if (isSticker) {
            httpRequestBuilder.tagValue = String.format(Locale.getDefault(), "%s-%s",
                    id, StickerManager.getInstance().parentSegment(activeUrl));
        } else {
            if (isMini) {
                httpRequestBuilder.tagValue = String.format(Locale.getDefault(), "%s-%d.mini", id, variant);
            } else {
                httpRequestBuilder.tagValue = String.format(Locale.getDefault(), "%s-%d", id, variant);
            }
        }
        httpRequestBuilder.urlValue = activeUrl;
        // fileTypeQueue(6) also returns 2, so isUrgent does not change this request's priority.
        httpRequestBuilder.priorityValue = isUrgent ? 2 : fileTypeQueue(6);
        httpRequestBuilder.requestTypeValue = fileTypePriority(6);
        // Variant downloads always start from byte 0; no partial file is resumed.
        httpRequestBuilder.offsetValue = 0L;
        httpRequestBuilder.idValue = 6;

        // ThumbnailDownloadCallback, which moves the file and deregisters the request, is added
        // before the caller's callback.
        HttpRequest newRequest = httpRequestBuilder.addListener(new ThumbnailDownloadCallback(isSticker, id, activeUrl, isMini, variant)).build();
        newRequest.addListener(defaultCallback);
        RequestScheduler.register(newRequest);
    }

    /**
     * Maps a file type to the value stored as requestTypeValue: 0 for types 2, 3, 4, 5, 7 and 8,
     * and 4 for types 0, 1 and 6; any other type throws IllegalArgumentException.
     */
    static int fileTypePriority(int fileType) {
        switch (fileType) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 7:
            case 8:
                return 0;
            case 0:
            case 1:
            case 6:
                return 4;
            default:
                throw new IllegalArgumentException("fileType is not valid");
        }
    }

    /**
     * Maps a file type to the value stored as priorityValue when the request is not urgent: type 3
     * gives 0, types 2, 4, 5 and 7 give 1, types 0 and 6 give 2, and type 1 gives 3. Type 8 is
     * absent here, so a non-urgent startDownload for it throws.
     */
    static int fileTypeQueue(int fileType) {
        switch (fileType) {
            case 0:
            case 6:
                return 2;
            case 1:
                return 3;
            case 3:
                return 0;
            case 2:
            case 4:
            case 5:
            case 7:
                return 1;
            default:
                throw new IllegalArgumentException("fileType is not valid");
        }
    }

    /**
     * True when MediaStorage reports a thumbnail for key; any exception from that check counts as
     * false.
     */
    static boolean hasStoredFile(final String key) {
        boolean hasStored = false;
        try {
            hasStored = MediaStorage.thumbExists(key);
        } catch (Exception e) {
            // treated as not stored
        }
        return hasStored;
    }

    /**
     * Returns 1 when the file is stored, either in its final place or staged in utmp. It returns 3
     * for a missing type 9 file, a registered request of type 1 or 2, or a key in pendingFiles. It
     * returns 4 when only hasStoredFile is true, and 0 otherwise or on any exception.
     */
    static int checkDownloadState(final String key, final String ext, final int fileType, final DefaultHttpCallback friendCallback) {
        int downloadState;
        try {
            boolean state;

            if (MediaStorage.fileExists(key, ext, fileType))
                return 1;
            else {
                if (fileType == 9) {
                    return 3;
                }
            }
            HttpRequest httpRequest = RequestScheduler.find(key, fileType);
            if (httpRequest != null && (httpRequest.type == 2 || httpRequest.type == 1)) {
                // friendCallback is attached at most once per request; requests of other types
                // fall through to the checks below.
                if (!(httpRequest.listeners.contains(friendCallback))) {
                    httpRequest.addListener(friendCallback);
                }
                return 3;
            }

            if (pendingFiles.contains(key)) {
                return 3;
            }
            if (MediaStorage.utmpExists(key)) {
                return 1;
            }
            state = hasStoredFile(key);
            if (state) {
                return 4;
            } else
                return 0;


        } catch (Exception e) {

            downloadState = 0;
        }
        return downloadState;
    }


    /**
     * Registers a download of fileName, building the URL when activeUrl is null. After
     * STORAGE_URL, type 1 uses profile/v1/<name>/thumbnail or attachment/v1/<name>/thumbnail, and
     * other types use profile/v1/<name> or attachment/v2/<name>.
     */
    private static void startDownload(final String fileName, final String ext, final int fileType, boolean isProfile, long offset, DefaultHttpCallback defaultHttpCallback, boolean isUrgent, String activeUrl) throws PermissionException, StorageException, IOException {
        if (activeUrl == null) {
            if (fileType == 1) {
                if (isProfile) {
                    activeUrl = String.format(Locale.getDefault(), "%s%s%s%s", ServiceGenerator.STORAGE_URL, "profile/v1/", fileName, "/thumbnail");
                } else {
                    activeUrl = String.format(Locale.getDefault(), "%s%s%s%s", ServiceGenerator.STORAGE_URL, "attachment/v1/", fileName, "/thumbnail");
                }
            } else if (isProfile) {
                activeUrl = String.format(Locale.getDefault(), "%s%s%s", ServiceGenerator.STORAGE_URL, "profile/v1/", fileName);
            } else {
                activeUrl = String.format(Locale.getDefault(), "%s%s%s", ServiceGenerator.STORAGE_URL, "attachment/v2/", fileName);
            }
        }
        HttpRequestBuilder httpRequestBuilder = new HttpRequestBuilder();
        // Type 1 is tagged fileName-thumbnail, so a thumbnail and the full file of the same name
        // are separate requests.
        if (fileType == 1) {
            httpRequestBuilder.tagValue = fileName + "-thumbnail";
        } else {
            httpRequestBuilder.tagValue = fileName;
        }
        httpRequestBuilder.urlValue = activeUrl;
        // Urgent requests always get priority 2; otherwise fileTypeQueue decides, so type 3 gets 0
        // and type 1 gets 3, for example.
        httpRequestBuilder.priorityValue = isUrgent ? 2 : fileTypeQueue(fileType);
        httpRequestBuilder.requestTypeValue = fileTypePriority(fileType);
        httpRequestBuilder.offsetValue = offset;
        httpRequestBuilder.idValue = fileType;

        HttpRequest newRequest = httpRequestBuilder.addListener(new DefaultHttpCallback() {
            @Override
            public void onDownloaded() throws IOException, PermissionException {
                try {
                    File downloadFile;
                    File dtmpFile;
                    if (fileType == 1) {
                        downloadFile = new File(MediaStorage.getDtmpPath(), fileName + "-thumbnail");
                    } else {
                        downloadFile = new File(MediaStorage.getDtmpPath(), fileName);
                    }
                    // The dtmp file named by the tag is renamed to <type dir>/<fileName>.<ext>;
                    // "f9" with ext "mp4" becomes f9.mp4, and an empty ext adds no dot.
                    File destDir = new File(MediaStorage.getDirectoryPath(fileType));
                    dtmpFile = (new File(destDir, fileName + (TextUtils.isEmpty(ext) ? "" : "." + ext)));
                    if (isWithinDirectory(destDir, dtmpFile)) {
                        downloadFile.renameTo(dtmpFile);
                    }
                    if (PermissionUtils.isPermissionGranted(5)) {
                        // && binds before ||, so auto-save applies to type 2 when autoSaveImage is
                        // on or to type 3 when autoSaveVideo is on, and only while PermissionUtils
                        // reports permission 5 granted.
                        if (fileType == 2 &&
                                PreferenceScope.SETTING.getBoolean("autoSaveImage", false) ||
                                fileType == 3 &&
                                        PreferenceScope.SETTING.getBoolean("autoSaveVideo", false)) {

                            MediaStorage.moveFileAsync(fileName, fileType, ext, ext, null);

                        }
                    }
                    // Removal uses the same tag as registration, so later lookups for this file
                    // miss it and a new download may be registered.
                    if (fileType == 1) {
                        RequestScheduler.removeRequest(fileName + "-thumbnail", fileType);
                    } else {
                        RequestScheduler.removeRequest(fileName, fileType);
                    }
                } catch (StorageException e) {
                    Main.logger.error(e);
                }
            }

            @Override
            public void handleError(Throwable error) {
                if (fileType == 1) {
                    RequestScheduler.removeRequest(fileName + "-thumbnail", fileType);
                } else {
                    RequestScheduler.removeRequest(fileName, fileType);
                }
                error.printStackTrace();
            }
        }).build();
        newRequest.addListener(defaultHttpCallback);
        RequestScheduler.register(newRequest);
    }

    /**
     * Queries the Foursquare venue search near latLng, adding query when hasQuery is set, and
     * delivers the parsed list through Main.mainHandler. A failed call, a null response or an
     * unreadable body leaves callback uncalled.
     */
    public static void searchVenues(LatLng latLng, boolean hasQuery, String query, final Callback2<ArrayList<LocationItem>> callback) {
        HttpAPIService service = ServiceGenerator.createDefaultService(HttpAPIService.class, ServiceGenerator.STORAGE_URL);
        Call<ResponseBody> call;
        if (hasQuery) {
            // Uri.encode escapes the user's query, so spaces or & in it do not break the parameter
            // list.
            call = service.makeCall(Constants.getFoursquareUrl() + "v2/venues/search?client_id=" + Constants.FOURSQUARE_CLIENT_ID
                    + "&client_secret=" + Constants.FOURSQUARE_CLIENT_SECRET + "&v=20130815&ll=" + String.valueOf(latLng.latitude)
                    + "," + String.valueOf(latLng.longitude) + "&query=" + Uri.encode(query));
        } else {
            call = service.makeCall(Constants.getFoursquareUrl() + "v2/venues/search?client_id=" + Constants.FOURSQUARE_CLIENT_ID
                    + "&client_secret=" + Constants.FOURSQUARE_CLIENT_SECRET + "&v=20130815&ll=" + String.valueOf(latLng.latitude)
                    + "," + String.valueOf(latLng.longitude));
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response == null) {
                    return;
                }
                try {
                    // Retrofit's body() is null for unsuccessful responses, so those end in the
                    // catch below.
                    final ArrayList<LocationItem> venues = parseVenues(response.body().string());
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(venues);
                        }
                    });
                } catch (Exception e) {
                    Main.logger.error(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Builds LocationItems from response.venues. A venue is kept only when it has a name and
     * location.address; lat, lng, city, country and the first category's fields are optional. An
     * error inside one venue skips that venue, while an error in the outer structure returns what
     * was collected so far, possibly an empty list.
     */
    private static ArrayList<LocationItem> parseVenues(String jsonString) {
        ArrayList<LocationItem> locations = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            if (jsonObject.has("response")) {
                if (jsonObject.getJSONObject("response").has("venues")) {
                    JSONArray venues = jsonObject.getJSONObject("response").getJSONArray("venues");
                    int length = venues.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject venue = venues.getJSONObject(i);
                        LocationItem location = new LocationItem();
                        try {
                            if (venue.has("name")) {
                                location.name = venue.getString("name");
                                if (venue.has("location") && venue.getJSONObject("location").has("address")) {
                                    location.address = venue.getJSONObject("location").getString("address");
                                    if (venue.getJSONObject("location").has("lat")) {
                                        location.latitude = venue.getJSONObject("location").getDouble("lat");
                                    }
                                    if (venue.getJSONObject("location").has("lng")) {
                                        location.longitude = venue.getJSONObject("location").getDouble("lng");
                                    }
                                    if (venue.getJSONObject("location").has("city")) {
                                        String city = venue.getJSONObject("location").getString("city");
                                        if (city != null) {
                                            // Parentheses are stripped, so "Foo (Bar)" becomes
                                            // "Foo Bar".
                                            location.city = city.replaceAll("\\(", "").replaceAll("\\)", "");
                                        }
                                    }
                                    if (venue.getJSONObject("location").has("country")) {
                                        location.country = venue.getJSONObject("location").getString("country");
                                    }
                                    if (venue.has("categories") && venue.getJSONArray("categories").length() > 0) {
                                        if (venue.getJSONArray("categories").getJSONObject(0).has("name")) {
                                            location.categoryName = venue.getJSONArray("categories").getJSONObject(0).getString("name");
                                        }
                                        if (venue.getJSONArray("categories").getJSONObject(0).has("id")) {
                                            location.categoryId = venue.getJSONArray("categories").getJSONObject(0).getString("id");
                                        }
                                        if (venue.getJSONArray("categories").getJSONObject(0).has("icon")) {
                                            JSONObject iconObj = venue.getJSONArray("categories").getJSONObject(0).getJSONObject("icon");
                                            // The icon URL is prefix, then 64, then suffix; prefix
                                            // "p_" and suffix ".png" give "p_64.png".
                                            location.iconUrl = String.format(Locale.US, "%s64%s", iconObj.getString("prefix"), iconObj.getString("suffix"));
                                        }
                                    }
                                    locations.add(location);
                                }
                            }
                        } catch (Exception e) {
                            Main.logger.error(e);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Main.logger.error(e);
        }
        return locations;
    }

    /**
     * Hands a variant or sticker download to DownloadResolveTask: fileName becomes its id,
     * callbackId its fileKey and ext its baseUrl.
     */
    public static void queueDownload(final String fileName, final String ext, final String callbackId, final int fileType, final boolean isMini,
                                     final boolean isProfile, final DefaultHttpCallback defaultHttpCallback, final DefaultHttpCallback friendCallback,
                                     final Callback2<Integer> callback) {
        BackgroundTaskExecutor.backgroundPool.submit(new DownloadResolveTask(isProfile, fileName, callbackId, defaultHttpCallback, callback, fileType,
                isMini, friendCallback, ext));
    }

    public static void resolveDownload(String key, String ext, Boolean isCheckNetwork, final int fileType, final DefaultHttpCallback downloadCallback,
                                       final DefaultHttpCallback checkCallback, final DefaultHttpCallback friendCallback,
                                       final Callback2<Integer> callback) {
        // Hands the check to CheckDownloadTask with priority 2: key becomes its id and ext its
        // fileKey.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new CheckDownloadTask(isCheckNetwork, key, ext, fileType, checkCallback, callback, downloadCallback, friendCallback));
    }

    /**
     * Fetches fileName in the background unless it is already stored, in which case callback gets
     * retry(), or already requested, in which case callback is attached. Holding fileLock across
     * the check and the registration keeps this in step with DownloadResolveTask and
     * downloadProfile.
     */
    public static void downloadIfMissing(final String fileName, final String ext, final int fileType, final boolean isProfile, final boolean isUrgent, final DefaultHttpCallback callback) throws IOException, StorageException, PermissionException {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                fileLock.lock();
                try {
                    if (MediaStorage.fileExists(fileName, ext, fileType)) {
                        callback.retry();
                        return null;
                    }
                    HttpRequest httpRequest;
                    if (fileType == 1) {
                        httpRequest = RequestScheduler.find(fileName + "-thumbnail", fileType);
                    } else {
                        httpRequest = RequestScheduler.find(fileName, fileType);
                    }
                    if (httpRequest != null) {
                        httpRequest.addListener(callback);
                        return null;
                    }
                    long offset;
                    // A dtmp file for fileName makes the download resume at that file's length.
                    if (MediaStorage.dtmpExists(fileName)) {
                        offset = MediaStorage.getDtmpFileByKey(fileName).length();
                    } else {
                        offset = 0L;
                    }

                    startDownload(fileName, ext, fileType, isProfile, offset, callback, isUrgent, null);
                    // Label is posted for full files only, not for thumbnails.
                    if (fileType != 1) {
                        EventBus.getDefault().post(new Label(fileName));
                    }
                } finally {
                    fileLock.unlock();
                }
                return null;
            }
        });

    }

    /**
     * StickerListRequest sends the request once its onResult receives the token string; the 403
     * handler in StickerListCallback calls back here with retryStatus true.
     */
    public static void fetchStickerList(String packID, boolean retryStatus, Callback2<JSONObject> callback) {
        StickerAPIService service = ServiceGenerator.createDefaultService(StickerAPIService.class, ServiceGenerator.STORAGE_URL);
        NetworkManager.getInstance().requestSessState(retryStatus, new StickerListRequest(service, packID, callback));
    }

    /**
     * Same flow as fetchStickerList, but for pack info and handled by StickerPackInfoRequest.
     */
    public static void fetchStickerPack(String packID, boolean retryStatus, Callback2<JSONObject> callback) {
        StickerAPIService service = ServiceGenerator.createDefaultService(StickerAPIService.class, ServiceGenerator.STORAGE_URL);
        NetworkManager.getInstance().requestSessState(retryStatus, new StickerPackInfoRequest(service, packID, callback));
    }


    /**
     * Fetches the type 2 file key with no extension, using tag as the full URL and resuming from
     * any dtmp partial file. An existing file gets retry() and an existing request gets callback
     * attached.
     */
    public static void downloadProfile(final String tag, final String key, final DefaultHttpCallback callback) throws IOException, StorageException, PermissionException {
        long stickerProfileLength = 0L;
        fileLock.lock();
        try {
            if (MediaStorage.fileExists(key, null, 2)) {
                callback.retry();
                return;
            }
            HttpRequest httpRequest = RequestScheduler.find(key, 2);
            if (httpRequest != null) {
                httpRequest.addListener(callback);
                return;
            }


            if (MediaStorage.dtmpExists(key)) {
                stickerProfileLength = MediaStorage.getDtmpFileByKey(key).length();
            }
            startDownload(key, null, 2, false, stickerProfileLength, callback, false, tag);
        } finally {
            fileLock.unlock();
        }

    }

    /**
     * Cancels both the plain key and its -secure name in TransferQueue and RequestScheduler on a
     * background thread; a null key returns at once without submitting anything.
     */
    public static void cancelDownload(final String key, final int fileType) throws FileNotFoundException,
            StorageException, PermissionException {
        if (key == null)
            return;
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                // The -secure name is the one downloadSecureFile's failure handler removes from
                // TransferQueue when encryption ran.
                TransferQueue.cancel(key);
                RequestScheduler.cancel(key, fileType);
                TransferQueue.cancel(key + "-secure");
                RequestScheduler.cancel(key + "-secure", fileType);
                return null;
            }
        });
    }

    /**
     * Cancels the -secure request, deletes key-secure as a type 8 file when a dtmp file for key
     * exists, then cancels the plain request. A null key is checked inside the task.
     */
    public static void cancelAndCleanup(final String key, final int fileType) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable() {
            @Override
            public Object call() throws Exception {
                if (key == null) {
                    return null;
                }
                RequestScheduler.cancel(key + "-secure", fileType);
                if (MediaStorage.dtmpExists(key)) {
                    MediaStorage.deleteFile(key + "-secure", null, 8);
                }
                RequestScheduler.cancel(key, fileType);
                return null;
            }
        });
    }

    /**
     * Detaches callback from the request for key, if such a request exists and still has
     * listeners.
     */
    public static void removeListener(String key, int fileType, DefaultHttpCallback callback) {
        HttpRequest httpRequest = RequestScheduler.find(key, fileType);
        if (httpRequest != null && httpRequest.listeners.size() != 0) {
            httpRequest.listeners.remove(callback);
        }
    }

    /**
     * Attaches callback only to a request that already has listeners, and never twice.
     */
    public static void attachListener(String key, int fileType, DefaultHttpCallback callback) {
        HttpRequest httpRequest = RequestScheduler.find(key, fileType);
        if (httpRequest != null && httpRequest.listeners.size() != 0) {
            if (httpRequest.listeners.contains(callback)) {
                return;
            }
            httpRequest.addListener(callback);
        }
    }

    /**
     * Reports the status of tag through callback on a task submitted to the group for messageId. A
     * pending tag gives 4 or 0; otherwise it reports 1 file stored, 5 stored copy with a request,
     * 4 stored copy alone, 2 request alone, or 0 nothing.
     */
    public static void checkFileStatus(final String messageId, final String tag, final String extraTag, final int fileType, final Callback2<Integer> callback) {
        BackgroundTaskExecutor.serialPool.submitToGroup(messageId, new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                if (MessageRepository.getInstance().pendingIds.contains(tag)) {
                    callback.onResult(hasStoredFile(tag) ? 4 : 0);
                    return null;
                }

                // httpRequest decides between 5 and 4 when a stored copy exists, and between 2 and
                // 0 when none does.
                HttpRequest httpRequest = RequestScheduler.find(tag, fileType);

                if (MediaStorage.fileExists(tag, extraTag, fileType)) {
                    callback.onResult(1);
                    return null;
                } else if (hasStoredFile(tag)) {
                    if (httpRequest == null) {
                        callback.onResult(4);
                        return null;
                    }
                    callback.onResult(5);
                    return null;
                } else if (httpRequest != null) {
                    callback.onResult(2);
                    return null;
                } else {
                    callback.onResult(0);
                    return null;
                }

            }
        });
    }
}
