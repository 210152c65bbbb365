/*
 * Media row that passes the fixed value 2 to MediaViewHolder and adds nothing else.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.view.View;

public final class PaddedRowHolder extends MediaViewHolder {

    public PaddedRowHolder(View itemView) {
        super(itemView, 2);
    }
}
