/*
 * Shows one audio message in the chat list and drives its download, upload and playback controls.
 * bind decodes the message body to get the file id and duration, sizes the bubble, then calls
 * refresh, which asks MediaDownloader for the file's current transfer state. That result, taps on
 * the play icon, EventBus start events, transfer callbacks and MusicPlayer track callbacks all
 * feed updateState. updateState keeps a single playState and redraws the icon, progress wheel and
 * seek bar on the main thread. register and unregister add and remove the MusicPlayer listeners,
 * and unregister also detaches every download and transfer callback this row attached for fileId.
 */
package com.pelratia.bisphoneplus.ui.messaging.chatrow;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.AppCompatSeekBar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.audioManager.ProgressListener;
import com.pelratia.bisphoneplus.audioManager.TrackListener;
import com.pelratia.bisphoneplus.concurrent.Label;
import com.pelratia.bisphoneplus.concurrent.NamedString;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.httpManager.callback.LocationCallback;
import com.pelratia.bisphoneplus.httpManager.httpConfiguration.ServiceGenerator;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.TimestampedValue;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.component.CircularProgress;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import core.comn.type.AudioMsg;
import core.comn.type.MsgBody;

import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holder for an audio message row.
 */
public final class AudioMessageViewHolder extends ChatRowHolder implements SeekBar.OnSeekBarChangeListener, TrackListener, ProgressListener
{
    /**
     * Passed with fileId to every MediaDownloader call in this holder so each call refers to the
     * same transfer; it is set to 4 in the constructor.
     */
    private final int attempts;

    /**
     * Shows transfer progress in degrees from 0 to 360. progressListener writes it, and each
     * redraw in updateState resets it to 0.
     */
    CircularProgress progressWheel;
    private TextView timeStamp;
    private TextView durationView;
    private final RelativeLayout bubbleView;
    private AppCompatSeekBar seekBar;
    private ImageView playImage;

    // 0 and 4: not downloaded, 1: ready to play, 2: downloading, 3: uploading
    private TimestampedValue playState;
    /**
     * Decoded in bind from the row's body bytes; urlCallback rebuilds it with a new OID once the
     * upload response gives the file's identity.
     */
    private MsgBody msgBody;
    /**
     * fileId is the key for every downloader, player and progress lookup in this row; it starts as
     * the audio OID and urlCallback may replace it. durationText is kept so state 1 can restore
     * the label after playback has shown a countdown.
     */
    private String durationText, fileId;

    /**
     * isMine is recomputed on each updateState and selects the "mine" drawables. isPlaying is set
     * by onTrackFlagChanged and cleared after the next state-1 redraw reads it.
     */
    private boolean isMine = false, isPlaying = false;

    /**
     * Looks up the views once and routes clicks on the bubble, the root and the play icon to
     * onClick. The play icon stays hidden until the first updateState redraw makes it visible.
     */
    public AudioMessageViewHolder(View itemView) {
        super(itemView);
        attempts = 4;

        progressWheel = (CircularProgress) itemView.findViewById(R.id.progress_wheel);
        timeStamp = (TextView) this.itemView.findViewById(R.id.chat_mine_time_stamp);
        durationView = (TextView) this.itemView.findViewById(R.id.row_chat_duration);

        bubbleView = (RelativeLayout) itemView.findViewById(R.id.row_chat_bubble);
        bubbleView.setOnClickListener(this);

        bubbleRoot = (RelativeLayout) itemView.findViewById(R.id.row_chat_mine_text_root);
        bubbleRoot.setOnLongClickListener(this);
        bubbleRoot.setOnClickListener(this);

        seekBar = (AppCompatSeekBar) itemView.findViewById(R.id.row_chat_mine_audio_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        seekBar.setPadding(0, 0, 0, 0);

        playImage = (ImageView) itemView.findViewById(R.id.row_chat_audio_play_img);
        playImage.setVisibility(View.INVISIBLE);
        playImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The base handling runs before the selection check, so it still receives taps while
        // messages are selected.
        super.onClick(view);

        // if status is not none, then status is selectionMode
        if (ChatRowHolder.selectedMessages.size() > 0) {
            return;
        }

        switch (view.getId()) {
            case R.id.row_chat_audio_play_img:
                // A failed send or upload is resent through MessageRepository instead of being
                // played or downloaded, whatever playState holds.
                if (messageStatus == ChatMessage.Status.FAILED || messageStatus == ChatMessage.Status.UPLOAD_FAILED) {
                    MessageRepository.getInstance().dispatchStoredMessage(row.message, messageItem.getId(), messageItem.service);
                } else {
                    // What a tap does depends on playState: states 0 and 4 start a download, 1
                    // plays or pauses, 2 cancels the download and 3 restarts the transfer.
                    switch (playState.value) {
                        case 0:
                        case 4:
                            // unmark as pending
                            if (MessageRepository.getInstance().pendingIds.contains(fileId)) {
                                // This undoes the pending mark that a cancel in state 2 adds, so a
                                // resumed download is no longer listed as pending.
                                MessageRepository.getInstance().pendingIds.remove(fileId);
                            }
                            try {
                                // An exception from starting the download is only logged. The row
                                // still switches to state 2 and stays there until transferCallback
                                // or an event reports otherwise.
                                MediaDownloader.downloadIfMissing(fileId, "amr", attempts, false /*preview*/, true, transferCallback);
                                ServiceGenerator.addDownloadProgressListener(progressListener);
                            } catch (Exception e) {
                                Main.logger.error(e);
                            }
                            updateState(new TimestampedValue(2));
                            break;
                        case 1:
                            // If this file is already the player's current track, the tap only
                            // toggles play and pause and returns without calling updateState.
                            if (TextUtils.equals(MusicPlayer.getInstance().getCurrentTrackKey(), fileId)) {
                                MusicPlayer.getInstance().togglePlayPause();
                                return;
                            } else {
                                // Placeholder items hand the file to the listener to build a
                                // playlist. Otherwise the conversation plays at once if permission
                                // 3 is granted. If it is not, the track is queued with
                                // setConversation and the permission is requested with request
                                // code 19.
                                if (messageItem.placeholder) {
                                    listener.onPlaylistRequested(fileId, 2);
                                } else if (PermissionUtils.isPermissionGranted(3)) {
                                    MusicPlayer.getInstance().playConversation(messageItem.getConversationId(), fileId, 2);
                                } else {
                                    MusicPlayer.getInstance().setConversation(messageItem.getConversationId(), fileId, 2);
                                    PermissionUtils.requestPermission((Activity) context, 3, 19);
                                }
                            }
                            updateState(new TimestampedValue(1));
                            break;
                        case 2:
                            // The progress listener is detached before the transfer is cancelled,
                            // so the wheel stops receiving updates for it. fileId is then marked
                            // pending and the row returns to state 0.
                            ServiceGenerator.removeDownloadProgressListener(progressListener);
                            MediaDownloader.cancelAndCleanup(fileId, attempts);
                            // add to the pending set
                            MessageRepository.getInstance().pendingIds.add(fileId);
                            updateState(new TimestampedValue(0));
                            break;
                        // While uploading, a tap registers upload progress, cancels the transfer
                        // for fileId and downloads it again; nothing happens for FAILED.
                        case 3:
                            if (messageStatus != ChatMessage.Status.FAILED) {
                                try {
                                    ServiceGenerator.addUploadProgressListener(progressListener);
                                    MediaDownloader.cancelDownload(fileId, attempts);
                                    MediaDownloader.downloadIfMissing(fileId, "amr", attempts, false /*preview*/, true, transferCallback);
                                } catch (Exception e) {
                                    Main.logger.error(e);
                                }
                            }
                            break;
                    }
                }
                break;
        }
    }

    @Override
    public void bind(Context context, boolean groupedWithPrevious) {
        super.bind(context, groupedWithPrevious);
        // Each bind starts from state 0 with the seek bar disabled, so nothing from the row this
        // holder showed before carries over; refresh then supplies the real state.
        playState = new TimestampedValue(0);
        seekBar.setEnabled(false);

        try {
            msgBody = MsgBody.ADAPTER.decode(row.message.bodyBytes);
            fileId = msgBody.audioMsg.OID;
            // The duration is multiplied by 1000 before formatting, so a value of 2.5 becomes
            // 2500.
            durationText = TimeFormatter.formatDuration((long) (msgBody.audioMsg.duration * 1000));

            durationView.setText(durationText);
            progressWheel.setVisibility(View.INVISIBLE);
            playImage.setVisibility(View.INVISIBLE);

            // If decoding throws, the error is only logged and refresh is skipped, but the bubble
            // width and the time stamp below are still set.
            refresh();
        } catch (Exception e) {
            Main.logger.error(e);
        }

        // this is to resize bubble views depending on the screen size
        float size = AppUtils.getMinScreenDimension() < AppUtils.dpToPx(552.0f) ? AppUtils.dpToPx(232.0f) :
                AppUtils.dpToPx(360.0f);

        // For example, a screen whose smaller side is 360dp gives 360 < 552, so the bubble is
        // 232dp wide; a screen with a 600dp smaller side gets 360dp.
        ViewGroup.LayoutParams layoutParams = bubbleView.getLayoutParams();
        layoutParams.width = (int) size;
        bubbleView.setLayoutParams(layoutParams);

        timeStamp.setText(TimeFormatter.formatHourMinute(row.message.timestamp));
    }

    @Override
    public void refresh() {
        // pending is built before the resolve call, and only its value is filled in when the
        // result arrives. updateState therefore compares the timestamp taken before the call
        // against any state set while resolving.
        final TimestampedValue pending = new TimestampedValue();
        MediaDownloader.resolveDownload(fileId, "amr",
                row.message.modifiedTime == UserAccount.getInstance().myContact.userId, attempts, transferCallback, urlCallback, null, new Callback2() {
                    @Override
                    public void onResult(Object arguments) {
                        Integer state = (Integer) arguments;
                        // The holder may have been rebound to another message by the time the
                        // result arrives. If the view's sequence tag is missing or differs from
                        // this row's sequence, the result is dropped.
                        if (itemView.getTag(R.string.ViewHolderSeqKey) == null || Integer.parseInt(itemView.getTag(R.string.ViewHolderSeqKey).toString()) != row.message.sequence) {
                            return;
                        }

                        // observe result after the resolver result
                        if (state == 3) {
                            // State 3 is an upload in progress, so urlCallback is attached to
                            // receive the file's identity when the upload ends.
                            MediaDownloader.attachListener(fileId, attempts, urlCallback);
                        }
                        pending.value = state;
                        // When the file is ready and is already playing in the player, the seek
                        // bar maximum is taken from the player's duration before the redraw.
                        if (pending.value == 1 &&
                                TextUtils.equals(MusicPlayer.getInstance().getCurrentTrackKey(), fileId)
                                && MusicPlayer.getInstance().isPlaying()) {
                            seekBar.setMax(MusicPlayer.getInstance().getDuration());
                        }
                        updateState(pending);
                    }
                });
    }

    @Override
    public void unregister() {
        // Removes every callback this row may have attached, including the one under fileId plus
        // "-secure" that is used for forwarded uploads.
        super.unregister();
        MusicPlayer.getInstance().removePlaybackListener(this);
        MusicPlayer.getInstance().removeProgressListener(this);

        MediaDownloader.removeListener(fileId, attempts, transferCallback);
        MediaDownloader.removeListener(fileId, attempts, urlCallback);
        MediaDownloader.removeListener(fileId + "-secure", attempts, urlCallback);
        ServiceGenerator.removeUploadProgressListener(progressListener);
        ServiceGenerator.removeDownloadProgressListener(progressListener);
    }

    @Override
    public void register() {
        super.register();
        // Playback and progress callbacks only reach this row between register and unregister.
        MusicPlayer.getInstance().addPlaybackListener(this);
        MusicPlayer.getInstance().addProgressListener(this);
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onDownloadStartEvent(Label event) {
        // Runs on an EventBus background thread. A start event for this file moves the row to
        // state 2 and attaches the download progress listener, and updateState posts the redraw to
        // the main thread.
        if (event.label != null && fileId.equals(event.label)) {
            updateState(new TimestampedValue(2));
            ServiceGenerator.addDownloadProgressListener(progressListener);
        }
    }

    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onUploadStartEvent(NamedString event) {
        // Only a row whose message is still UPLOADING reacts. It moves to state 3 and attaches
        // urlCallback under the same key the event named.
        if (event.name != null) {
            // its own upload/fakeUpload
            if (fileId.equals(event.name)) {
                if (row.message.status == ChatMessage.Status.UPLOADING) {
                    updateState(new TimestampedValue(3));
                    MediaDownloader.attachListener(fileId, attempts, urlCallback);
                }
            }
            // upload/fakeUpload of the forwarded file
            else if (event.name.equals(fileId + "-secure") && row.message.status == ChatMessage.Status.UPLOADING) {
                updateState(new TimestampedValue(3));
                MediaDownloader.attachListener(fileId + "-secure", attempts, urlCallback);
            }
        }
    }

    /**
     * Every state change goes through here. isMine is refreshed first, then any value whose
     * createdAt is older than the current playState is ignored, so a late result cannot undo a
     * newer one.
     */
    private void updateState(TimestampedValue value) {
        isMine = row.message.modifiedTime == UserAccount.getInstance().myContact.userId;
        if (value.createdAt < playState.createdAt) return;
        playState = value;

        // The redraw first resets the icon, the wheel and the seek bar, then the case for
        // playState sets what that state shows.
        Runnable view = new Runnable() {
            @Override
            public void run() {
                playImage.setVisibility(View.VISIBLE);
                progressWheel.setProgress(0.0f);
                progressWheel.setVisibility(View.INVISIBLE);
                seekBar.setEnabled(false);

                switch (playState.value) {
                    case 2:
                        // The download progress listener is attached again here, so states that
                        // come from events or refresh also get progress, not only states set by
                        // taps.
                        ServiceGenerator.addDownloadProgressListener(progressListener);
                        progressWheel.setVisibility(View.VISIBLE);
                        playImage.setImageResource(R.drawable.ic_audio_cancel);
                        if (!isMine) {
                            playImage.setImageResource(R.drawable.ic_audio_cancel_bg);
                        }
                        break;
                    case 1:
                        int audioPlayDrawable;
                        durationView.setText(durationText);
                        progressWheel.setVisibility(View.INVISIBLE);
                        // When onTrackFlagChanged reported true, this redraw shows the play icon
                        // once and then clears the flag, so later redraws ask the player directly.
                        if (isPlaying) {
                            audioPlayDrawable = R.drawable.audio_other_play;
                            if (isMine) {
                                audioPlayDrawable = R.drawable.audio_mine_play;
                            }
                            playImage.setImageResource(audioPlayDrawable);
                            isPlaying = false;
                        } else {
                            boolean isCurrentTrack = TextUtils.equals(fileId, MusicPlayer.getInstance().getCurrentTrackKey());
                            // Only the track the player is currently playing shows pause and gets
                            // an enabled seek bar; every other ready row shows play.
                            if (isCurrentTrack && MusicPlayer.getInstance().isPlaying()) {
                                audioPlayDrawable = R.drawable.audio_other_pause;
                                if (isMine) {
                                    audioPlayDrawable = R.drawable.audio_mine_pause;
                                }
                                playImage.setImageResource(audioPlayDrawable);
                                seekBar.setEnabled(true);
                            } else {
                                audioPlayDrawable = R.drawable.audio_other_play;
                                if (isMine) {
                                    audioPlayDrawable = R.drawable.audio_mine_play;
                                }
                                playImage.setImageResource(audioPlayDrawable);
                            }
                        }
                        break;
                    case 3:
                        // A failed upload shows the upload icon with no wheel; otherwise the wheel
                        // and a cancel icon are shown while the upload runs.
                        if (messageStatus == ChatMessage.Status.FAILED) {
                            progressWheel.setVisibility(View.INVISIBLE);
                            playImage.setImageResource(R.drawable.ic_audio_upload_bg);
                            if (isMine) {
                                playImage.setImageResource(R.drawable.ic_audio_upload);
                            }
                        } else {
                            progressWheel.setVisibility(View.VISIBLE);
                            playImage.setImageResource(R.drawable.ic_audio_cancel_bg);

                            if (isMine) {
                                playImage.setImageResource(R.drawable.ic_audio_cancel);
                            }
                        }
                        break;
                    case 0:
                        progressWheel.setVisibility(View.INVISIBLE);
                        playImage.setImageResource(R.drawable.ic_audio_download_bg);
                        if (isMine) {
                            playImage.setImageResource(R.drawable.ic_audio_download);
                        }
                        break;
                }
            }
        };

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Already on the main thread, run directly.
            view.run();
        } else {
            // Otherwise, use the main thread handler.
            Main.mainHandler.post(view);
        }
    }

    /**
     * @param trackKey current track key
     */
    @Override
    public void onTrackSelected(String trackKey) {
        // Selecting this file as the current track redraws the row in state 1; other rows ignore
        // the call.
        if (TextUtils.equals(fileId, trackKey)) {
            updateState(new TimestampedValue(1));
        }
    }

    /**
     * @param trackKey current playing track
     * @param position value used as the seek bar maximum
     */
    @Override
    public void onTrackProgress(String trackKey, int position) {
        if (TextUtils.equals(trackKey, fileId)) {
            updateState(new TimestampedValue(1));
            // Unlike the redraw, which updateState posts when called off the main thread, this
            // setMax runs on the calling thread.
            seekBar.setMax(position);
        }
    }

    /**
     * @param trackKey  current playing track
     * @param isPlaying flag for current state
     */
    @Override
    public void onTrackFlagChanged(String trackKey, boolean isPlaying) {
        if (TextUtils.equals(trackKey, fileId)) {
            // The flag is stored before the redraw so case 1 can read it, and the bar then goes
            // back to 0.
            this.isPlaying = isPlaying;

            updateState(new TimestampedValue(1));
            seekBar.setProgress(0);
        }
    }

    /**
     * @param trackKey current playing track
     * @param total    length of the track
     * @param position current playback position
     */
    @Override
    public void onPlaybackProgress(final String trackKey, final int total, final int position) {
        // The work is posted to the main thread. If the player has moved to another track by then,
        // the row only falls back to state 1 when needed. Otherwise the bar follows position and
        // the label shows total minus position, for example 60000 and 15000 give 45000 formatted.
        if (TextUtils.equals(trackKey, fileId)) {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.equals(fileId, MusicPlayer.getInstance().getCurrentTrackKey())) {
                        if (playState.value != 1) {
                            updateState(new TimestampedValue(1));
                        }
                        return;
                    }

                    seekBar.setProgress(position);
                    String duration = TimeFormatter.formatDuration((long) (total - position));
                    durationView.setText(duration);
                }
            });
        }
    }

    /**
     * Shows the transfer progress of this file on the progress wheel.
     */
    protected LocationCallback progressListener = new LocationCallback() {
        @Override
        public void onLocationUpdate(final String resource, final double downloaded, final double total) {
            // The listener is registered with ServiceGenerator, so updates for other resources
            // arrive too and are dropped here.
            if (!TextUtils.equals(fileId, resource)) return;

            // A total of 0 or less draws nothing. For example, 250 of 1000 gives 0.25 × 360 = 90
            // degrees.
            if (total > 0) {
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressWheel.setProgress((int) (((downloaded / total) * 360)));
                    }
                });
            }
        }
    };

    /**
     * Attached while an upload of this file runs. On success the row becomes ready, and fileId and
     * msgBody take the identity from the response, so later playback and downloads use the new id.
     * A JSON error is only logged, after the state has already been set.
     */
    private DefaultHttpCallback urlCallback = new DefaultHttpCallback() {
        @Override
        public void onSuccess(JSONObject response) throws IOException, StorageException, PermissionException {
            updateState(new TimestampedValue(1));
            try {
                // set new trackId
                fileId = MessageRepository.getIdentity(response);
                AudioMsg audio = msgBody.audioMsg.newBuilder()
                        .OID(fileId)
                        .build();
                msgBody = msgBody.newBuilder().audioMsg(audio).build();
            } catch (JSONException e) {
                Main.logger.error(e);
            }

        }

        @Override
        public void handleError(Throwable t) {
            // An error also leaves the row in state 1, so the icon stops showing an upload in
            // progress.
            updateState(new TimestampedValue(1));
        }

        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
        }
    };

    /**
     * callback to observe transfer service
     */
    private DefaultHttpCallback transferCallback = new DefaultHttpCallback() {
        // Follows the download started by a tap or by resolveDownload. A finished download posts
        // state 1 to the main thread, while an error or completion returns the row to state 0.
        @Override
        public void onDownloaded() throws IOException, PermissionException, StorageException {
            Main.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateState(new TimestampedValue(1));
                }
            });
        }

        @Override
        public void handleError(Throwable t) {
            updateState(new TimestampedValue(0));
        }

        @Override
        public void onComplete() {
            updateState(new TimestampedValue(0));
        }
    };

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user seek the player; progress set by onPlaybackProgress arrives with
        // fromUser false and is ignored here.
        if (!fromUser) return;

        MusicPlayer.getInstance().seekTo(progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing
    }
}
