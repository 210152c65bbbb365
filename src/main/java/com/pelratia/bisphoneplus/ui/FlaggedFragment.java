package com.pelratia.bisphoneplus.ui;

import android.os.Bundle;

/**
 * Behaves like AdjustTrackedFragment, except that the instance is retained after the superclass call.
 */
public class FlaggedFragment extends AdjustTrackedFragment {

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
