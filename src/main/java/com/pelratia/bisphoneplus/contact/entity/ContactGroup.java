/*
 * Plain holder pairing a StickerPack named groupInfo with a list of ContactEntry items.
 */
package com.pelratia.bisphoneplus.contact.entity;

import java.util.List;

public final class ContactGroup {
    public StickerPack groupInfo;
    public List<ContactEntry> contacts;
}
