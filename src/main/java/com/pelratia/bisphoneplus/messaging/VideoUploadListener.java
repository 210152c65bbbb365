/*
 * Handles the JSON response of a video upload. On success, the JSON is handed to a VideoUploadTask
 * on the background pool at priority 2. On failure, the conversation's sending status becomes
 * CANCELED_UPLOADING, the seq is removed from the conversation's memberIds, and a LongPair of the
 * local id and the seq is posted.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.LongPair;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.storage.StorageException;

import core.comn.type.SendingStatus;

import java.io.IOException;

import org.json.JSONObject;

final class VideoUploadListener extends JsonCallback {
    final VideoCacheCallback callback;

    VideoUploadListener(VideoCacheCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void handleJson(JSONObject json) throws IOException, PermissionException, StorageException {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new VideoUploadTask(VideoUploadListener.this, json));
    }

    @Override
    public final void handleFailure() {
        ChatManager.getInstance().updateSendingStatus(callback.step.outer.convId, SendingStatus.CANCELED_UPLOADING);
        ConversationItem chat = ChatManager.getInstance().getMessage(callback.step.outer.convId);
        // If there is no conversation for that id, only the status update happens.
        if (chat == null) {
            return;
        }
        chat.memberIds.remove(callback.step.seqId);
        org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(callback.step.localId, callback.step.seqId));
    }
}
