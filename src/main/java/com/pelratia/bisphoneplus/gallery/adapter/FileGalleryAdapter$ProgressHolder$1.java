package com.pelratia.bisphoneplus.gallery.adapter;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.filepicker.ListItem;

/**
 * Callback that forwards a progress result to the main thread for the holder's item.
 */
final class FileGalleryAdapter$ProgressHolder$1 implements Callback2 {
    final FileGalleryAdapter.ProgressHolder holder;
    final ListItem item;
    final String text;

    FileGalleryAdapter$ProgressHolder$1(FileGalleryAdapter.ProgressHolder progressHolder,
                                        ListItem listItem, String text) {
        this.holder = progressHolder;
        this.item = listItem;
        this.text = text;
    }

    @Override
    public final void onResult(Object result) {
        // The result must be an Integer; anything else throws ClassCastException here.
        Integer achieved = (Integer) result;
        // Posted to the main handler so the views are touched only on the UI thread.
        Main.mainHandler.post(new FileGalleryAdapter$ProgressHolder$1$1(this, achieved));
    }
}
