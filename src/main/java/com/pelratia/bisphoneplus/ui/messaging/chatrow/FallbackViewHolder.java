package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.content.Context;
import android.view.View;

/**
 * Row holder with no behaviour beyond {@link BaseRowHolder}.
 */
public final class FallbackViewHolder extends BaseRowHolder
{
    /**
     * Create a new row holder.
     *
     * @param itemView View
     */
    public FallbackViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Delegates entirely to BaseRowHolder.bind and sets no views of its own.
     */
    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
    }
}
