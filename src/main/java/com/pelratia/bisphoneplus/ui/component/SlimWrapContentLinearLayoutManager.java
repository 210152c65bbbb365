package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;

/**
 * Vertical WrapContentLinearLayoutManager for the sectioned lists (contacts, shared media), whose
 * headers are ordinary rows of the adapter.
 */
public class SlimWrapContentLinearLayoutManager extends WrapContentLinearLayoutManager {

    public SlimWrapContentLinearLayoutManager(Context context) {
        super(context);
    }
}
