package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.SortableMessage;

/**
 * Base holder for chat rows.
 */
public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder implements ChatRowCallbacks {
    public int rowIndex;
    public Conversation2 messageItem;

    protected SortableMessage row;

    /**
     * Create a new row holder.
     * @param itemView  View
     */
    public BaseChatViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Must be set before bind or setViewTags, which read row.
     */
    public final void setRow(SortableMessage row) {
        this.row = row;
    }

    /**
     * Tags the item view with its adapter position and message sequence.
     */
    public final void setViewTags() {
        // The sequence tag is what AudioMessageViewHolder.refresh checks to drop results after the
        // holder is recycled for another message.
        itemView.setTag(R.string.ViewHolderPosKey, getAdapterPosition());
        itemView.setTag(R.string.ViewHolderSeqKey, row.message.sequence);
    }

    /**
     * No-op hooks; subclasses attach and detach their listeners here.
     */
    public void register() {

    }

    public void unregister() {

    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {
        return getClass().getName() + ": " + super.toString();
    }
}
