/*
 * Renders an audio file message in a chat list and lets its one button drive both the file
 * transfer and playback. updateState takes a TimestampedValue, drops it when it is older than the
 * held one, and on the main thread picks icons and visibility for values 0 to 3. The MusicPlayer
 * singleton reports track selection, flags and progress, and callbacks whose key matches fileId
 * refresh state 1 and move the seek bar. register and unregister must be called in pairs so this
 * holder stops getting player callbacks once it is detached. Taps go through onClick, and user
 * drags on the seek bar go to MusicPlayer.seekTo.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.audioManager.ProgressListener;
import com.pelratia.bisphoneplus.audioManager.TrackListener;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.TimestampedValue;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

/**
 * Acts as its own seek bar, track and progress listener, so the same instance is handed to the
 * seek bar in the constructor and to MusicPlayer in register.
 */
public final class AudioMessageHolder
        extends FileMessageRow
        implements SeekBar.OnSeekBarChangeListener,
        TrackListener,
        ProgressListener {

    private AppCompatSeekBar seekBar;
    private TextView durationView;
    /**
     * Set from onTrackFlagChanged; while true, the next state-1 refresh shows the idle play look
     * once and then clears it.
     */
    private boolean seeking = false;

    public AudioMessageHolder(View itemView) {
        super(itemView);
        storageType = 5;

        seekBar = (AppCompatSeekBar) itemView.findViewById(R.id.row_chat_file_seekbar);
        // Set once here rather than in bind, since the holder and its seek bar are reused for
        // every message it shows.
        seekBar.setOnSeekBarChangeListener(this);

        durationView = (TextView) itemView.findViewById(R.id.chat_mine_file_duration);
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        // The current track is matched by fileId. TextUtils.equals treats two nulls as equal, so a
        // null fileId is ruled out first and never taken as the current track.
        if (fileId != null && TextUtils.equals(MusicPlayer.getInstance().getCurrentTrackKey(), fileId)) {
            seekBar.setVisibility(View.VISIBLE);
            durationView.setVisibility(View.VISIBLE);
            fileSizeView.setVisibility(View.INVISIBLE);
            forwardCountContainer.setVisibility(View.GONE);
        } else {
            // Rows that are not the current track show size and forward count instead of the seek
            // bar and remaining time.
            seekBar.setVisibility(View.INVISIBLE);
            durationView.setVisibility(View.INVISIBLE);
            fileSizeView.setVisibility(View.VISIBLE);
            forwardCountContainer.setVisibility(View.VISIBLE);
        }
        // Both start hidden on every bind; updateState then shows them again for the current
        // transfer state.
        downloadButton.setVisibility(View.INVISIBLE);
        progressWheel.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateState(TimestampedValue state) {
        // A state older than the held one is dropped so a late update cannot overwrite a newer
        // one; equal createdAt values still pass.
        if (state.createdAt < transferState.createdAt) {
            return;
        }
        transferState = state;
        Runnable updater = new Runnable() {
            @Override
            public void run() {
                // The wheel is reset and hidden before the switch so every case starts from the
                // same baseline and only cases 2 and 3 show it.
                progressWheel.setProgress(0);
                progressWheel.setVisibility(View.INVISIBLE);
                switch (transferState.value) {
                    case 0:
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_download);
                        progressWheel.setVisibility(View.INVISIBLE);
                        progressWheel.setProgress(0);
                        break;

                    case 1:
                        // A failed message shows the upload icon; tapping it in state 1 makes
                        // onClick dispatch the stored message again.
                        if (messageStatus == ChatMessage.Status.UPLOAD_FAILED || messageStatus == ChatMessage.Status.FAILED) {
                            downloadButton.setImageResource(R.drawable.file_upload);
                            downloadButton.setVisibility(View.VISIBLE);
                        } else {

                            // The extra button is hidden while the message sequence is negative,
                            // and shown for zero or above.
                            if (row.message.sequence < 0) {
                                extraButton.setVisibility(View.INVISIBLE);
                            } else {
                                extraButton.setVisibility(View.VISIBLE);
                            }
                            progressWheel.setVisibility(View.INVISIBLE);
                            downloadButton.setVisibility(View.VISIBLE);
                            fileSizeView.setVisibility(View.INVISIBLE);
                            forwardCountContainer.setVisibility(View.GONE);
                            // The flag is consumed here: one refresh shows the play icon and hides
                            // the seek bar, then the flag is reset and the method returns before
                            // the player is queried.
                            if (seeking) {
                                downloadButton.setImageResource(R.drawable.audio_play);
                                seekBar.setVisibility(View.INVISIBLE);
                                durationView.setVisibility(View.INVISIBLE);
                                fileSizeView.setVisibility(View.VISIBLE);
                                forwardCountContainer.setVisibility(View.VISIBLE);
                                seeking = false;
                                return;
                            }
                            // Pause icon and seek bar appear only when this file is the player's
                            // current track and it is playing; a selected but paused track falls
                            // back to the play look.
                            boolean isOnTrack = TextUtils.equals(fileId, MusicPlayer.getInstance().getCurrentTrackKey());
                            if (isOnTrack && MusicPlayer.getInstance().isPlaying()) {
                                downloadButton.setImageResource(R.drawable.audio_pause);
                                seekBar.setVisibility(View.VISIBLE);
                                durationView.setVisibility(View.VISIBLE);
                                fileSizeView.setVisibility(View.INVISIBLE);
                                forwardCountContainer.setVisibility(View.GONE);
                            } else {
                                downloadButton.setImageResource(R.drawable.audio_play);
                                seekBar.setVisibility(View.INVISIBLE);
                                durationView.setVisibility(View.INVISIBLE);
                                fileSizeView.setVisibility(View.VISIBLE);
                                forwardCountContainer.setVisibility(View.VISIBLE);
                            }
                        }
                        break;

                    case 2:
                        // Entering state 2 attaches the download progress listener so the wheel
                        // follows the transfer; state 3 does the same for uploads.
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        progressWheel.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        ServiceGenerator.addUploadProgressListener(progressListener);
                        progressWheel.setVisibility(View.VISIBLE);
                        downloadButton.setVisibility(View.VISIBLE);
                        downloadButton.setImageResource(R.drawable.file_cancel);
                        break;
                }
            }
        };
        // Views are only touched on the main thread: the updater runs inline there, otherwise it
        // is posted to Main.mainHandler.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updater.run();
        } else {
            Main.mainHandler.post(updater);
        }
    }

    @Override
    public void unregister() {
        super.unregister();
        // Removes both player listeners added in register, so a recycled holder no longer reacts
        // to another row's track.
        MusicPlayer.getInstance().removeProgressListener(this);
        MusicPlayer.getInstance().removePlaybackListener(this);
    }

    @Override
    public void register() {
        super.register();
        MusicPlayer.getInstance().addPlaybackListener(this);
        MusicPlayer.getInstance().addProgressListener(this);
    }

    @Override
    public void onTrackSelected(String trackKey) {
        if (TextUtils.equals(trackKey, fileId)) {
            // Selecting this file refreshes the row in state 1, which picks the pause or play look
            // from the player.
            updateState(new TimestampedValue(1));
        }
    }

    @Override
    public void onTrackFlagChanged(String trackKey, boolean seekable) {
        if (TextUtils.equals(trackKey, fileId)) {
            // The flag must be stored before updateState, since the state-1 branch reads it.
            seeking = seekable;
            updateState(new TimestampedValue(1));
        }
    }

    @Override
    public void onTrackProgress(String trackKey, final int max) {
        if (TextUtils.equals(trackKey, fileId)) {
            updateState(new TimestampedValue(1));
            // setMax is posted to the main handler so the seek bar is changed on the UI thread.
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    seekBar.setMax(max);
                }
            });
        }
    }

    @Override
    public void onPlaybackProgress(String trackKey, final int total, final int current) {
        if (TextUtils.equals(trackKey, fileId)) {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The max is only raised when the position passes it; for example with max 0,
                    // total 60000 and current 15000, max becomes 60000 before progress is set.
                    if (seekBar.getMax() < current) {
                        seekBar.setMax(total);
                    }
                    seekBar.setProgress(current);
                    // Shows the time left: with total 60000 and current 15000 the label formats
                    // 45000.
                    durationView.setText(TimeFormatter.formatDuration((long) (total - current)));
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.download_image) {
            switch (transferState.value) {
                case 0:
                    // Starting a download removes fileId from the repository's pendingIds;
                    // cancelling in case 2 adds it back.
                    MessageRepository.getInstance().pendingIds.remove(fileId);
                    startDownload();
                    ServiceGenerator.addDownloadProgressListener(progressListener);
                    updateState(new TimestampedValue(2));
                    break;

                case 2:
                    MessageRepository.getInstance().pendingIds.add(fileId);
                    // Cancels the transfer and returns the row to state 0 with the download icon,
                    // then detaches the download listener.
                    MediaDownloader.cancelAndCleanup(fileId, 7);
                    updateState(new TimestampedValue(0));
                    ServiceGenerator.removeDownloadProgressListener(progressListener);
                    break;

                case 3:
                    // Cancelling an upload logs any exception; no state change is made here.
                    try {
                        MediaDownloader.cancelDownload(fileId, sourceType);
                        ServiceGenerator.removeUploadProgressListener(progressListener);
                    } catch (Exception e) {
                        Main.logger.error(e);
                    }
                    break;

                case 1:
                    if (messageStatus == ChatMessage.Status.UPLOAD_FAILED || messageStatus == ChatMessage.Status.FAILED) {
                        MessageRepository.getInstance().dispatchStoredMessage(row.message, messageItem.getId(), messageItem.service);
                    } else {
                        // If this file is already the player's track, the tap only toggles play
                        // and pause.
                        if (TextUtils.equals(fileId, MusicPlayer.getInstance().getCurrentTrackKey())) {
                            MusicPlayer.getInstance().togglePlayPause();
                        } else if (messageItem.placeholder) {
                            // Placeholder items hand the request to the listener instead of the
                            // player.
                            listener.onPlaylistRequested(fileId, 1);
                        } else {
                            int permission = 3;
                            // With the permission, playback of the conversation starts at this
                            // file; without it the conversation is only set on the player and the
                            // permission is requested, so context must be an Activity.
                            if (PermissionUtils.isPermissionGranted(permission)) {
                                MusicPlayer.getInstance().playConversation(messageItem.getConversationId(), fileId, 1);
                            } else {
                                MusicPlayer.getInstance().setConversation(messageItem.getConversationId(), fileId, 1);
                                PermissionUtils.requestPermission((Activity) context, permission, 19);
                            }
                        }
                        // Refreshes the icon right after the player call instead of waiting for a
                        // callback.
                        updateState(new TimestampedValue(1));
                    }
                    break;
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls from onPlaybackProgress arrive with fromUser false and
        // are ignored, so only drags seek and no feedback loop forms.
        if (!fromUser) {
            return;
        }
        MusicPlayer.getInstance().seekTo(progress, true);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
