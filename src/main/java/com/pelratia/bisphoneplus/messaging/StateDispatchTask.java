/*
 * Replays each stored pack's status through StickerManager, passing replicate true so nothing is
 * written locally again. It then drops the pack-state entry from the sync queue.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.StickerPack;

import java.util.concurrent.Callable;

final class StateDispatchTask implements Callable {
    final Cursor cursor;
    final StateCursorCallback callback;

    StateDispatchTask(StateCursorCallback stateCursorCallback, Cursor cursor) {
        callback = stateCursorCallback;
        this.cursor = cursor;
    }

    public final Object call() throws Exception {

        if (cursor != null) {
            // resend the request that matches each pack's status
            for (StickerPack pack : StickerManager.packsFromCursor(cursor)) {
                // REMOVED sends the delete request. ACTIVE resends the add request with no sticker
                // list, which savePack reads only when replicate is false. PENDING fetches the
                // pack again, and any other status is skipped.
                if (pack.status == StickerPack.StickerPackStatus.REMOVED) {
                    callback.task.manager.removeSticker(pack.stringyId, true);
                } else if (pack.status == StickerPack.StickerPackStatus.ACTIVE) {
                    callback.task.manager.savePack(null, pack, true);
                } else if (pack.status == StickerPack.StickerPackStatus.PENDING) {
                    callback.task.manager.addSticker(pack.stringyId, true, null);
                }

            }
        }
        // Runs on a null cursor too, so the sync queue is advanced even when nothing was read.
        StickerManager.finishPackSyncTask();
        return null;
    }
}
