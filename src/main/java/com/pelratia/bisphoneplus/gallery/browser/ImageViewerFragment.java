/*
 * Shows one gallery item in a pager page and drives its download through a small set of numeric
 * states. In onViewCreated a resolve request reports the starting state. After that, download
 * callbacks, an event bus start event and taps on the download button move the state along.
 * setDownloadState turns each state into a button icon, progress wheel and image content on the
 * main thread. The item and category id come from the arguments that newInstance writes, and the
 * listeners attached while the fragment is alive are removed in onDetach.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.common.ImageSize;
import com.pelratia.bisphoneplus.concurrent.Label;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.gallery.TouchImageView;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.callback.LocationCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;
import com.pelratia.bisphoneplus.ui.component.CircularProgress;
import com.pelratia.bisphoneplus.util.AppUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class ImageViewerFragment extends AdjustTrackedFragment implements View.OnClickListener {
    TouchImageView touchImageView;
    private ImageView downloadImage;
    CircularProgress progressWheel;
    private ImageViewerListener listener;

    private Photo galleryItem;
    private long categoryId;
    /**
     * This is the last state that was asked for. It stays 0 until the resolve callback or a
     * download event sets it, and the download button picks its action from it.
     */
    private int downloadState = 0;

    /**
     * Registered with resolveDownload as the completion callback. A finished download moves to
     * state 4, which shows the thumbnail with a download button, and an error resets to state 0.
     */
    DefaultHttpCallback completionListener = new DefaultHttpCallback() {

        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
            setDownloadState(4);

        }

        @Override
        public void handleError(Throwable throwable) {
            setDownloadState(0);
        }
    };


    /**
     * Passed to resolveDownload, downloadIfMissing and attachListener. A finished download moves
     * to state 1, which loads the full item into the viewer.
     */
    DefaultHttpCallback storageListener = new DefaultHttpCallback() {

        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
            setDownloadState(1);
        }

        @Override
        public void handleError(Throwable throwable) {

            // On failure a thumbnail alone still gives state 4. If the lookup itself throws, the
            // state falls back to 0.
            try {
                boolean exists = MediaStorage.thumbExists(galleryItem.path);

                if (exists) {
                    setDownloadState(4);
                    return;
                }

                setDownloadState(0);
            } catch (Exception e) {
                setDownloadState(0);
            }
        }
    };

    /**
     * This listener hears progress for downloads in general, so updates for other paths are
     * ignored. It is added whenever a download is started or observed, and it is removed in
     * onDetach.
     */
    private LocationCallback progressListener = new LocationCallback() {

        @Override
        public void onLocationUpdate(final String path, final double done, final double total) {

            if (!TextUtils.equals(galleryItem.path, path))
                return;

            // A zero total is skipped so there is no division by zero. Otherwise the fraction
            // becomes degrees of the wheel: done 50 of total 200 gives 0.25 * 360 = 90.
            if (total > 0) {
                // The wheel is a view, so the change is posted to the main handler rather than
                // made on the calling thread.
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setProgress((int) ((done / total) * 360));
                    }
                });

            }
        }
    };

    /**
     * The keys "data" and "cid" must match the ones read in onCreate. The framework keeps these
     * arguments, so the fragment is rebuilt from them after recreation.
     */
    public static ImageViewerFragment newInstance(Photo galleryItem, long categoryId) {
        ImageViewerFragment fragment = new ImageViewerFragment();

        Bundle args = new Bundle();

        args.putParcelable("data", galleryItem);
        args.putLong("cid", categoryId);

        fragment.setArguments(args);

        return fragment;
    }


    /**
     * The framework needs an empty public constructor to re-create the fragment.
     */
    public ImageViewerFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments galleryItem stays null, yet onViewCreated and onDetach read its
        // fields, so the fragment is expected to be created through newInstance.
        if (getArguments() != null) {
            galleryItem = getArguments().getParcelable("data");
            categoryId = getArguments().getLong("cid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.browser_imageviewr, container, false);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener is taken only from a parent fragment. If the parent does not implement it,
        // taps and the open action do nothing.
        if (getParentFragment() instanceof ImageViewerListener) {
            listener = (ImageViewerListener) getParentFragment();
        }

        // Registering here lets obDownloadStartEvent receive start events. The matching unregister
        // is in onDetach, and EventBus rejects a second register of the same subscriber.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Everything attached while the fragment was alive is detached here, so that download
        // callbacks stop reaching a fragment whose views are gone.
        EventBus.getDefault().unregister(this);

        // disable listener
        MediaDownloader.removeListener(galleryItem.path, galleryItem.orientation, storageListener);
        MediaDownloader.removeListener(galleryItem.path, galleryItem.orientation, completionListener);
        ServiceGenerator.removeDownloadProgressListener(progressListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        touchImageView = (TouchImageView) view.findViewById(R.id.imageView);
        touchImageView.setOnClickListener(this);

        downloadImage = (ImageView) view.findViewById(R.id.download_image);
        downloadImage.setOnClickListener(this);

        view.findViewById(R.id.browser_imageViewer_parent).setOnClickListener(this);

        progressWheel = (CircularProgress) view.findViewById(R.id.progress_wheel);


        // Touch handling is turned on for orientation 2 and off for 3. Any other value leaves the
        // view's default.
        if (galleryItem.orientation == 2) {
            touchImageView.setEnableTouchListener(true);
        } else if (galleryItem.orientation == 3) {
            touchImageView.setEnableTouchListener(false);
        }

        // The tag records which path this view shows. The resolve callback below applies its state
        // only while the tag still holds this path.
        touchImageView.setTag(R.string.ImageShowKey, galleryItem.path);

        // Both controls start hidden and stay hidden until the first state arrives.
        downloadImage.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);

        //resolve image
        try {
            // resolveDownload reports the current state as an Integer through the Callback2, and
            // it wires storageListener and completionListener for later outcomes. If it throws,
            // the error is only logged and both controls stay hidden.
            MediaDownloader.resolveDownload(
                    galleryItem.path,
                    MimeUtils.getExtensionForMediaType(galleryItem.orientation),
                    null, galleryItem.orientation,
                    storageListener,
                    null,
                    completionListener,
                    new Callback2() {
                        @Override
                        public void onResult(Object downloadState) {

                            final Integer state = (Integer) downloadState;

                            if (touchImageView.getTag(R.string.ImageShowKey) != null)
                                if (TextUtils.equals(galleryItem.path, touchImageView.getTag(R.string.ImageShowKey).toString())) {
                                    setDownloadState(state);
                                }

                        }
                    });


        } catch (Exception e) {
            Main.logger.error(e);
        }


    }

    /**
     * Every state change goes through here. The field is written at once, since the download
     * button reads it. The view work is posted to the main handler, so callers on any thread can
     * use this method.
     */
    private void setDownloadState(int state) {

        downloadState = state;

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This check drops stale posts. If setDownloadState(2) and then
                // setDownloadState(0) both run before the handler does, the first runnable sees 0
                // != 2 and returns, so only the latest state is drawn.
                if (downloadState != state)
                    return;

                // The wheel is reset before every case, and the cases that show progress turn it
                // back on.
                progressWheel.setProgress(0);
                progressWheel.setVisibility(View.INVISIBLE);

                switch (state) {
                    // State 1 means the item is available. The full item is loaded at a size taken
                    // from the dialog width and the largest screen dimension. Orientation 3 shows
                    // a play icon over it, and orientation 2 hides the button.
                    case 1:

                        progressWheel.setVisibility(View.INVISIBLE);
                        progressWheel.setProgress(0);

                        if (galleryItem.orientation == 3) {
                            downloadImage.setVisibility(View.VISIBLE);
                            downloadImage.setImageResource(R.drawable.file_play);
                        } else if (galleryItem.orientation == 2) {
                            downloadImage.setVisibility(View.INVISIBLE);
                        }

                        try {

                            ImageSize size = new ImageSize((int) AppUtils.getDialogWidth(), AppUtils.getMaxScreenDimension());

                            ImageLoader2.getInstance().loadToken(touchImageView,
                                    MimeUtils.getExtensionForMediaType(galleryItem.orientation),
                                    galleryItem.orientation,
                                    galleryItem.path,
                                    size.width,
                                    size.height,
                                    galleryItem.orientation != 9);


                            // The zoom is reset to 1 half a second after the load call, so the
                            // view starts unzoomed on the new image.
                            Main.mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    touchImageView.setZoom(1);
                                }
                            }, 500);

                        } catch (Exception e) {
                            Main.logger.error(e);
                        }

                        break;
                    // State 2 is a running download with no thumbnail. The cancel icon and
                    // progress wheel are shown, and no image is loaded.
                    case 2:
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        downloadImage.setVisibility(View.VISIBLE);
                        downloadImage.setImageResource(R.drawable.file_cancel);
                        progressWheel.setVisibility(View.VISIBLE);

                        break;
                    // State 5 is like state 2, except that a thumbnail exists. The thumbnail is
                    // loaded as a jpg of media type 1 behind the progress wheel.
                    case 5:
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        downloadImage.setVisibility(View.VISIBLE);
                        downloadImage.setImageResource(R.drawable.file_cancel);
                        progressWheel.setVisibility(View.VISIBLE);

                        //load thumb
                        ImageLoader2.getInstance().loadToken(touchImageView,
                                "jpg",
                                1,
                                galleryItem.path,
                                AppUtils.getMinScreenDimension(),
                                AppUtils.getMaxScreenDimension(),
                                true);

                        Main.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                touchImageView.setZoom(1);
                            }
                        }, 500);

                        break;

                    // State 0 means nothing is available. The download icon is shown, and the
                    // image is cleared by setting resource 0.
                    case 0:
                        downloadImage.setVisibility(View.VISIBLE);
                        downloadImage.setImageResource(R.drawable.file_download);

                        progressWheel.setVisibility(View.INVISIBLE);
                        progressWheel.setProgress(0);

                        touchImageView.setImageResource(0);
                        break;

                    // State 4 means only a thumbnail exists. It is shown together with the
                    // download icon so the user can fetch the full item.
                    case 4:
                        downloadImage.setVisibility(View.VISIBLE);
                        downloadImage.setImageResource(R.drawable.file_download);


                        //load thumb
                        ImageLoader2.getInstance().loadToken(touchImageView,
                                "jpg",
                                1,
                                galleryItem.path,
                                AppUtils.getMinScreenDimension(),
                                AppUtils.getMaxScreenDimension(),
                                true);

                        Main.mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                touchImageView.setZoom(1);
                            }
                        }, 500);

                        break;


                }

            }
        });


    }


    /**
     * Starts the download if the file is missing, reports to storageListener, and attaches the
     * progress listener. Callers set state 2 or 5 themselves right after this call. A failure is
     * only logged, so the state the caller set stays in place.
     */
    private void startDownload() {

        try {
            MediaDownloader.downloadIfMissing(
                    galleryItem.path,
                    MimeUtils.getExtensionForMediaType(galleryItem.orientation),
                    galleryItem.orientation,
                    false,
                    true,
                    storageListener);

            ServiceGenerator.addDownloadProgressListener(progressListener);

        } catch (Exception e) {
            Main.logger.error(e);
        }

    }


    /**
     * Runs on a background thread for each Label posted on the default bus, and only a label equal
     * to this item's path counts. It joins a download started elsewhere by attaching the progress
     * and storage listeners. It then picks state 5 when a thumbnail exists and 2 otherwise. If the
     * thumbnail check throws, the state is left unchanged.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void obDownloadStartEvent(Label label) {

        if (label.label == null)
            return;

        if (!galleryItem.path.equals(label.label))
            return;

        ServiceGenerator.addDownloadProgressListener(progressListener);
        MediaDownloader.attachListener(galleryItem.path, galleryItem.orientation, storageListener);

        try {

            boolean exists = MediaStorage.thumbExists(galleryItem.path);

            if (exists) {
                setDownloadState(5);
                return;
            }

            setDownloadState(2);

        } catch (Exception e) {
            return;
        }

    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            // A tap on the background and a tap on the image both go to the parent listener, when
            // one is attached.
            case R.id.browser_imageViewer_parent:

                if (listener != null) {
                    listener.onImageTapped();
                }
                break;


            case R.id.imageView:

                if (listener != null) {
                    listener.onImageTapped();
                }
                break;


            case R.id.download_image:
                // The download button acts on the last state set: 0 and 4 start a download, 2 and
                // 5 cancel it, and 1 opens the item.
                switch (downloadState) {
                    case 0:
                        // The path is taken out of the repository's pending set before the
                        // download starts. From state 0 the next state is 2, because there is no
                        // thumbnail.
                        if (MessageRepository.getInstance().pendingIds.contains(galleryItem.path))
                            MessageRepository.getInstance().pendingIds.remove(galleryItem.path);

                        startDownload();
                        setDownloadState(2);
                        break;
                    // Starting from state 4 follows the same path but moves to state 5, because
                    // the thumbnail stays visible.
                    case 4:

                        if (MessageRepository.getInstance().pendingIds.contains(galleryItem.path))
                            MessageRepository.getInstance().pendingIds.remove(galleryItem.path);

                        startDownload();
                        setDownloadState(5);
                        break;
                    // Cancelling a download that has no thumbnail cleans it up and returns to
                    // state 0.
                    case 2:
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        MediaDownloader.cancelAndCleanup(galleryItem.path, galleryItem.orientation);
                        setDownloadState(0);
                        break;
                    // Cancelling a download that has a thumbnail returns to state 4. It also puts
                    // the path back in the pending set, which a restart from state 0 or 4 removes
                    // it from.
                    case 5:

                        ServiceGenerator.addDownloadProgressListener(progressListener);

                        MediaDownloader.cancelAndCleanup(galleryItem.path, galleryItem.orientation);

                        MessageRepository.getInstance().pendingIds.add(galleryItem.path);

                        setDownloadState(4);
                        break;
                    case 1:

                        // From API 16 on, the file's URI is handed to the parent listener. Without
                        // a listener nothing happens, and a missing file or a storage error is
                        // ignored.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            if (listener == null)
                                return;

                            try {
                                listener.onImageSelected(MimeUtils.getFileUri(
                                        getContext(),
                                        MediaStorage.getFileByKey(
                                                galleryItem.path,
                                                MimeUtils.getExtensionForMediaType(galleryItem.orientation),
                                                galleryItem.orientation)));

                            } catch (final FileNotFoundException | StorageException ignore) {
                                return;
                            }
                        } else {

                            // On older versions the file is opened directly with a chooser for
                            // apps that handle video, and read access to the URI is granted to the
                            // chosen app. Any failure is logged.
                            try {

                                //start media player

                                Intent myIntent = new Intent(Intent.ACTION_VIEW);
                                myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                myIntent.setDataAndType(MimeUtils.getFileUri(getContext(), MediaStorage.getFileByKey(
                                        galleryItem.path,
                                        MimeUtils.getExtensionForMediaType(galleryItem.orientation),
                                        galleryItem.orientation)), "video/*");
                                startActivity(Intent.createChooser(myIntent, "Complete action using"));

                            } catch (Exception e) {

                                Main.logger.error(e);
                            }

                        }

                        break;

                }

                break;
        }
    }

    /**
     * A parent fragment implements this to receive taps on the page and the URI of an item that is
     * fully available.
     */
    public interface ImageViewerListener {
        void onImageSelected(Uri fileUri);

        void onImageTapped();
    }
}
