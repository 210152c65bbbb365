/*
 * Handles the JSON reply to the file message sent from VideoUrlCallback, reaching the upload
 * runnable through that URL callback. Success schedules a SendVideoMsgTask at priority 2 on the
 * background pool, which rebuilds and publishes the video message. Failure reports
 * CANCELED_UPLOADING, drops the runnable's message id from the board's member ids, and posts the
 * board id together with that message id.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.LongPair;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.storage.StorageException;

import core.comn.type.SendingStatus;

import java.io.IOException;

import org.json.JSONObject;

final class VideoUploadJsonCallback extends JsonCallback {
    final com.pelratia.bisphoneplus.messaging.VideoUrlCallback urlCallback;

    VideoUploadJsonCallback(final VideoUrlCallback callback) {
        super();
        urlCallback = callback;
    }

    @Override
    public final
    void handleJson(final JSONObject json) throws IOException, PermissionException, StorageException {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new SendVideoMsgTask(this, json));
    }

    @Override
    public final
    void handleFailure() {
        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);
        final SubscriberInfo info = BoardManager.getInstance().getBoard(urlCallback.runnable.sendTask.boardId);
        // No event is posted when the board is not known, though the status notice above has
        // already gone out.
        if (info == null) return;
        info.memberIds.remove(urlCallback.runnable.messageId);
        org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(urlCallback.runnable.sendTask.boardId, urlCallback.runnable.messageId));
    }
}
