package com.pelratia.bisphoneplus.ui.messaging;

import android.support.v4.f.f;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

import java.util.ArrayList;

/**
 * Refreshes the one id from idMap.a(index) with the reload flag, only when the result is true. The
 * result must be a Boolean.
 */
final class BooleanResultCallback implements ResultCallback {
    final ChatFragment fragment;
    final boolean reload;
    final f idMap;
	final int index;
    BooleanResultCallback(ChatFragment fragment, boolean reload, f idMap, int index) {
        this.fragment = fragment;
        this.reload = reload;
        this.idMap = idMap;
        this.index = index;
    }

    @Override public final void onResult(Object result) {
        if ((Boolean) result) {
            fragment.chanceToRefreshRangeWithCallback(reload, new ArrayList<Long>() {
                {
                    add(idMap.a(index));
                }
            });
        }
    }
}
