package com.pelratia.bisphoneplus.ui;

import android.os.Bundle;

/**
 * Behaves like AdjustTrackedFragment, except that K is set to true after the superclass call.
 */
public class FlaggedFragment extends AdjustTrackedFragment {

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        K = true;
    }
}
