/*
 * Receives the result of a compressed video upload. On success it hands the JSON reply to
 * SendVideoMessageTask on the background pool; on failure it rolls the pending message back.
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

/*package*/ final class VideoJsonCallback extends JsonCallback {

    /*package*/ final UploadRunnable runnable;

    /*package*/ VideoJsonCallback(UploadRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void handleJson(JSONObject json) throws IOException, PermissionException, StorageException {
        // The follow-up send is moved to the pool at priority 2 instead of running inside the
        // callback.
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new SendVideoMessageTask(this, json));
    }

    @Override
    public void handleFailure() {
        ChatManager.getInstance().updateSendingStatus(runnable.outer.convId, SendingStatus.CANCELED_UPLOADING);
        ConversationItem item = ChatManager.getInstance().getMessage(runnable.outer.convId);
        // Without a conversation entry, nothing is removed and no event is posted, though the
        // status update above still applies.
        if (item == null) {
            return;
        }
        item.memberIds.remove(runnable.seqId);
        // seqId is the globalId that PrepareVideoTask added to memberIds, so removing it undoes
        // that add before the pair is posted.
        org.greenrobot.eventbus.EventBus.getDefault().post(new LongPair(runnable.localId, runnable.seqId));

    }
}
