/*
 * Groups the sticker rows of the startup load by pack id into the manager's stickerPagesCache. It
 * then reports the second and last step of the load, so loadedLatch reaches zero.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.contact.entity.ContactEntry;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

final class PageCursorTask implements Callable {
    final PageCursorCallback callback;
    final Cursor cursor;

    PageCursorTask(PageCursorCallback pageCursorCallback, Cursor cursor) {
        callback = pageCursorCallback;
        this.cursor = cursor;
    }

    public final Object call() throws Exception {

        if (cursor != null) {
            for (ContactEntry item : StickerManager.stickersFromCursor(cursor)) {
                // The chain resolves through StickerCursorTask and StickerCursorCallback to the
                // StickerLoadTask that started the load, and that task's manager and latch
                // callback are used here.
                List<ContactEntry> contacts = callback.task.callback.task.manager.stickerPagesCache.get(item.packId);
                // A pack seen for the first time gets a new list and later rows of the same pack
                // are appended, e.g. rows of packs a, a, b give a with two entries and b with one.
                if (contacts == null) {
                    contacts = new ArrayList<>();
                }
                contacts.add(item);
                callback.task.callback.task.manager.stickerPagesCache.put(item.packId, contacts);
            }

        }
        // Reported even on a null cursor, so waiters on loadedLatch are not left one count short.
        callback.task.callback.task.callback.onResult(null);


        return null;
    }
}
