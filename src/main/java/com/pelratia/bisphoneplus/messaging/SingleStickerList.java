/*
 * A one-element pack list holding the group's pack, shaped for StickerPackStore.saveStickerPacks;
 * the callback and group are only kept as fields.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.contact.entity.ContactGroup;
import com.pelratia.bisphoneplus.contact.entity.StickerPack;

import java.util.ArrayList;

final class SingleStickerList extends ArrayList<StickerPack> {
    final StickerAddedCallback callback;
    final ContactGroup group;

    SingleStickerList(StickerAddedCallback callback, ContactGroup group) {
        this.callback = callback;
        this.group = group;
        // The element is added in the constructor, so the list is complete as soon as it is built.
        add(group.groupInfo);
    }
}
