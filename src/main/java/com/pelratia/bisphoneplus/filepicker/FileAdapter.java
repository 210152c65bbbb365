/*
 * Binds DirectoryListing rows into a RecyclerView and turns taps into picker actions. Rows whose
 * pinned flag is set are treated as files. They show a size, a check mark, and either an image
 * thumbnail or the extension. A file is returned at once, or in selection mode it is toggled in
 * the static FilePickerFragment.selectedFiles map, keyed by path. Other rows are folders, storage
 * roots, the gallery or '..', and their taps go to the ResultListener or FileAdapterListener
 * callbacks. The fragment swaps the listing field and refreshes the adapter when it navigates.
 */
package com.pelratia.bisphoneplus.filepicker;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.util.FileUtils;

import java.lang.ref.WeakReference;

public final class FileAdapter extends RecyclerView.Adapter {
    /**
     * Replaced by FilePickerFragment.loadDirectory, which then calls notifyDataSetChanged; every
     * bind and click reads its rows from here.
     */
    DirectoryListing listing;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Assigned by the fragment after construction. A file tap outside selection mode calls it
     * directly, so it must be set before rows can be tapped.
     */
    FileAdapterListener listener;
    /**
     * Held weakly, so each use checks get() for null before calling.
     */
    private WeakReference<ResultListener> callbackRef;
    /**
     * Off at start; a long press turns it on and toggleSelectionMode flips it.
     */
    private boolean selectionMode = false;

    public FileAdapter(Context ctx, DirectoryListing list, ResultListener callback) {
        context = ctx;
        listing = list;
        callbackRef = new WeakReference<ResultListener>(callback);
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    /**
     * Flips rather than sets, so the result depends on the current state; the fragment calls it to
     * leave selection mode after clearing the selection.
     */
    public final void toggleSelectionMode() {
        selectionMode = !selectionMode;
    }


    @Override
    public final int getItemCount() {
        return listing.entries.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.row_file_picker_adapter, parent, false);
        return new FileViewHolder(v);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {        // Get the data model based on position
        final FileViewHolder mHolder = (FileViewHolder) holder;
        mHolder.nameView.setText(listing.entries.get(mHolder.getAdapterPosition()).title);
        if (listing.entries.get(mHolder.getAdapterPosition()).pinned) {
            mHolder.detailView.setText(listing.entries.get(mHolder.getAdapterPosition()).detail);
            // The check mark is rebuilt from the shared map on every bind, since a recycled view
            // keeps whatever visibility it last had.
            if (FilePickerFragment.selectedFiles.containsKey(listing.entries.get(mHolder.getAdapterPosition()).subtitle)) {
                mHolder.checkView.setVisibility(View.VISIBLE);
            } else {
                mHolder.checkView.setVisibility(View.INVISIBLE);
            }
            StringBuilder name = new StringBuilder(listing.entries.get(mHolder.getAdapterPosition()).title);
            // Takes the text after the last dot, e.g. 'photo.jpg' gives 'jpg'; with no dot
            // lastIndexOf is -1, so the whole title is tested.
            if (MimeUtils.isImage(name.substring(name.lastIndexOf(".") + 1))) {
                // Image files get a thumbnail loaded from the path in subtitle and no extension
                // label.
                ImageLoader.getInstance().loadUrl(mHolder.iconView, listing.entries.get(mHolder.getAdapterPosition()).subtitle);
                mHolder.extensionView.setVisibility(View.INVISIBLE);
            } else {
                mHolder.extensionView.setVisibility(View.VISIBLE);
                mHolder.extensionView.setText(FileUtils.getFileExtension(listing.entries.get(mHolder.getAdapterPosition()).title));
                mHolder.iconView.setImageResource(R.drawable.ic_file_sending_file);
            }
        } else {
            mHolder.checkView.setVisibility(View.INVISIBLE);
            mHolder.extensionView.setVisibility(View.INVISIBLE);
            // A null detail marks a folder row from loadDirectory; root entries all carry detail
            // text and are matched by title below.
            if (listing.entries.get(mHolder.getAdapterPosition()).detail == null) {
                mHolder.detailView.setText(context.getString(R.string.file_picker_folder_footer));
                // The up row is recognised by comparing its title with a string resource.
                if (context.getString(R.string.file_upper_folder).equals(listing.entries.get(mHolder.getAdapterPosition()).title)) {
                    mHolder.iconView.setImageResource(R.drawable.ic_file_sending_back_arrow);
                } else {
                    mHolder.iconView.setImageResource(R.drawable.ic_file_sending_folder);
                }
            } else {
                mHolder.detailView.setText(listing.entries.get(mHolder.getAdapterPosition()).detail);
                if (context.getString(R.string.file_picker_internal_storage).equals(listing.entries.get(mHolder.getAdapterPosition()).title)) {
                    mHolder.iconView.setImageResource(R.drawable.ic_file_sending_internal_storage);
                } else if (context.getString(R.string.file_picker_external_storage).equals(listing.entries.get(mHolder.getAdapterPosition()).title)) {
                    mHolder.iconView.setImageResource(R.drawable.ic_file_sending_sd);
                } else if (context.getString(R.string.gallery).equals(listing.entries.get(mHolder.getAdapterPosition()).title)) {
                    mHolder.iconView.setImageResource(R.drawable.ic_file_sending_gallery);
                } else {
                    mHolder.iconView.setImageResource(R.drawable.ic_file_sending_folder);
                }
            }
        }
        // The holder itself handles clicks and long clicks, and the listeners are set again on
        // each bind.
        mHolder.rowView.setOnClickListener(mHolder);
        mHolder.rowView.setOnLongClickListener(mHolder);
    }

    public interface FileAdapterListener {
        void onGalleryRequested();

        void onFileChosen(String file);
    }

     /**
      * Caches the row's views and handles its taps; as an inner class it reads the adapter's
      * listing, selectionMode and callbacks directly.
      */
     public final class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView nameView;
        TextView detailView;
        TextView extensionView;
        ImageView iconView;
        ImageView checkView;
        View rowView;

        public FileViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.name);
            detailView = (TextView) view.findViewById(R.id.detail);
            iconView = (ImageView) view.findViewById(R.id.image);
            rowView = view.findViewById(R.id.row_main);
            extensionView = (TextView) view.findViewById(R.id.row_file_picker_adapter_extensioan_textView);
            checkView = (ImageView) view.findViewById(R.id.row_file_picker_adapter_checkbox_imageView);
        }

        @Override
        public final void onClick(View v) {
            // Only the row container is handled; a click from any other view id does nothing.
            if (v.getId() == R.id.row_main) {
                // A row whose visible flag is false only shows an access-error snackbar.
                if (listing.entries.get(getAdapterPosition()).visible) {
                    if (listing.entries.get(getAdapterPosition()).pinned) { //selectable
                        if (!selectionMode) {
                            // Outside selection mode a file tap returns its path straight away.
                            listener.onFileChosen(listing.entries.get(getAdapterPosition()).subtitle);
                        } else {
                            // In selection mode the tap toggles the path in the shared map and the
                            // check mark. onComplete then lets the fragment update its toolbar
                            // from the new count.
                            if (FilePickerFragment.selectedFiles.containsKey(listing.entries.get(getAdapterPosition()).subtitle)) {
                                FilePickerFragment.selectedFiles.remove(listing.entries.get(getAdapterPosition()).subtitle);
                                checkView.setVisibility(View.INVISIBLE);
                            } else {
                                FilePickerFragment.selectedFiles.put(listing.entries.get(getAdapterPosition()).subtitle, listing.entries.get(getAdapterPosition()));
                                checkView.setVisibility(View.VISIBLE);
                            }

                            if (callbackRef.get() != null) {
                                callbackRef.get().onComplete();
                            }
                        }
                    } else {
                        // Non-file rows are routed by title: first the gallery entry, then '..'.
                        // Anything else is treated as a folder, and its path goes to onError,
                        // which the fragment uses to open it.
                        if (TextUtils.equals(context.getString(R.string.gallery), listing.entries.get(getAdapterPosition()).title)) {
                            if (listener != null) {
                                listener.onGalleryRequested();
                            }
                        } else if (TextUtils.equals("..", listing.entries.get(getAdapterPosition()).title)) {
                            if (callbackRef.get() != null) {
                                callbackRef.get().onCancel();
                            }
                        } else {
                            if (callbackRef.get() != null) {
                                callbackRef.get().onError(listing.entries.get(getAdapterPosition()).subtitle);
                            }
                        }
                    }
                } else {
                    Snackbar.make(v, context.getString(R.string.file_picker_access_error), Snackbar.LENGTH_SHORT).show();
                }
            }
        }

        /**
         * A long press always enters selection mode, even on a non-file row, and on a file row it
         * toggles that row like a selection-mode tap. Returning true consumes the event, so no
         * click follows.
         */
        @Override
        public final boolean onLongClick(View v) {
            selectionMode = true;
            if (v.getId() == R.id.row_main && listing.entries.get(getAdapterPosition()).pinned) {
                if (FilePickerFragment.selectedFiles.containsKey(listing.entries.get(getAdapterPosition()).subtitle)) {
                    FilePickerFragment.selectedFiles.remove(listing.entries.get(getAdapterPosition()).subtitle);
                    checkView.setVisibility(View.INVISIBLE);
                } else {
                    FilePickerFragment.selectedFiles.put(listing.entries.get(getAdapterPosition()).subtitle, listing.entries.get(getAdapterPosition()));
                    checkView.setVisibility(View.VISIBLE);
                }
                if (callbackRef.get() != null) {
                    callbackRef.get().onComplete();
                }
            }
            return true;
        }
    }
}
