/*
 * Receives the result of a video upload started by VideoUploadRunnable. On success it submits a
 * VideoPublishTask with the returned JSON to the background pool at priority 2. On failure it
 * reports CANCELED_UPLOADING and removes the message id from the board's subscriber. It then posts
 * a LongPair of the board id and the message id.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.LongPair;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.storage.StorageException;

import core.comn.type.SendingStatus;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * A {@link JsonCallback} that handles the result of a video upload.
 */
final class VideoUploadCallback extends JsonCallback {
    final VideoUploadRunnable theRunnable;

    VideoUploadCallback(VideoUploadRunnable theRunnable) {
        this.theRunnable = theRunnable;
    }

    @Override
    public final void handleJson(JSONObject json) throws IOException, PermissionException, StorageException {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new VideoPublishTask(this, json));
    }

    @Override
    public final void handleFailure() {
        BoardManager.getInstance().notifySendingStatus(SendingStatus.CANCELED_UPLOADING);

        SubscriberInfo subscriber = BoardManager.getInstance().getBoard(theRunnable.sendTask.boardId);
        // If the board has no subscriber entry, the id is not removed and no event is posted.
        if (subscriber == null) return;
        subscriber.memberIds.remove(theRunnable.messageId);
        EventBus.getDefault().post(new LongPair(theRunnable.sendTask.boardId, theRunnable.messageId));
    }
}
