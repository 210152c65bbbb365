/*
 * Presents either a subscriber-info dialog or a category-page contact through one set of getters.
 * Each value getter returns null, -1 or an empty list when both sources are null. It reads the
 * contact only when the dialog is null, so the dialog wins when both are set.
 */
package com.pelratia.bisphoneplus.model;

import com.pelratia.bisphoneplus.contact.entity.CategoryPage;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import java.util.ArrayList;
import java.util.List;

public   final class ConversationInfo{


    public SubscriberInfo dialog;
    public CategoryPage contact;

    public  ConversationInfo(SubscriberInfo dialog,CategoryPage contact){

        this.dialog = dialog;
        this.contact = contact;

    }


    public final String getTitle() {
        if (!this.hasData()) {
            return null;
        }
        if (this.dialog == null) {
            return this.contact.title;
        }
        // The title comes from the dialog's getAvatar value, and getAvatarUrl below reads
        // getSubtext.
        return this.dialog.getAvatar();
    }

    public final String getSubtitle() {
        if (!this.hasData()) {
            return null;
        }
        if (this.dialog == null) {
            return this.contact.subtitle;
        }
        return this.dialog.getStatus();
    }

    /**
     * Both flags are false whenever the dialog is null, even if a contact is present.
     */
    public final boolean isVerified() {
        return this.dialog != null && this.dialog.isPrivileged();
    }

    public final boolean isBlocked() {
        return this.dialog != null && this.dialog.isJoining();
    }

    public final long getId() {
        if (!this.hasData()) {
            return -1;
        }
        if (this.dialog == null) {
            return this.contact.id;
        }
        // For a dialog, the id is the board id held in its subscriber status.
        return this.dialog.subscriberStatus.boardId;
    }

    public final String getAddress() {
        if (!this.hasData()) {
            return null;
        }
        if (this.dialog == null) {
            return this.contact.address;
        }
        return this.dialog.subscriber.title;
    }

    public final String getAvatarUrl() {
        if (!this.hasData()) {
            return null;
        }
        if (this.dialog == null) {
            return this.contact.avatarUrl;
        }
        return this.dialog.getSubtext();
    }

    public final boolean hasData() {
        return this.dialog != null || this.contact != null;
    }


    public final List<String> getMembers() {
        if (!this.hasData()) {
            // The empty case builds a new list, while the other branches return the source's own
            // list reference.
            return new ArrayList<String>();
        }
        if (this.dialog == null) {
            return this.contact.members;
        }
        return this.dialog.subscriber.tags;
    }

}
