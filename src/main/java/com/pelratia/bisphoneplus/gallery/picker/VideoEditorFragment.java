/*
 * Reads the selected items from GalleryLoader.galleryData when the view is created, plays the
 * first one and fills a spinner. Entry 0 of the spinner is a fixed label, and the later entries
 * are the quality names the transcoder builds for that first video. The variants are built on a
 * new worker thread, once to fill the spinner and again for each video when send is pressed, and
 * the results are posted back through Main.mainHandler. The chosen settings are stored on each
 * Photo's transcode field before the list goes to the VideoEditorListener. Playback is stopped on
 * pause and started again on resume.
 */
package com.pelratia.bisphoneplus.gallery.picker;

import android.bisphone.com.transcoderlib.core.MediaFileInfo;
import android.bisphone.com.transcoderlib.core.TranscodeSettings;
import android.bisphone.com.transcoderlib.core.Transcoder;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.VideoView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.messaging.GalleryLoader;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Plays the first selected video and offers the qualities it can be sent in. The first entry
 * sends the videos as they are; any other gives each video the transcode settings of that
 * quality, written to the temporary directory under the video's id.
 */
public final class VideoEditorFragment extends AdjustTrackedFragment implements View.OnClickListener {
    private static final String KEY_ACTION = "action";
    private static final String KEY_DISPLAY_NAME = "displayName";

    private final List<Photo> videos = new ArrayList<>();
    /**
     * Index-aligned with the spinner: entry 0 means send unchanged, and later entries are keys
     * into the map from variantsOf.
     */
    private final List<String> qualities = new ArrayList<>();
    private VideoView videoView;
    private Spinner qualitySpinner;
    private Button cancelButton, sendButton;
    private VideoEditorListener listener;
    /**
     * Set by onPause, so onResume restarts the video only after it was actually stopped and not on
     * the first resume.
     */
    private boolean playbackStopped;

    public static VideoEditorFragment newInstance(int action, String displayName) {
        VideoEditorFragment fragment = new VideoEditorFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_ACTION, action);
        args.putString(KEY_DISPLAY_NAME, displayName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        videoView = new VideoView(context);
        root.addView(videoView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        qualitySpinner = new Spinner(context);
        root.addView(qualitySpinner, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout bar = new LinearLayout(context);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        cancelButton = addButton(bar, getString(R.string.gallery_cancel));
        sendButton = addButton(bar, getString(R.string.call_send_upper_case));
        return root;
    }

    private Button addButton(LinearLayout bar, String label) {
        Button button = new Button(bar.getContext());
        button.setText(label);
        button.setOnClickListener(this);
        bar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        return button;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videos.clear();
        if (GalleryLoader.galleryData != null) {
            videos.addAll(GalleryLoader.galleryData.selectedPhotos.values());
        }
        qualities.clear();
        // The plain entry always comes first, so the spinner has a choice even before any variants
        // arrive, or when there are none.
        qualities.add(getString(R.string.gallery_media_type_video));
        if (!videos.isEmpty()) {
            videoView.setVideoURI(Uri.fromFile(new File(videos.get(0).path)));
            videoView.start();
            // Reading the tracks touches the file, so the choices are filled in off the main thread.
            final Photo first = videos.get(0);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<String, TranscodeSettings> variants = variantsOf(first);
                    Main.mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The names are appended after entry 0 in the map's iteration order,
                            // and the spinner is given a new adapter to show them.
                            qualities.addAll(variants.keySet());
                            showQualities();
                        }
                    });
                }
            }).start();
        }
        // Shown at once with only entry 0; the worker adds the rest later.
        showQualities();
    }

    private void showQualities() {
        // The worker's result may arrive after the fragment has left its host. isAdded skips the
        // update then, since getContext would be null.
        if (qualitySpinner != null && isAdded()) {
            qualitySpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.gallery_spinner_item, qualities));
        }
    }

    private static Map<String, TranscodeSettings> variantsOf(Photo video) {
        String output;
        try {
            // The output file is named by the video's id; for example, id 42 writes 42.mp4 in that
            // directory.
            output = MediaStorage.getDirectoryPath(9) + File.separator + video.id + ".mp4";
        } catch (StorageException e) {
            // On failure an empty map is returned. No quality names are added, and a send with a
            // quality gives that video no settings.
            Main.logger.error(e);
            return new java.util.LinkedHashMap<>();
        }
        return new Transcoder().new QualityVariants(output, new MediaFileInfo(video.path), false).buildVariants();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getParentFragment() instanceof VideoEditorListener) {
            listener = (VideoEditorListener) getParentFragment();
        } else if (context instanceof VideoEditorListener) {
            listener = (VideoEditorListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement VideoEditorListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playbackStopped && !videos.isEmpty()) {
            playbackStopped = false;
            videoView.setVideoURI(Uri.fromFile(new File(videos.get(0).path)));
            videoView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping releases the player, which is why onResume sets the Uri again before starting.
        videoView.stopPlayback();
        playbackStopped = true;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        // With no videos, every button only closes the editor.
        if (v == cancelButton || videos.isEmpty()) {
            listener.onEditorClosed();
            return;
        }
        final int choice = qualitySpinner.getSelectedItemPosition();
        // Position 0 is the plain entry, and -1 (no selection) is treated the same. Any earlier
        // settings are cleared so each video goes as it is.
        if (choice <= 0) {
            for (Photo video : videos) {
                video.transcode = null;
            }
            listener.onItemsConfirmed(new ArrayList<>(videos), false);
            return;
        }
        // The name is read on the main thread, before the worker starts.
        final String quality = qualities.get(choice);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Every video gets the chosen quality where it has one; others are sent as they are.
                for (Photo video : videos) {
                    // Each video's own variants are built, since the source and output path differ
                    // per video. They are matched by name against the choice made from the first
                    // video's list.
                    video.transcode = variantsOf(video).get(quality);
                }
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again because the fragment may have detached while the worker
                        // ran.
                        if (listener != null) {
                            listener.onItemsConfirmed(new ArrayList<>(videos), false);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The picker that hosts the video editor.
     */
    public interface VideoEditorListener {
        void onItemsConfirmed(List<Photo> photos, boolean isCamera);

        void onEditorClosed();
    }
}
