/*
 * Completes addSticker once the pack description has been fetched. It writes the parsed stickers
 * and pack to the database, puts both into the manager's maps and posts StickersChangedEvent.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.events.StickersChangedEvent;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ContactGroup;
import com.pelratia.bisphoneplus.database.store.StickerPackStore;
import com.pelratia.bisphoneplus.database.store.StickerTable;

import org.greenrobot.eventbus.EventBus;

final class StickerAddedCallback implements Callback2 {
    final StickerManager manager;

    StickerAddedCallback(StickerManager stickerManager) {
        manager = stickerManager;
    }

    @Override
    public final void onResult(Object result) {
        // The only result this callback receives is the ContactGroup built by fetchSticker, which
        // holds the parsed pack and its stickers.
        final ContactGroup Item = (ContactGroup) result;
        StickerTable.insertStickers(Item.contacts);
        StickerPackStore.saveStickerPacks(new SingleStickerList(this, Item));
        // Any page list already cached for this pack id is replaced, not merged.
        manager.packsById.put(Item.groupInfo.packId, Item.groupInfo);
        manager.stickerPagesCache.put(Item.groupInfo.packId, Item.contacts);
        EventBus.getDefault().post(new StickersChangedEvent());
    }
}
