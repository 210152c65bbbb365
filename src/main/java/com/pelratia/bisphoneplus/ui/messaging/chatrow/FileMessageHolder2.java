/*
 * Shows a file message's transfer progress in a chat row, driven by an integer held in
 * transferState. updateState accepts a timestamped state only if it is not older than the current
 * one. It then sets the download button, progress wheel and background thumbnail, on the main
 * thread. onClick reads the current state to start or cancel a transfer or resend a failed
 * message, feeds the next state back through updateState, and adds or removes progressListener
 * with ServiceGenerator. bind resets the visuals and sets storageType from the file's MIME type.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.TimestampedValue;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.util.AppUtils;

public final class FileMessageHolder2 extends FileMessageRow {

    public FileMessageHolder2(View v) {
        super(v);
    }

    @Override
    public void updateState(TimestampedValue state) {
        // Drops any state created before the current one, so a late, older update cannot overwrite
        // a newer one; equal timestamps pass. Example: current createdAt 200, incoming 150,
        // returns with nothing changed.
        if (this.transferState.createdAt > state.createdAt) {
            return;
        }

        this.transferState = state;
        // The runnable reads transferState when it runs, not when it is built, so a post that runs
        // after a newer state has been stored draws that newer state.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Every state starts with the wheel hidden and at zero; only states 2, 3 and 5
                // show it again, and a value outside 0 to 5 ends here.
                progressWheel.setProgress(0);
                progressWheel.setVisibility(View.INVISIBLE);

                switch (transferState.value) {
                    case 0:
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_download);
                        progressWheel.setVisibility(View.INVISIBLE);
                        progressWheel.setProgress(0);

                        backgroundImage.setImageResource(R.drawable.nullback);
                        backgroundImage.setTag(R.string.ImageUriKey, "");
                        break;

                    case 1:
                        // For a failed message the button turns into an upload icon, and onClick's
                        // case 1 resends on it; otherwise the button is removed and extraButton
                        // appears only when the message sequence is zero or more.
                        if (messageStatus == ChatMessage.Status.UPLOAD_FAILED
                                || messageStatus == ChatMessage.Status.FAILED) {
                            downloadButton.setImageResource(R.drawable.file_upload);
                            downloadButton.setVisibility(View.VISIBLE);
                        } else {
                            if (row.message.sequence < 0) {
                                extraButton.setVisibility(View.INVISIBLE);
                            } else {
                                extraButton.setVisibility(View.VISIBLE);
                            }
                            progressWheel.setVisibility(View.INVISIBLE);
                            downloadButton.setVisibility(View.GONE);
                        }
                        String mimeToken = null;
                        try {
                            // While the message status is UPLOADING the thumbnail request uses a
                            // null MIME type and source 9, otherwise the file's MIME type and
                            // sourceType; any thrown exception is logged so the rest of the switch
                            // still finishes.
                            ImageLoader2.getInstance().loadToken(
                                    backgroundImage,
                                    (row.message.status == ChatMessage.Status.UPLOADING ? mimeToken : msgBody.fileMsg.mimeType),
                                    row.message.status == ChatMessage.Status.UPLOADING ? 9 : sourceType,
                                    fileId,
                                    placeholderIconId,
                                    fallbackIconId,
                                    true
                            );
                        } catch (Exception e) {
                            Main.logger.error(e);
                        }
                        break;

                    case 2:
                        // The listener added here is removed by onClick when a download in state 2
                        // or 5 is cancelled.
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        progressWheel.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        // Uses the upload listener list, which onClick's case 3 removes the
                        // listener from.
                        ServiceGenerator.addUploadProgressListener(progressListener);
                        progressWheel.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        String mimeTypeToLoad = null;
                        try {
                            ImageLoader2.getInstance().loadToken(
                                    backgroundImage,
                                    (row.message.status == ChatMessage.Status.UPLOADING ? mimeTypeToLoad : msgBody.fileMsg.mimeType),
                                    row.message.status == ChatMessage.Status.UPLOADING ? 9 : sourceType,
                                    fileId,
                                    (int) AppUtils.dpToPx(placeholderIconId),
                                    (int) AppUtils.dpToPx(fallbackIconId),
                                    true
                            );
                        } catch (Exception e) {
                            Main.logger.error(e);
                        }
                        break;

                    case 4:
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_download);
                        try {
                            // Unlike states 1 and 3, this load uses fixed "jpg" and source 1 with
                            // the last flag false, and leaves the download icon showing so a tap
                            // starts the download.
                            ImageLoader2.getInstance().loadToken(
                                    backgroundImage,
                                    "jpg",
                                    1,
                                    fileId,
                                    (int) AppUtils.dpToPx(placeholderIconId),
                                    (int) AppUtils.dpToPx(fallbackIconId),
                                    false
                            );
                        } catch (Exception e) {
                            Main.logger.error(e);
                        }
                        break;

                    case 5:
                        // Same controls as state 2, plus a thumbnail load; a failed load here is
                        // not logged.
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        progressWheel.setVisibility(View.VISIBLE);
                        try {
                            ImageLoader2.getInstance().loadToken(
                                    backgroundImage,
                                    (row.message.status == ChatMessage.Status.UPLOADING ? null : "jpg"),
                                    row.message.status == ChatMessage.Status.UPLOADING ? 9 : 1,
                                    fileId,
                                    (int) AppUtils.dpToPx(placeholderIconId),
                                    (int) AppUtils.dpToPx(fallbackIconId),
                                    false
                            );
                        } catch (Exception e) {
                            // load failures are ignored here
                        }
                        break;
                }
            }
        };
        // On the main thread the views change before updateState returns, so onClick sees its
        // change at once; from other threads the work is posted to Main.mainHandler.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            Main.mainHandler.post(runnable);
        }
    }

    @Override
    public void onClick(View view) {
        // While any message is selected, taps go to the selection handling in super instead of
        // starting or cancelling transfers.
        if (ChatRowHolder.selectedMessages.size() > 0) {
            super.onClick(view);
            return;
        }
        if (view.getId() != R.id.download_image) {
            super.onClick(view);
            return;
        }

        // Transitions: 0 goes to 2 and 4 goes to 5 by starting a download; 2 goes to 4 or 0 and 5
        // goes to 4 by cancelling; 1 resends or opens; 3 cancels without a new state.
        switch (transferState.value) {
            case 0:
                // A started download takes fileId out of pendingIds, and a cancel puts it back.
                if (MessageRepository.getInstance().pendingIds.contains(fileId)) {
                    MessageRepository.getInstance().pendingIds.remove(fileId);
                }
                startDownload();
                updateState(new TimestampedValue(2));
                break;

            case 1:
                if (messageStatus == ChatMessage.Status.UPLOAD_FAILED
                        || messageStatus == ChatMessage.Status.FAILED) {
                    // Resends the stored message and returns before the bubble click below.
                    MessageRepository.getInstance().dispatchStoredMessage(row.message, messageItem.getId(), messageItem.service);
                    return;
                }
                // A completed file tap is forwarded as a tap on the bubble.
                super.onClick(bubble);
                return;

            case 3:
                try {
                    // transferState stays 3 here; only the listener is removed, so the view keeps
                    // its cancel icon until another updateState call.
                    MediaDownloader.cancelDownload(fileId, sourceType);
                } catch (Exception e) {
                    Main.logger.error(e);
                }
                ServiceGenerator.removeUploadProgressListener(progressListener);
                break;

            case 2:
                MessageRepository.getInstance().pendingIds.add(fileId);
                MediaDownloader.cancelAndCleanup(fileId, 7);
                ServiceGenerator.removeDownloadProgressListener(progressListener);
                try {
                    // Falls back to state 4 when a thumbnail is stored, else state 0; if
                    // thumbExists throws, the exception is swallowed and the row stays in state 2.
                    if (MediaStorage.thumbExists(fileId)) {
                        updateState(new TimestampedValue(4));
                    } else {
                        updateState(new TimestampedValue(0));
                    }
                } catch (Exception e) {
                }
                break;

            case 4:
                if (MessageRepository.getInstance().pendingIds.contains(fileId)) {
                    MessageRepository.getInstance().pendingIds.remove(fileId);
                }
                startDownload();
                updateState(new TimestampedValue(5));
                break;

            case 5:
                // Cancelling from state 5 always returns to state 4, since this state already has
                // a thumbnail shown.
                MediaDownloader.cancelAndCleanup(fileId, sourceType);
                MessageRepository.getInstance().pendingIds.add(fileId);
                updateState(new TimestampedValue(4));
                ServiceGenerator.removeDownloadProgressListener(progressListener);
                break;
        }
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);

        // Button and wheel stay hidden until an updateState call picks the controls for the
        // current state.
        downloadButton.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);

        backgroundImage.setImageResource(R.drawable.nullback);
        // Clearing the ImageUriKey tag together with the placeholder matches the reset done for
        // state 0.
        backgroundImage.setTag(R.string.ImageUriKey, "");

        // With no file body, the event is logged and bind returns early, so storageType keeps its
        // previous value.
        if (msgBody.fileMsg == null) {
            Main.logger.error(new NonFatal("body.fileMsg is null and this is not true here is some data video:" + msgBody.videoMsg + " audio:" + msgBody.audioMsg + " photo:" + msgBody.photoMsg + " text:" + msgBody.txtMsg + " map:" + msgBody.mapMsg + " action:" + msgBody.actionMsg + " stickerMsg:" + msgBody.stickerMsg + " replyInfo:" + msgBody.replyInfo));
            return;
        } else if (MimeUtils.isImage(msgBody.fileMsg.mimeType)) {
            // storageType is 2 for image MIME types and 3 for any other file.
            storageType = 2;
        } else {
            storageType = 3;
        }
    }
}
