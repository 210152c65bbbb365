package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v4.util.LongSparseArray;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.ArrayList;

/**
 * Refreshes the one id from idMap.keyAt(index) with the reload flag, only when the result is true. The
 * result must be a Boolean.
 */
final class BooleanResultCallback implements Callback2 {
    final ChatFragment fragment;
    final boolean reload;
    final LongSparseArray idMap;
	final int index;
    BooleanResultCallback(ChatFragment fragment, boolean reload, LongSparseArray idMap, int index) {
        this.fragment = fragment;
        this.reload = reload;
        this.idMap = idMap;
        this.index = index;
    }

    @Override public final void onResult(Object result) {
        if ((Boolean) result) {
            fragment.removeMessages(reload, new ArrayList<Long>() {
                {
                    add(idMap.keyAt(index));
                }
            });
        }
    }
}
