/*
 * Processes one page of the conversation list sync. Conversations are gathered in the manager's
 * pendingConvs across pages. While the server reports more, the next page is requested with its
 * iteration token. On the last page, the sync completes at the server's current time if nothing
 * was gathered; otherwise it records the last gathered timestamp and applies the gathered list.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.contact.entity.Message2;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.squareup.wire.Message;

import core.conv.type.Conv;
import core.conv.type.Convs;

import java.util.ArrayList;

final class ConvListCallback extends MessageSender {
    final ChatManager$2 loader;

    ConvListCallback(ChatManager$2 loader) {
        this.loader = loader;
    }

    @Override
    public void send(Message msg, Runnable retryCheck) {
        retryCheck.run();

        if (!(msg instanceof Convs)) {
            return;
        }

        // The list is created only when absent, so each page appends to what earlier pages
        // gathered.
        if (loader.chatManager.pendingConvs == null) {
            loader.chatManager.pendingConvs = new ArrayList<>();
        }

        Convs convs = (Convs) msg;

        for (Conv conv : convs.item) {
            long syncTime = com.pelratia.bisphoneplus.preference.PreferenceScope.OTHER.getLong("convSyncTime", 0L);
            // Conversations not changed since the last sync are skipped
            if (conv.lastTimestamp <= syncTime && conv.dfFieldParams == null) {
                if (conv.dfFieldParams == null) {
                    ChatStore.updateChatSecurity(conv.CID.longValue(), Message2.MessageKind.KIND_TWO, "", "", null);
                }
                continue;
            }
            loader.chatManager.pendingConvs.add(conv);
        }

        if (convs.hasMore) {
            loader.chatManager.startSync(convs.iterationToken, loader.secondId);
        } else if (loader.chatManager.pendingConvs.size() == 0) {
            loader.chatManager.onSyncCompleted(convs.currentTime);
        } else {
            // ownerIID takes the lastTimestamp of the last conversation added, which comes from
            // the final page.
            loader.chatManager.ownerIID = ((Conv) loader.chatManager.pendingConvs.get(loader.chatManager.pendingConvs.size() - 1)).lastTimestamp;
            loader.chatManager.applySyncedConvs();
        }
    }
}
