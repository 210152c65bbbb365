/*
 * Pulls an edit permission out of the server's reply to a change-permission request. A Failure is
 * reported by code; otherwise the first entry that has an edit permission wins, and if there is
 * none, or the reply is of another type, the result is success with null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.comn.type.MessageChangePermissions;

final class MessageChangePermissionCallback extends MessageSender {
    final GetMessageChangePermissionTask task;

    MessageChangePermissionCallback(GetMessageChangePermissionTask task) {
        this.task = task;
    }

    @Override
    public final void send(Message message, Runnable runnable) {
        // The runnable runs before any outcome is delivered.
        runnable.run();
        if (message instanceof Failure) {
            Failure failure = (Failure) message;
            task.callback.onFailure(failure.code);
            return;
        }
        // Replies of an unexpected type end as success with null.
        if (!(message instanceof MessageChangePermissions)) {
            ((Callback2) task.callback).onSuccess(null);
            return;
        }
        MessageChangePermissions permissions = (MessageChangePermissions) message;
        // Scans in order and stops at the first non-null messageEditPermission; for entries [none,
        // A, B] the callback receives A and B is ignored.
        for (int j = 0; j < permissions.messageChangePermissions.size(); j++) {
            if (permissions.messageChangePermissions.get(j).messageEditPermission != null) {
                task.callback.onSuccess(permissions.messageChangePermissions.get(j).messageEditPermission);
                return;
            }
        }
        ((Callback2) task.callback).onSuccess(null);
    }
}
