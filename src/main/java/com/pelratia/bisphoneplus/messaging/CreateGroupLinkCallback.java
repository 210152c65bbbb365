/*
 * Turns the server's reply to a create-group-link request into a result for the task's callback. A
 * Failure is reported by code; a GroupLink with a non-null groupLink is passed on; any other reply
 * succeeds with null.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.squareup.wire.Message;

import core.bord.type.GroupLink;
import core.comn.type.Failure;

final class CreateGroupLinkCallback extends MessageSender {
    final CreateGroupLinkTask task;

    CreateGroupLinkCallback(CreateGroupLinkTask task) {
        this.task = task;
    }

    @Override
    public final void send(Message message, Runnable callback) {
        // Runs the supplied runnable first, before any outcome is delivered.
        callback.run();

        if (message instanceof Failure) {
            Failure failure = (Failure) message;
            task.callback.onFailure(failure.code);
            return;
        }

        // A reply of an unexpected type counts as success with null, so callers must treat a null
        // result as "no link".
        if (!(message instanceof GroupLink)) {
            ((Callback2) task.callback).onSuccess((Object)null);
            return;
        }

        final GroupLink link = (GroupLink) message;

        // A GroupLink whose groupLink field is null is also reported as success with null.
        if (link.groupLink != null) {
            task.callback.onSuccess(link);
            return;
        }

        ((Callback2) task.callback).onSuccess((Object)null);
    }
}
