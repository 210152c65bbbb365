/*
 * Receives a transfer state for a file-list row and shows or hides the row's circular progress
 * view to match. While the transfer runs, it registers the row's progress listener with
 * ServiceGenerator; otherwise it removes it.
 */
package com.pelratia.bisphoneplus.gallery.adapter;

import android.view.View;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.filepicker.ListItem;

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
        // The result must be an Integer: any other type throws ClassCastException here, and a null
        // result throws when it is unboxed in the comparisons below.
        final Integer achieved = (Integer) result;
        // The view and listener changes are posted to Main.mainHandler instead of being made on
        // the calling thread.
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 2 and 5 mean a transfer of this file is in flight, so its progress is followed.
                boolean inFlight = achieved == 2 || achieved == 5;
                holder.downloadProgress.setVisibility(inFlight ? View.VISIBLE : View.GONE);
                if (inFlight) {
                    ServiceGenerator.addDownloadProgressListener(holder.progressListener);
                } else {
                    ServiceGenerator.removeDownloadProgressListener(holder.progressListener);
                }
            }
        });
    }
}
