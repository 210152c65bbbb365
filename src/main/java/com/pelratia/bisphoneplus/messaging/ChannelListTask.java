/*
 * Collects the channels in which the user has a role other than MEMBER. It first waits for the
 * initial board load, then walks boardCache by index.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ChannelListTask implements Callable {
    final BoardManager manager;
    final Callback2 callback;

    public ChannelListTask(BoardManager manager, Callback2 callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        // Waits for BoardsFromCursorTask to count down initLatch; before that, boardCache may
        // still be filling.
        manager.initLatch.await();

        List<SubscriberInfo> list = new ArrayList<>();
        // Iterates by index and looks each value up again through keyAt; the cache also holds
        // boards marked as removing, so those can appear here.
        for (int i = 0; i < manager.boardCache.size(); i++) {
            SubscriberInfo info = manager.boardCache.get(manager.boardCache.keyAt(i));
            // Keeps only CHANNEL boards whose role differs from MEMBER; group boards and
            // member-only channels are skipped.
            if (info.subscriber.role != SubscriberRole.MEMBER
                    && info.subscriber.boardType == BoardType.CHANNEL) {
                list.add(info);
            }
        }
        callback.onResult(new ArrayList<>(list));
        return null;
    }
}
