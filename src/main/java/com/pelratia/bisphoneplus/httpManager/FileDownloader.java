/*
 * Fetches one media file per download call through Retrofit and streams the body into the tag's
 * dtmp file on the background pool. Before the call it blocks until a session value arrives, and
 * that value becomes the download URL. Files that have a key from KeyExchangeManager are decrypted
 * as they are written; other files can resume with a Range request that starts at the request's
 * offset. Listeners get onStart before the call, then onDownloaded or onFailure. The CountingLatch
 * passed in is released once each attempt finishes, and the call field keeps the call in flight so
 * another thread can cancel it.
 */
package com.pelratia.bisphoneplus.httpManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.callback.HttpCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.FileDownloadService;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.util.CryptoUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import javax.crypto.spec.IvParameterSpec;

import okhttp3.ResponseBody;

import org.apache.commons.io.IOUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one download per call. Each outcome path ends by calling release on the CountingLatch given
 * to the constructor, except a first 403, which hands off to a repeated download call.
 */
public class FileDownloader {

    /**
     * Built on the first download and reused after that. The class-level lock with its second null
     * check stops two first calls from each building a service for this instance.
     */
    private volatile FileDownloadService downloadService;
    private String downloadUrl;
    private CountingLatch listener;
    /**
     * Passed to ServiceGenerator both when the service is built and when each tag's task listeners
     * are set.
     */
    private int requestType;
    /**
     * Package-visible so QueueWorker.cancelCurrent can cancel the request in flight. Each download
     * call replaces it.
     */
    Call<ResponseBody> call;

    public FileDownloader(CountingLatch listener, int requestType) {
        this.listener = listener;
        this.requestType = requestType;
    }

    /**
     * Blocks the calling thread until the session state arrives. A 403 response to a call without
     * refreshToken calls this method again with refreshToken true.
     */
    public final void download(final HttpRequest request, boolean refreshToken) {
        final String tag = request.tag;

        if (downloadService == null) {
            synchronized (FileDownloader.class) {
                if (downloadService == null) {
                    downloadService = ServiceGenerator.createDownloadService(FileDownloadService.class, requestType);
                }
            }
        }

        ServiceGenerator.setTaskListeners(tag, requestType);

        // A one-count latch turns the session callback into a blocking wait, and the result
        // becomes downloadUrl. On interrupt the stack trace is printed and the method carries on
        // with whatever downloadUrl held before.
        final CountDownLatch latch = new CountDownLatch(1);
        NetworkManager.getInstance().requestSessState(refreshToken, new Callback2<String>() {
            @Override
            public void onResult(String result) {
                downloadUrl = result;
                latch.countDown();
            }
        });
        try {
            latch.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Every outcome path below shares this runnable, so each one releases the latch the same
        // way.
        final Runnable releaseListener = new Runnable() {
            @Override
            public void run() {
                listener.release();
            }
        };

        // Listeners hear onStart before the call is even built, so any later onFailure comes after
        // an onStart.
        for (HttpCallback callback : request.listeners) {
            callback.onStart();
        }

        // Only plain files resume. A keyed body must begin with the 18-byte IV block that
        // writeBodyToFile reads, so a keyed request is fetched whole even when offset is above
        // zero. For example, offset 1024 with no key sends the header "bytes=1024-".
        String keyForMedia = KeyExchangeManager.getInstance().get(request.tag);
        if (request.offset > 0 && keyForMedia == null) {
            String range = "bytes=" + String.valueOf(request.offset) + "-";
            call = downloadService.downloadFileWithDynamicUrlSyncWithRange(range, downloadUrl, request.name);
        } else {
            call = downloadService.downloadFileWithDynamicUrlSync(downloadUrl, request.name);
        }

        // Response handling moves to the background pool at priority 3. The deletion, the file
        // writing and any repeated download call all run there rather than in the Retrofit
        // callback.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                BackgroundTaskExecutor.backgroundPool.submitWithPriority(3,
                        new Callable<Object>() {
                            @Override
                            public Object call() throws Exception {
                                try {
                                    int code = response.code();
                                    if (code == 200) {
                                        try {
                                            // A full 200 body replaces whatever was stored for the
                                            // tag, so earlier data is deleted first. A failure
                                            // here is only logged, and the write still goes ahead.
                                            MediaStorage.deleteFile(request.tag, null, 8);
                                        } catch (Exception e) {
                                            Main.logger.error(e);
                                        }

                                        // Append flag false truncates the dtmp file. A 200
                                        // therefore always writes from byte zero, even when a
                                        // range was asked for.
                                        writeBodyToFile(response.body(), request.tag, request.listeners, false, releaseListener);


                                    } else if (code == 206) {
                                        // A 206 answers the Range request, so its bytes are
                                        // appended after those already on disk.
                                        writeBodyToFile(response.body(), request.tag, request.listeners, true, releaseListener);
                                    } else if (code == 400) {
                                        // 400 and 500 only log and release; listeners hear neither
                                        // onFailure nor onDownloaded from these branches.
                                        Main.logger.debug(response.headers().get("X-Error"));
                                        releaseListener.run();
                                    } else if (code == 500) {
                                        Main.logger.debug("Internal Server Error");
                                        releaseListener.run();
                                    } else if (code == 403) {
                                        // retry with a refreshed token
                                        String errorType = response.headers().get("X-Error");
                                        Main.logger.debug(errorType);
                                        // A 403 after a refreshed token releases; otherwise the
                                        // repeated download call releases when it finishes.
                                        if (refreshToken) {
                                            releaseListener.run();
                                        } else {
                                            // The repeated call runs on this pool thread and
                                            // blocks it again for a refreshed session value. It
                                            // also takes over the release: a second 403 releases,
                                            // because refreshToken is then true.
                                            download(request, true);
                                        }
                                    } else if (code == 404) {
                                        // For 404 the latch is released before listeners hear
                                        // onFailure, the reverse of the order in the branch below.
                                        releaseListener.run();
                                        for (HttpCallback callback : request.listeners) {
                                            callback.onFailure(new Throwable(response.errorBody().toString()));
                                        }
                                    } else {
                                        // Any other code, such as 401 or 503, notifies listeners
                                        // first and then releases.
                                        for (HttpCallback callback : request.listeners) {
                                            callback.onFailure(new Throwable(response.errorBody().toString()));
                                        }
                                        releaseListener.run();

                                    }

                                } catch (Exception e) {
                                    // Anything thrown while the response is handled is logged and
                                    // releases the latch, so the queue is not held.
                                    Main.logger.error(e);
                                    releaseListener.run();
                                }
                                return null;
                            }
                        });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures, including a cancel from QueueWorker.cancelCurrent, reach
                // every listener as onFailure before the release.
                for (HttpCallback callback : request.listeners) {
                    callback.onFailure(t);
                }
                releaseListener.run();
            }
        });
    }

    /**
     * Writes the body to the tag's dtmp file. Offset true appends, false truncates.
     * releaseListener always runs once the inner try is entered. onFileSaved fires only if the
     * copy loop ended without an IOException; when reading the body fails, each listener gets
     * onFailure instead and false is returned.
     */
    private static boolean writeBodyToFile(ResponseBody body, String tag, List<HttpCallback> callbacks, boolean offset, Runnable releaseListener) {
        try {
            // Only this call sits outside the inner try. If it throws, the outer catch logs and
            // releases instead of the inner finally.
            File dtmpFile = MediaStorage.getDtmpFile(tag);

            try {
                byte[] fileReader = new byte[4096];

                // Creates the parent folder on a first download. The mkdirs result is not checked,
                // so a failure shows up when the stream is opened.
                if (!dtmpFile.getParentFile().exists()) {
                    dtmpFile.getParentFile().mkdirs();
                }

                // The file is opened before the key is read. With append false it is already
                // truncated, even if decryption setup then fails.
                OutputStream outputStream = new FileOutputStream(dtmpFile, offset);
                InputStream inputStream = body.byteStream();

                String keyForMedia = KeyExchangeManager.getInstance().get(tag);
                try {
                    if (keyForMedia != null) {
                        // the first 18 bytes of an encrypted body carry the IV at offset 2
                        byte[] iv_Plus_two_first_enc_Array = IOUtils.readFully(inputStream, 18);
                        byte[] ivArray = new byte[16];
                        System.arraycopy(iv_Plus_two_first_enc_Array, 2, ivArray, 0, 16);
                        IvParameterSpec ivParam = new IvParameterSpec(ivArray);

                        // The wrapped stream continues after the 18 bytes already consumed. The
                        // two leading bytes never reach the file, and body byte 18 is the first to
                        // be decrypted.
                        inputStream = CryptoUtil.wrapDecryptingStream(inputStream, keyForMedia, ivParam);
                    }
                } catch (Exception e) {
                    // On setup failure the streams are closed and listeners told here. The rethrow
                    // then reaches the generic catch below, which logs and returns false, and the
                    // finally releases.
                    IOUtils.closeQuietly(outputStream);
                    body.close();
                    for (HttpCallback callback : callbacks) {
                        callback.onFailure(e);
                    }
                    throw e;
                }

                boolean saved = true;
                try {
                    while (true) {
                        // Copies at most 4096 bytes per write until read returns -1. For example,
                        // full reads of a 10000-byte body write 4096, 4096 and then 1808 bytes.
                        int read = inputStream.read(fileReader, 0, fileReader.length);

                        if (-1 == read) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write failure marks the save as failed and notifies listeners, but
                    // the method still returns normally with false.
                    saved = false;
                    for (HttpCallback callback : callbacks) {
                        callback.onFailure(e);
                    }
                } finally {
                    // Both streams and the body are closed on every exit from the copy loop. An
                    // IOException from these closes goes to the catch below and returns false,
                    // even if the copy finished.
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    body.close();
                }

                if (saved) {
                    // Iterates a growing copy. Listeners added to the CopyOnWriteArrayList while
                    // onDownloaded runs are appended to ran and reached later in this same loop,
                    // and contains keeps each one to a single call. With A registered and B added
                    // while A runs, A and then B each get onDownloaded once.
                    List<HttpCallback> ran = new ArrayList<>(callbacks);
                    for (int i = 0; i < ran.size(); i++) {
                        HttpCallback callback = ran.get(i);
                        // A listener that is not a DefaultHttpCallback throws ClassCastException
                        // here, which is caught and logged so the rest still run.
                        try {
                            ((DefaultHttpCallback) callback).onDownloaded();
                        } catch (Exception e) {
                            Main.logger.error(e);
                        }
                        // A listener that joined the request while these ran is run as well.
                        for (HttpCallback joined : callbacks) {
                            if (!ran.contains(joined)) ran.add(joined);
                        }
                    }
                }

                return saved;
            } catch (SocketTimeoutException e) {
                // A timeout returns false without logging, while the other failures below are
                // logged.
                return false;
            } catch (IOException e) {
                Main.logger.error(e);
                return false;
            } catch (Exception e) {
                Main.logger.error(e);
                return false;
            } finally {
                // Runs on every exit from the inner try, returns included, so the latch is
                // released once for each call that got this far.
                releaseListener.run();
            }
        } catch (Exception e) {
            Main.logger.error(e);
            releaseListener.run();
            return false;
        }
    }
}
