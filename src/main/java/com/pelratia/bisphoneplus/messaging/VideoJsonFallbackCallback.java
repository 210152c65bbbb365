/*
 * Handles the reply to an uncompressed video upload. On success it sends the final message through
 * SendVideoMessageFallbackTask; on failure it undoes the pending state.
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

/*package*/ final class VideoJsonFallbackCallback extends JsonCallback {

    /*package*/ final UploadRunnable runnable;

    /*package*/ VideoJsonFallbackCallback(UploadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void handleJson(JSONObject json) throws IOException, PermissionException, StorageException {
        // Priority 2 is used for the follow-up send; the callback itself only enqueues it.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new SendVideoMessageFallbackTask(this, json));
    }

    @Override
    public void handleFailure() {
        // The status is set to CANCELED_UPLOADING even when the conversation entry below turns out
        // to be missing.
        ChatManager.getInstance().updateSendingStatus(runnable.outer.convId, SendingStatus.CANCELED_UPLOADING);
        ConversationItem item = ChatManager.getInstance().getMessage(runnable.outer.convId);
        if (item == null) {
            return;
        }
        // Removes the globalId that PrepareVideoTask added, then posts the local id and that id as
        // a LongPair on the EventBus.
        item.memberIds.remove(runnable.seqId);
        org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(runnable.localId, runnable.seqId));
    }
}
