/*
 * Callback that removes the iterator's last returned element when the result is Boolean true; the
 * result must be a non-null Boolean.
 */
package com.pelratia.bisphoneplus.ui;

import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.Iterator;

final class MainActivity$11 implements Callback2 {
    final MainActivity activity;
    final Iterator iterator;

    MainActivity$11(MainActivity mainactivity, Iterator iterator1) {
        activity = mainactivity;
        iterator = iterator1;
    }

    @Override
    public final void onResult(Object obj) {
        if (((Boolean) obj).booleanValue()) {
            iterator.remove();
        }
    }
}
