/*
 * Applies a transfer's progress to a row's circular progress view, scaled to the range 0 to 360.
 */
package com.pelratia.bisphoneplus.gallery.adapter;

final class FileGalleryAdapter$ProgressHolder$3 implements Runnable {
    final FileGalleryAdapter.ProgressHolder holder;
    final double current;
    final double total;

    FileGalleryAdapter$ProgressHolder$3(FileGalleryAdapter.ProgressHolder progressHolder,
                                        double current, double total) {
        this.holder = progressHolder;
        this.current = current;
        this.total = total;
    }

    @Override
    public final void run() {
        // 4 and 8 are View.INVISIBLE and View.GONE, so only a visible view is updated.
        if (holder.downloadProgress != null && holder.downloadProgress.getVisibility() != 4 && holder.downloadProgress.getVisibility() != 8) {
            // For example, 50 of 200 gives 0.25 × 360 = 90.
            holder.downloadProgress.setProgress((int) (this.current / this.total * 360.0));
        }
    }
}
