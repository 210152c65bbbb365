/*
 * Renders a generic file message whose one button starts, cancels or retries a transfer. bind
 * shows the file's mimeType in the extension view and logs a NonFatal listing the other body parts
 * when fileMsg is missing. updateState ignores states older than the held one and, on the main
 * thread, sets icons and visibility for values 0 to 3, attaching the download or upload progress
 * listener on entering 2 or 3. onClick routes button taps by the held state, and defers to the
 * parent while any message is selected.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.TimestampedValue;

public final class FileMessageHolder extends FileMessageRow {

    public FileMessageHolder(View itemView) {
        super(itemView);
        storageType = 7;
    }

    @Override
    public void bind(final Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        // A missing fileMsg does not stop the bind; the other body parts go into the log to
        // identify the message, and the extension text keeps whatever it had.
        if (msgBody.fileMsg == null) {
            Main.logger.error(new NonFatal("body.fileMsg is null and this is not true here is some data video:" + msgBody.videoMsg
                    + " audio:" + msgBody.audioMsg + " photo:" + msgBody.photoMsg + " text:" + msgBody.txtMsg + " map:" + msgBody.mapMsg
                    + " action:" + msgBody.actionMsg + " stickerMsg:" + msgBody.stickerMsg + " replyInfo:" + msgBody.replyInfo));
        } else {
            extensionView.setText(msgBody.fileMsg.mimeType);
        }
        // These start hidden on each bind and are shown again by updateState.
        downloadButton.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);
        backgroundImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateState(TimestampedValue state) {
        // Equal timestamps pass, so repeated updates from the same moment still apply; only
        // strictly older ones are dropped.
        if (state.createdAt < transferState.createdAt) {
            return;
        }
        transferState = state;
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                // Reset before the switch so the wheel only shows for the transfer states 2 and 3.
                progressWheel.setProgress(0);
                progressWheel.setVisibility(View.INVISIBLE);
                switch (transferState.value) {
                    case 0:
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_download);
                        progressWheel.setProgress(0);
                        progressWheel.setVisibility(View.INVISIBLE);
                        extensionView.setVisibility(View.INVISIBLE);
                        backgroundImage.setVisibility(View.INVISIBLE);
                        break;

                    case 1:
                        // Failed messages show the upload icon over the background; tapping it in
                        // state 1 dispatches the stored message again.
                        if (messageStatus == ChatMessage.Status.UPLOAD_FAILED || messageStatus == ChatMessage.Status.FAILED) {
                            downloadButton.setImageResource(R.drawable.file_upload);
                            downloadButton.setVisibility(View.VISIBLE);
                            extensionView.setVisibility(View.INVISIBLE);
                            progressWheel.setVisibility(View.INVISIBLE);
                            backgroundImage.setVisibility(View.VISIBLE);
                        } else {
                            // Extra button visibility follows the message sequence: hidden below
                            // zero, shown otherwise.
                            if (row.message.sequence < 0) {
                                extraButton.setVisibility(View.INVISIBLE);
                            } else {
                                extraButton.setVisibility(View.VISIBLE);
                            }
                            extensionView.setVisibility(View.VISIBLE);
                            progressWheel.setVisibility(View.INVISIBLE);
                            backgroundImage.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.VISIBLE);
                            downloadButton.setImageResource(R.drawable.ic_extra_file);
                            // Tag and image are reset to a plain color so a recycled view does not
                            // keep an image from another message.
                            backgroundImage.setTag(R.string.ImageUriKey, "");
                            backgroundImage.setImageResource(R.color.row_file_image_bg);
                        }
                        break;

                    case 2:
                        // The wheel is only driven once this listener is attached; onClick also
                        // attaches it when a download is started.
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        progressWheel.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.INVISIBLE);
                        extensionView.setVisibility(View.INVISIBLE);
                        break;

                    case 3:
                        ServiceGenerator.addUploadProgressListener(progressListener);
                        progressWheel.setVisibility(View.VISIBLE);
                        backgroundImage.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        extensionView.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        // Views change on the main thread only: inline there, posted to Main.mainHandler
        // otherwise.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updater.run();
        } else {
            Main.mainHandler.post(updater);
        }
    }

    @Override
    public void onClick(View v) {
        // While any message is selected, every click goes to the parent handler and no transfer
        // action runs.
        if (ChatRowHolder.selectedMessages.size() > 0) {
            super.onClick(v);
            return;
        }
        if (v.getId() == R.id.download_image) {
            switch (transferState.value) {
                case 0:
                    // fileId leaves pendingIds when a download starts and is added back when it is
                    // cancelled below.
                    MessageRepository.getInstance().pendingIds.remove(fileId);
                    startDownload();
                    updateState(new TimestampedValue(2));
                    ServiceGenerator.addDownloadProgressListener(progressListener);
                    break;

                case 2:
                    MessageRepository.getInstance().pendingIds.add(fileId);
                    // Cancelling returns the row to state 0 and detaches the download listener.
                    MediaDownloader.cancelAndCleanup(fileId, 7);
                    updateState(new TimestampedValue(0));
                    ServiceGenerator.removeDownloadProgressListener(progressListener);
                    break;

                case 3:
                    // Upload cancel failures are logged; the state is left unchanged here.
                    try {
                        MediaDownloader.cancelDownload(fileId, sourceType);
                        ServiceGenerator.removeUploadProgressListener(progressListener);
                    } catch (Exception e) {
                        Main.logger.error(e);
                    }
                    break;

                case 1:
                    if (messageStatus == ChatMessage.Status.UPLOAD_FAILED || messageStatus == ChatMessage.Status.FAILED) {
                        MessageRepository.getInstance().dispatchStoredMessage(row.message, messageItem.getId(), messageItem.service);
                    } else {
                        // A completed file passes the bubble to the parent, so tapping the button
                        // acts like tapping the bubble.
                        super.onClick(bubble);
                    }
                    break;
            }
        } else {
            super.onClick(v);
        }
    }
}
