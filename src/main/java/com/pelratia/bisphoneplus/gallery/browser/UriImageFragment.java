/*
 * Builds its layout in code: a black FrameLayout holding a VideoView that fills it, with a
 * MediaController anchored to the video. Playback of the Uri from the arguments starts as soon as
 * the view is created, and onResume stretches the dialog window to the full screen.
 */
package com.pelratia.bisphoneplus.gallery.browser;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pelratia.bisphoneplus.ui.BaseDialogFragment;

/**
 * Full-screen dialog that plays the media file at a content Uri, with the standard playback
 * controls.
 */
public final class UriImageFragment extends BaseDialogFragment {
    private static final String KEY_URI = "uri";

    /**
     * The Uri is kept in the arguments bundle, so it is restored if the system recreates the
     * fragment.
     */
    public static UriImageFragment newInstance(Uri uri) {
        UriImageFragment fragment = new UriImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_URI, uri);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        VideoView videoView = new VideoView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.CENTER));
        MediaController controller = new MediaController(inflater.getContext());
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        videoView.setVideoURI((Uri) getArguments().getParcelable(KEY_URI));
        videoView.start();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The window is sized in onResume, after the dialog exists. Both checks skip the sizing
        // when the fragment is shown without a dialog.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
