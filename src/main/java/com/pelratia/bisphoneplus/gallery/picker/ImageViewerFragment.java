/*
 * Displays one Photo, passed as a parcelable argument, in an ImageView rotated by the photo's
 * scale value. A selected photo is shown from the MediaStorage file found by its id. An unselected
 * one is loaded from its path, as a local file for action types 0 and 3 and as a URL otherwise.
 * The created view is also published through Main.viewRef.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.image.ImageLoader;
import com.pelratia.bisphoneplus.storage.MediaStorage;

import java.io.File;
import java.lang.ref.WeakReference;

public final class ImageViewerFragment extends Fragment {

    private int actionType;
    ImageView imageView;

    /**
     * Builds the arguments that onViewCreated reads: "data" holds the photo and "actionType" picks
     * how an unselected photo's path is loaded.
     */
    public static ImageViewerFragment newInstance(Photo editMediaModel, int actionType) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", editMediaModel);
        args.putInt("actionType", actionType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            actionType = getArguments().getInt("actionType");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_editor_image_viewer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A weak reference, so this static holder does not keep the view alive once it is
        // destroyed.
        Main.viewRef = new WeakReference<>(view);
        imageView = (ImageView) view.findViewById(R.id.cropImageView);
        Photo editMediaModel = getArguments().getParcelable("data");
        if (editMediaModel != null) {
            // The lookup key is the id as a string, the same form CropImageFragment uses when it
            // saves a cropped bitmap.
            if (editMediaModel.selected) {
                if(editMediaModel.scale!=0)
                    imageView.setRotation(editMediaModel.scale);

                // Any failure in finding or loading the file is logged and leaves the image empty.
                try {
                    ImageLoader.getInstance().loadFile(imageView,
                            MediaStorage.getUtmpFileByKey(String.valueOf(editMediaModel.id)), false);
                } catch (Exception e) {
                    Main.logger.error(e);
                }
            } else {
                if (editMediaModel.scale != 0)
                    imageView.setRotation(editMediaModel.scale);

                // Example: actionType 3 reads the path as a File, while actionType 1 hands the
                // same path to loadUrl.
                if (actionType == 0 || actionType == 3) {
                    File file = new File(editMediaModel.path);
                    ImageLoader.getInstance().loadFile(imageView, file, false);
                } else {
                    String url = editMediaModel.path;
                    ImageLoader.getInstance().loadUrl(imageView, url);
                }
            }
        }
    }
}
