/*
 * Uploads one cached media file as a multipart PUT and reports the outcome to the request's
 * listeners. upload gets a session token from NetworkManager and blocks until it arrives. It then
 * builds the file, hash and uploader parts, updates the chat sending status, and runs the call
 * synchronously on the calling thread. The service and the current call are static, so all
 * instances share them. The CountingLatch given to the constructor is released when an attempt
 * ends in success, failure or an early exit.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.concurrent.NamedString;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.httpManager.callback.HttpCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.FileUploadService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.AppUtils;

import core.comn.type.SendingStatus;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class FileUploadTask {

    /**
     * Created once, using the first request's timeout and id, then reused for every later upload;
     * volatile lets the double-checked creation below publish a fully built service.
     */
    private static volatile FileUploadService uploadService;
    /**
     * Holds the most recently started call from any instance, and that is the only call
     * cancelUpload can reach.
     */
    private static Call<ResponseBody> uploadCall;
    /**
     * Set by the session-state callback on each attempt and sent as the X-Authz header.
     */
    private String authToken = null;
    private CountingLatch uploadItem;

    public FileUploadTask(CountingLatch countingLatch) {
        uploadItem = countingLatch;
    }

    /**
     * Starts with retried false, so a single 403 may be repeated.
     */
    final void upload(HttpRequest request) {
        upload(request, false);
    }

    /**
     * retried is true for the one repeat that a 403 starts.
     */
    private void upload(HttpRequest request, boolean retried) {
        final int requestType = request.id;
        // Runs on every attempt, before the service check, even though the service is only created
        // once.
        ServiceGenerator.setUploadKey(request.tag);

        if (uploadService == null) {
            synchronized (FileUploadTask.class) {
                if (uploadService == null)
                    uploadService = ServiceGenerator.createUploadService(request.timeout, requestType, FileUploadService.class);
            }
        }

        // The latch turns the asynchronous token request into a synchronous one: the code below
        // runs only after onResult has stored the token.
        final CountDownLatch latch = new CountDownLatch(1);
        NetworkManager.getInstance().requestSessState(true, new Callback2() {
            @Override
            public void onResult(Object item) {
                authToken = ((String) item);
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        final String mediaType;
        final File defaultFile;

        try {
            // A StorageException here releases uploadItem and ends the upload without notifying
            // any listener.
            defaultFile = new File(MediaStorage.getDirectoryPath(9), request.name != null ? request.name : request.tag);
        } catch (StorageException e) {
            uploadItem.release();
            return;
        }

        // The hash is of an explicit fileName only if that file exists, else of defaultFile: the
        // storage-directory file named by request.name, or by request.tag when name is null. The
        // body is always defaultFile, the cached copy (the "-secure" ciphertext in a secret chat).
        final File file = request.fileName == null ? defaultFile : new File(request.fileName).exists() ? new File(request.fileName) : defaultFile;

        EventBus.getDefault().post(new NamedString(request.tag));

        // Only request id 4 is sent with the audio type; every other id is sent as generic bytes.
        if (requestType == 4) mediaType = "audio/x-hx-aac-adts";
        else mediaType = "application/octet-stream";

        // Streams defaultFile from disk instead of loading it into memory. Its length is used as
        // the Content-Length, and the source is closed even when the write fails.
        RequestBody requestBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse(mediaType);
            }

            @Override
            public long contentLength() throws IOException {
                return defaultFile.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                Source source = null;
                try {
                    source = Okio.source(defaultFile);
                    sink.writeAll(source);
                } finally {
                    Util.closeQuietly(source);
                }
                sink.flush();
            }
        };

        final RequestBody uploader = RequestBody.create(
                MediaType.parse("multipart/form-data"), String.valueOf(UserAccount.getInstance().myContact.userId));
        RequestBody hash;
        try {
            // Any exception from here through the hash is logged, releases uploadItem and is
            // passed to every listener's onFailure, and no request is sent.
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            hash = RequestBody.create(
                    MediaType.parse("multipart/form-data"), AppUtils.md5File(file));
        } catch (Exception e) {
            Main.logger.error(e);
            uploadItem.release();
            for (HttpCallback c : request.listeners)
                c.onFailure(e);
            return;
        }

        MultipartBody.Part driver = MultipartBody.Part.createFormData("file", request.tag, requestBody);

        // A zero request.timeout skips the status update. Any other value goes to ChatManager with
        // the status for the request id: 2 gives photo, 3 gives video, and every other id,
        // including 4, gives file.
        if (request.timeout != 0) {
            SendingStatus status;
            switch (requestType) {
                case 2:
                    status = SendingStatus.PHOTO_SENDING;
                    break;
                case 3:
                    status = SendingStatus.VIDEO_SENDING;
                    break;
                case 4:
                    status = SendingStatus.FILE_SENDING;
                    break;
                case 7:
                default:
                    status = SendingStatus.FILE_SENDING;
                    break;
            }

            ChatManager.getInstance().updateSendingStatus(request.timeout, status);
            BoardManager.getInstance().notifySendingStatus(status);
        }
        // request.type 1 selects the profile path and 2 the attachment path; any other value
        // leaves the segment empty.
        String type = "";
        switch (request.type) {
            case 1:
                type = "profile";
                break;
            case 2:
                type = "attachment";
                break;
        }

        // Ids 0 and 3 send thumb=no and ids 2 and 7 send thumb=glb, from the lowercased enum name.
        // For any other id, mode stays null and Retrofit omits the thumb query.
        RequestMode mode = (request.id == 0 || request.id == 3) ? RequestMode.NO : null;
        mode = mode == null ? (request.id == 2 || request.id == 7) ? RequestMode.GLB : null : mode;

        uploadCall = uploadService.uploadFile(type, (mode == null ? null : mode.name().toLowerCase()), authToken, uploader, hash, driver);
        try {
            // Blocks this thread until the call completes; a cancel from cancelUpload makes
            // execute throw, and the catch below reports that as a failure.
            Response<ResponseBody> response = uploadCall.execute();
            switch (response.code()) {
                case 200:
                    if (response.body() != null) {
                        JSONObject json = new JSONObject(response.body().string());
                        MessageRepository.getInstance().stringCache.put(MessageRepository.getIdentity(json), request.tag);
                        for (HttpCallback c : request.listeners) {
                            // Each listener is guarded on its own, so a throwing onSuccess is
                            // logged and the remaining listeners still run.
                            try {
                                c.onSuccess(json);
                            } catch (Exception e) {
                                Main.logger.error(e);
                            }
                        }
                    } else {
                        throw new RuntimeException("json Response is incorrect");
                    }
                    break;

                case 400:
                case 500:
                    for (HttpCallback c : request.listeners) {
                        c.onFailure(new Throwable("Upload Server Error " + response.code()));
                    }
                    break;

                // A first 403 restarts the whole upload, which asks for the session token again;
                // a 403 to that repeat fails like a 400. Any status other than 200, 400, 403 or
                // 500 notifies no listener.
                case 403:
                    Main.logger.debug(response.headers().get("X-Error"));
                    if (!retried) {
                        // The return skips the final release, because the repeated call releases
                        // uploadItem itself.
                        upload(request, true);
                        return;
                    }
                    for (HttpCallback c : request.listeners) {
                        c.onFailure(new Throwable("Upload Server Error " + response.code()));
                    }
                    break;
            }
        } catch (Throwable t) {
            Main.logger.error(t);
            uploadItem.release();
            for (HttpCallback c : request.listeners)
                c.onFailure(t);
            return;
        }

        uploadItem.release();
    }

    /**
     * Does nothing until some upload has started.
     */
    public static void cancelUpload() {
        if (uploadCall != null) uploadCall.cancel();
    }
}
