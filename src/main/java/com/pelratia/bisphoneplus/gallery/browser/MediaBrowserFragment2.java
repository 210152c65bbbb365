/*
 * Base fragment for media browsers. It reads an optional photo list and a category id from its
 * arguments and finds a MediaBrowserSwitchDelegate in its host. Its loaders hand back a list
 * already held in memory straight away; otherwise they ask the message repository to load the
 * items for the category. Either way the result arrives through the same callback.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.content.Context;
import android.os.Bundle;

import com.pelratia.bisphoneplus.filepicker.ListItem;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

import java.util.List;

public class MediaBrowserFragment2 extends AdjustTrackedFragment {


    public MediaBrowserSwitchDelegate listener;
    protected List<Photo> galleryItems;
    protected List<ListItem> sharedItems;
    long categoryId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are required, but both keys inside them are optional, so galleryItems may stay
        // null and categoryId may stay 0.
        if (getArguments() == null)
            throw new RuntimeException("Wrong Arguments");

        if (getArguments().containsKey("galleryItemModel"))
            galleryItems = getArguments().getParcelableArrayList("galleryItemModel");

        if (getArguments().containsKey("cID"))
            categoryId = getArguments().getLong("cID");
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host activity is tried before the parent fragment. Attaching to neither fails at
        // once, so a missing delegate shows up early.
        if (context instanceof MediaBrowserSwitchDelegate) {
            listener = (MediaBrowserSwitchDelegate) context;
        } else if (getParentFragment() instanceof MediaBrowserSwitchDelegate) {
            listener = (MediaBrowserSwitchDelegate) getParentFragment();
        } else {
            throw new RuntimeException(context.toString() + " or " + String.valueOf(getParentFragment())
                    + " must implement MediaBrowserSwitchDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }


    //load all items
    public final void loadGalleryItems(final Callback2<List<Photo>> callback2) {
        // When the list came from the arguments, the callback runs synchronously on the caller's
        // thread. Otherwise its timing depends on the repository.
        if (galleryItems != null) {
            callback2.onResult(galleryItems);
        } else {

            MessageRepository.getInstance().loadLocalGalleryItems(categoryId, callback2);

        }

    }

    //load shared items
    public final void loadSharedItems(final Callback2<List<ListItem>> callback2) {
        if (sharedItems != null) {
            callback2.onResult(sharedItems);
        } else {

            MessageRepository.getInstance().loadLocalSharedGalleryItems(categoryId, callback2);

        }

    }


    public interface MediaBrowserSwitchDelegate {
        void onBrowserSwitch(List<Photo> galleryItems, int fragmentType, int isFromShared, int position);
    }


}
