/*
 * Last step of the archive path. It sends the original SendMsg again only when the send flag of
 * the originating SendMessageCallback is set, and then runs that callback's onDone task.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.data.board.Callback2;

final class ArchiveDoneCallback implements Callback2 {
    final ArchiveCallback archiveCallback;

    ArchiveDoneCallback(ArchiveCallback archiveCallback) {
        this.archiveCallback = archiveCallback;
    }

    @Override
    public final void onResult(Object res) {
        if(archiveCallback.sendCallback.send) {
            archiveCallback.sendCallback.sender.sendMessage(archiveCallback.sendCallback.msg);
        }
        archiveCallback.sendCallback.onDone.run();
    }
}
