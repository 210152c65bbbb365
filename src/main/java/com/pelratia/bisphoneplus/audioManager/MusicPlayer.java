package com.pelratia.bisphoneplus.audioManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.FinishedMediaPlayerEvent;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.DefaultHttpCallback;
import com.pelratia.bisphoneplus.messaging.BackgroundTaskExecutor;
import com.pelratia.bisphoneplus.messaging.LoadPlaylistTask;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.messaging.MimeUtils;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.CountingLatch;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.BitmapUtil;
import com.pelratia.bisphoneplus.util.PermissionUtils;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Class: MusicPlayer class is a tool for managing audio operations in context of
 * playing/recording
 */
public class MusicPlayer implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile MusicPlayer instance = null;

    private static final Uri notificationSoundUri = Uri.parse("android.resource://" + "com.pelratia.bisphoneplus" + "/raw/notification");
    private static final Uri messageSoundUri = Uri.parse("android.resource://" + "com.pelratia.bisphoneplus" + "/raw/message");
    /**
     * Built in a static initializer from Main.appContext, so Main.appContext must already be set
     * when this class is first loaded.
     */
    public static final Uri callSoundUri = Uri.parse("android.resource://" + Main.appContext.getPackageName() + "/raw/call");

    private int audioFocusState = 0;
    private long currentConversationId = -1;
    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    /**
     * This and the field initializers below also read Main.appContext, so the singleton can only
     * be created after the application context is set.
     */
    private Handler mainHandler = new Handler(Main.appContext.getMainLooper());

    private MusicPlayer() {
        // A RuntimeException here leaves the adapter null, which isBluetoothHeadsetAvailable
        // treats as no headset.
        if (bluetoothAdapter == null) {
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (RuntimeException ex) {
                Main.logger.warn("Cant get default Bluetooth Adapter");
            }
        }
        // The download callbacks in addMessageToPlaylist pair each acquire of this guard with a
        // release in finally around every playlist change.
        playbackGuard.release();
    }

    // region Singleton
    public static MusicPlayer getInstance() {
        // Double check locking pattern
        if (instance == null) { // Check for the first time

            // The second check inside the lock makes sure two threads that both passed the first
            // check still create only one instance.
            synchronized (MusicPlayer.class) {  // Check for the second time.
                // if there is no instance available... create new one
                if (instance == null) {
                    instance = new MusicPlayer();
                }
            }
        }

        return instance;
    }
    // endregion

    // region m fields
    private ArrayList<ProgressListener> progressListeners = new ArrayList<>();
    /**
     * Data keys of every track in the playlist; the key is kept in TrackInfo.artist. Lets
     * replaceTrackSource and the download callback skip scanning the playlist. resetPlayer and a
     * failed load clear it.
     */
    private Set<String> trackKeys = new HashSet<>();
    private final CountingLatch playbackGuard = new CountingLatch();
    /**
     * Null whenever no playlist is loaded and replaced wholesale on each load; read and changed
     * under playlistLock.
     */
    private ArrayList<TrackInfo> tracks;
    /**
     * musicPlayer is null whenever nothing is loaded, and most public methods return early in that
     * case.
     */
    public MediaPlayer musicPlayer, ringtonePlayer;
    public MediaRecorder recorder;
    public Vibrator vibrator = (Vibrator) Main.appContext.getSystemService(Context.VIBRATOR_SERVICE);

    public AudioManager audioManager = (AudioManager) Main.appContext.getSystemService(Context.AUDIO_SERVICE);

    private BluetoothAdapter bluetoothAdapter;

    /**
     * Fair locks grant access in arrival order. playlistLock is reentrant, so code already holding
     * it, such as playNext and playPrevious, can still call getCurrentTrackKey.
     */
    private ReentrantLock playlistLock = new ReentrantLock(true);
    public ReentrantLock recorderLock = new ReentrantLock(true);
    private ReentrantLock listenerLock = new ReentrantLock(true);
    private ReentrantLock progressLock = new ReentrantLock(true);
    private Handler progressHandler;
    /**
     * Last position sent to progress listeners. -1 forces the next tick to report, and it is set
     * after a stop and after a seek so that a backward seek is reported too.
     */
    private int lastReportedPosition = -1;

    /**
     * Cached size of tracks. Every change to tracks must update it, because the playlist loops run
     * up to trackCount rather than tracks.size().
     */
    int trackCount;
    private int sourceType;
    private boolean enabled = true;

    public String recordingPath;

    // region conversation info

    public Long conversationId;
    public String conversationKey;

    public int conversationType;
    // endregion

    // call and interruption states which change
    // when a sudden event happens
    public boolean
            callActive,
            ringtoneActive,
            bluetoothPaused;

    /**
     * True when playback was running at an interruption or the user resumed it. A user pause
     * clears it, so a call ending or Bluetooth returning won't restart what the user paused.
     */
    public boolean resumeAfterCall = false;

    // region playback states

    private ArrayList<TrackListener> playbackListeners = new ArrayList<TrackListener>();
    // a flag because of modes
    boolean shuffleEnabled, repeatOne, repeatAll, paused;
    /**
     * With shuffle on this is a position in shuffleOrder and the track index is
     * shuffleOrder.get(currentIndex); with shuffle off it indexes tracks directly. -1 means the
     * selected key was not found.
     */
    int currentIndex = 0;
    // holds tracks ids for random play
    ArrayList<Integer> shuffleOrder;
    // endregion

    // region Listener Methods

    /**
     * let a new guy have attitude when we notify listeners
     * so every one who want to track audio player will get status
     * with the way make the best out of him
     *
     * @param listener the new listener got interest to track audio player state
     */
    public final void addPlaybackListener(TrackListener listener) {
        listenerLock.lock();

        try {
            // Re-adding a listener that is already registered is ignored, so it is never notified
            // twice.
            if (!playbackListeners.contains(listener)) {
                playbackListeners.add(listener);
            } else {
                Main.logger.debug("duplicate mediaAdded");
            }
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * removing playback listeners is important when we want to
     * let him know that we don't need him anymore and also when he is dead
     *
     * @param listener the playback listener
     */
    public final void removePlaybackListener(TrackListener listener) {
        listenerLock.lock();

        try {
            playbackListeners.remove(listener);
        } finally {
            listenerLock.unlock();
        }
    }

    /**
     * let a new guy have attitude when we notify listeners
     * so every one who want to track audio player will get status
     * with the way make the best out of him
     *
     * @param listener the new listener got interest to track audio player progress
     */
    public final void addProgressListener(ProgressListener listener) {
        // Progress listeners are not deduplicated; adding the same one twice makes it receive
        // every tick twice.
        progressLock.lock();

        try {
            progressListeners.add(listener);
        } finally {
            progressLock.unlock();
        }
    }

    /**
     * removing progress listeners is important when we want to
     * let him know that we don't need him anymore and also when he is dead
     *
     * @param listener the progress listener
     */
    public final void removeProgressListener(ProgressListener listener) {
        progressLock.lock();

        try {
            progressListeners.remove(listener);
        } finally {
            progressLock.unlock();
        }
    }

    /**
     * adds a recorded voice message to the playback queue after being recorded
     *
     * @param dataKey    data key of file which is going to be added to playlist
     * @param extension  original extension of media which is going to be added to playlist
     * @param downloaded a flag stored on the added track
     */
    public final void appendRecordedVoice(long cId, String dataKey, String extension, int mType, boolean downloaded) {

        // Appended only while a playlist of the same conversation is loaded and the message type
        // matches the kind being played; otherwise the call does nothing.
        if (musicPlayer == null || cId != currentConversationId || !canPlaySourceType(mType)) {
            return;
        }

        try {
            // then add parameters to mediaUriList as an RecentallyAddedTrack
            TrackInfo selectedTrackInfo = new TrackInfo();
            selectedTrackInfo.isLocal = downloaded;
            selectedTrackInfo.artist = dataKey;
            selectedTrackInfo.title = Main.appContext.getString(R.string.conversation_recorded_voice);
            // The storage kind passed to MediaStorage depends on whether the file is already
            // downloaded.
            selectedTrackInfo.uri = Uri.parse(MediaStorage.getFileByKey(dataKey, extension, downloaded ? 9 : 5).getAbsolutePath());

            appendTrack(selectedTrackInfo);
        } catch (Exception ex) {
            Main.logger.error(ex);
        }

    }

    /**
     * in a downloading scenario upload source must replace with loaded media
     * downloading media must change it' dataKey to changed media id so
     * all references must change to new one
     *
     * @param oldDataKey old dataKey of uploading media id which already uploaded
     *                   and maybe added to playlist
     * @param newDataKey a new dataKey which is got from server for uploaded media
     *                   in this new replaced instance.
     * @param mediaType  type of replaced media ,
     * @param extension  original extension of media which is going to be added to playlist
     */
    public final void replaceTrackSource(String oldDataKey, String newDataKey, MsgType mediaType, String extension) {

        playlistLock.lock();
        try {
        // Fast exit when the old key was never part of the playlist.
        if (!trackKeys.contains(oldDataKey)) {
            return;
        }

        // find media which is selected and refresh it' uri
        for (int i = 0; i < trackCount; i++) {
            // Tracks are matched by the data key held in artist. Only the first match is
            // rewritten, then the method returns.
            if (tracks.get(i).artist.equals(oldDataKey)) {

                try {
                    tracks.get(i).isLocal = false;
                    tracks.get(i).artist = newDataKey;
                    tracks.get(i).uri = Uri.parse(MediaStorage.getFileByKey(newDataKey, extension,
                            (mediaType == MsgType.AUDIO ? 4 : 7)).getAbsolutePath());
                } catch (Exception ex) {
                    Main.logger.error(ex);
                }

                return;
            }

        }
        } finally {
            playlistLock.unlock();
        }

    }

    /**
     * adds the media of a message of the playing conversation to the playlist,
     * downloading it when needed
     *
     * @param message the audio or file message which is going to be added
     */
    public final void addMessageToPlaylist(final ChatMessage message) {
        // Ignored unless the message belongs to the conversation being played and is either an
        // audio message or a file with an audio MIME type.
        if (message.messageId != currentConversationId) {
            return;
        }
        if (message.msgType != MsgType.AUDIO && message.msgType != MsgType.FILE) {
            return;
        }
        // Audio messages keep the generic recorded-voice title; audio files use their own file
        // name.
        String title = Main.appContext.getString(R.string.conversation_recorded_voice);
        if (message.msgType == MsgType.FILE) {
            try {
                MsgBody body = MsgBody.ADAPTER.decode(message.bodyBytes);
                // only audio files can be added to playlist
                if (!MimeUtils.isAudio(body.fileMsg.mimeType)) {
                    return;
                }
                title = body.fileMsg.name;
            } catch (IOException ex) {
                Main.logger.error(ex);
                return;
            }
        }
        final String trackTitle = title;
        // AUDIO is checked as type 4 and FILE as type 5, matching canPlaySourceType, so each
        // playlist only takes its own kind of media.
        if (canPlaySourceType(message.msgType == MsgType.AUDIO ? 4 : 5)) {
            try {
                final DefaultHttpCallback downloadCallback = new DefaultHttpCallback() {
                    @Override
                    public final void onStart() {
                        // The conversation can change while the download runs, so each callback
                        // checks it again.
                        if (message.messageId != currentConversationId) {
                            return;
                        }
                        try {
                            // The guard is acquired before the playlist
                            // changes, and it is released in finally even when decoding or the
                            // path lookup fails.
                            playbackGuard.acquire();
                            MsgBody body = MsgBody.ADAPTER.decode(message.bodyBytes);
                            TrackInfo trackInfo = new TrackInfo();
                            // Appended with isLocal true, so playNext and playPrevious skip it
                            // until the download completes.
                            trackInfo.isLocal = true;
                            trackInfo.artist = message.getAttachmentId();
                            trackInfo.title = trackTitle;
                            trackInfo.uri = Uri.parse(MediaStorage.getFileByKey(message.getAttachmentId(),
                                    message.msgType == MsgType.AUDIO ? "amr" : body.fileMsg.mimeType,
                                    message.msgType == MsgType.AUDIO ? 4 : 7).getAbsolutePath());
                            appendTrack(trackInfo);
                        } catch (Exception ex) {
                            Main.logger.error(ex);
                        } finally {
                            playbackGuard.release();
                        }
                    }

                    @Override
                    public final void onDownloaded() throws IOException, PermissionException, StorageException {
                        if (message.messageId != currentConversationId) {
                            return;
                        }
                        // If onStart never appended this track, it is appended now so the loop
                        // below has a flag to clear.
                        if (!trackKeys.contains(message.getAttachmentId())) {
                            onStart();
                        }
                        try {
                            playbackGuard.acquire();
                            // The return inside the loop still runs finally, which unlocks the
                            // playlist and releases the guard.
                            playlistLock.lock();
                            // mark the downloaded track as playable
                            for (int i = 0; i < trackCount; i++) {
                                if (tracks.get(i).artist.equals(message.getAttachmentId())) {
                                    // Clearing isLocal makes the track selectable by playNext and
                                    // playPrevious.
                                    tracks.get(i).isLocal = false;
                                    return;
                                }
                            }
                        } catch (InterruptedException ex) {
                            Main.logger.error(ex);
                        } finally {
                            playlistLock.unlock();
                            playbackGuard.release();
                        }
                    }

                    @Override
                    public final void handleError(Throwable error) {
                    }
                };
                final MsgBody messageBody = MsgBody.ADAPTER.decode(message.bodyBytes);
                MediaDownloader.resolveDownload(message.getAttachmentId(),
                        message.msgType == MsgType.AUDIO ? "amr" : messageBody.fileMsg.mimeType, null,
                        message.msgType == MsgType.AUDIO ? 4 : 5, downloadCallback, null, null, new Callback2() {
                            @Override
                            public final void onResult(Object result) {
                                // Result 1 appends the track ready to play. Result 2 goes through
                                // onStart, so the track is appended as still downloading. Other
                                // values are ignored.
                                Integer state = (Integer) result;
                                try {
                                    if (state == 1) {
                                        try {
                                            playbackGuard.acquire();
                                            playlistLock.lock();
                                            TrackInfo trackInfo = new TrackInfo();
                                            trackInfo.isLocal = false;
                                            trackInfo.artist = message.getAttachmentId();
                                            trackInfo.title = trackTitle;
                                            trackInfo.uri = Uri.parse(MediaStorage.getFileByKey(message.getAttachmentId(),
                                                    message.msgType == MsgType.AUDIO ? "amr" : messageBody.fileMsg.mimeType,
                                                    message.msgType == MsgType.AUDIO ? 4 : 7).getAbsolutePath());
                                            appendTrack(trackInfo);
                                        } catch (InterruptedException ex) {
                                            Main.logger.error(ex);
                                            return;
                                        } finally {
                                            playlistLock.unlock();
                                            playbackGuard.release();
                                        }
                                        return;
                                    }
                                    if (state == 2) {
                                        downloadCallback.onStart();
                                    }
                                } catch (Exception ex) {
                                    Main.logger.error(ex);
                                }
                            }
                        });
            } catch (Exception ex) {
                Main.logger.error(ex);
            }
        }
    }

    // endregion

    // region AudioFocusChange Listener

    @Override
    public void onAudioFocusChange(int focusChange) {
        // A permanent or a transient loss releases the player and discards the whole playlist
        // rather than pausing it.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                resetPlayer();
            }
            audioFocusState = 0;
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            audioFocusState = 2;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            // Ducking keeps playback going at 20% volume (0.2); every other focus state restores
            // full volume.
            audioFocusState = 1;
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            audioFocusState = 0;
            if (musicPlayer != null && musicPlayer.isPlaying()) {
                resetPlayer();
            }
        }
        try {
            float volume = audioFocusState == 1 ? 0.2f : 1.0f;
            // When both players exist, the ringtone player takes the volume change and the music
            // player keeps its volume.
            if (ringtonePlayer != null) {
                ringtonePlayer.setVolume(volume, volume);
            } else if (musicPlayer != null)
                musicPlayer.setVolume(volume, volume);
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
    }

    // endregion

    // region CompletionListener

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The finished track is reported stopped before the next one starts, so listeners get the
        // stop for the old key.
        notifyTrackStopped(getCurrentTrackKey(), false);

        // check for repeat is on or off
        if (repeatOne) {
            // Repeat-one takes precedence over repeat-all.
            playCurrentTrack();
        } else if (repeatAll) {
            // Repeat-all wraps from the last index to 0: with 3 tracks, finishing index 2 plays
            // index 0.
            if (currentIndex >= trackCount - 1) {
                currentIndex = 0;
                playCurrentTrack();
            } else {
                playNext();
            }
        } else {
            // Without repeat, finishing the last track stops playback, unregisters the call
            // listener and cancels the notification.
            if (currentIndex >= trackCount - 1) {
                // last song in playlist
                stopPlayback(false);
                org.greenrobot.eventbus.EventBus.getDefault().post(new FinishedMediaPlayerEvent());
            } else {
                // go to next song
                playNext();
            }
        }
    }

    // endregion

    // region Play methods

    // region Play Helpers

    private boolean canPlaySourceType(int mediaType) {
        // Type 5 is accepted only when sourceType is 1 and type 4 only when it is 2; any other
        // combination is rejected.
        return ((mediaType == 5 && sourceType == 1)
                || (mediaType == 4 && sourceType == 2));
    }
    // endregion

    /**
     * changes the contextual conversation data of the player
     */
    public final void setConversation(long conversationId, String conversationKey, int conversationType) {
        this.conversationId = conversationId;
        this.conversationType = conversationType;
        this.conversationKey = conversationKey;
    }

    /**
     * Start Playing First Song in a scenario when a conversation launched
     * and has one conversation key to play in maybe voice tab or music tab
     *
     * @param conversationId id of conversation which is wanted to play
     * @param selectedKey    the key which was clicked when someone want to play it
     * @param type           the mediaType which is play from MediaSourceType  usually 'voice' of 'music'
     */
    public final void playConversation(long conversationId, String selectedKey, int type) {
        playPlaylist(conversationId, null, selectedKey, type);
    }

    /**
     * run full method to list tracks and play them
     *
     * @param conversationId conversation which is wanted to play from
     * @param mediaItems     users from which is wanted to list and play, this parameter is useful
     *                       when we have had a list of {@link ChatMessage} on hand and  there is no need to
     *                       query from database
     * @param selectedKey    key of {@link ChatMessage#getAttachmentId()} which is selected but wanted
     *                       to be played
     * @param type           what type of enumeration is played, only music, only voice or all of them
     */
    public final void playPlaylist(long conversationId, List<ChatMessage> mediaItems, final String selectedKey, final int type) {

        // The call-state listener is only registered when permission 3 is granted; without it,
        // calls do not pause playback.
        if (PermissionUtils.isPermissionGranted(3)) {
            listenPhoneState(PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Captured before loading, because the load callback resets the player and the old key
        // can't be read after that.
        final String previousTrackKey = getCurrentTrackKey();
        final Runnable notifyStopped = new Runnable() {
            @Override
            public void run() {
                if (previousTrackKey != null) {
                    notifyTrackStopped(previousTrackKey, false);
                }
            }
        };

        // Replaying within the same conversation and source reports the old track stopped right
        // away.
        if (sourceType == type && musicPlayer != null && currentConversationId == conversationId) {

            notifyStopped.run();
        }

        // the selected item is searched in the loaded list
        // after the query ends
        final Callback2 runAfterPlaylistLoad = new Callback2() {
            @Override
            @SuppressWarnings("unchecked")
            public final void onResult(Object resultObject) {
                ArrayList<TrackInfo> result = (ArrayList<TrackInfo>) resultObject;
                // Any current playlist is discarded before the new one is searched, even if the
                // selected key turns out to be missing.
                if (musicPlayer != null)
                    resetPlayer();
                int size = result.size();
                // If the key appears more than once, the last match wins.
                currentIndex = -1;
                for (int i = 0; i < size; ++i) {
                    trackKeys.add(result.get(i).artist);
                    if (result.get(i).artist.equals(selectedKey)) {
                        currentIndex = i;
                    }
                }
                // When the selected key is not found, nothing plays and the keys just collected
                // are dropped.
                if (currentIndex < 0) {
                    trackKeys.clear();
                    return;
                }
                notifyStopped.run();
                // After the reset above, an active call, ringtone or Bluetooth pause leaves the
                // player null rather than paused.
                if (callActive) {
                    // if a phone call is active we wont be able to
                    // play anything so just return
                    return;
                }
                if (result.size() == 0 || ringtoneActive || bluetoothPaused) {
                    return;
                }
                com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("PlayMusic"));

                playlistLock.lock();
                try {
                    if (tracks == null) {
                        tracks = new ArrayList<>();
                    }
                    paused = false;
                    tracks.clear();
                    // The loaded list itself becomes the playlist.
                    tracks = result;
                    trackCount = tracks.size();

                    // A fresh player is made for every load; any previous one was released by
                    // resetPlayer.
                    musicPlayer = new MediaPlayer();
                    // assigning Audio Focus

                    audioManager.requestAudioFocus(MusicPlayer.this,
                            AudioManager.STREAM_MUSIC,
                            AudioManager.AUDIOFOCUS_GAIN);

                    musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    musicPlayer.setOnCompletionListener(MusicPlayer.this);
                    // currentIndex is used here as a direct index into the new list.
                    musicPlayer.setDataSource(Main.appContext, tracks.get(currentIndex).uri);

                    // prepare() is synchronous and blocks the thread running this callback until
                    // the source is ready. Any failure is logged and the lock is still released.
                    musicPlayer.prepare();
                    musicPlayer.start();
                    updateMediaNotification(paused);

                    notifyTrackPosition(
                            getCurrentTrackKey(),
                            MusicPlayer.this.getDuration()
                    );

                    startProgressTicker(getCurrentTrackKey());

                } catch (Exception ex) {
                    Main.logger.error(ex);
                } finally {
                    playlistLock.unlock();
                }
            }
        };

        // Set before the load starts, so messages and recordings arriving meanwhile are filtered
        // against the new conversation and source.
        this.sourceType = type;
        this.currentConversationId = conversationId;
        // check the query type
        if (mediaItems == null) {
            // load the playlist from database in background
            MessageRepository myRepository = MessageRepository.getInstance();
            LoadPlaylistTask playListQuery = new LoadPlaylistTask(myRepository, conversationId, type, runAfterPlaylistLoad);


            BackgroundTaskExecutor.backgroundPool.submit(playListQuery);
        } else {
            // if mediaItems are loaded then it is good to
            // check if selected item was exists
            MessageRepository.getInstance().collectMediaItems(mediaItems, sourceType, runAfterPlaylistLoad);
        }
    }

    /**
     * adds a new track to the playlist for being played
     *
     * @param trackInfo an instance of track info which must be added to list
     */
    private void appendTrack(final TrackInfo trackInfo) {

        // Ignored while no playlist is loaded.
        if (musicPlayer == null || tracks == null || trackInfo == null) {
            return;
        }

        this.trackKeys.add(trackInfo.artist);
        playlistLock.lock();

        try {
            tracks.add(trackInfo);
            trackCount = tracks.size();
        } finally {
            playlistLock.unlock();
        }

        // The new track has index trackCount - 1. currentIndex is turned into a track index, the
        // order is reshuffled, and that track is located again so the current position stays on
        // it. Example: order [2,0,1] at position 0 (track 2); adding track 3 gives [2,0,1,3];
        // after a reshuffle to [1,3,2,0], currentIndex becomes 2.
        if (shuffleEnabled) {
            shuffleOrder.add(trackCount - 1);
            currentIndex = shuffleOrder.get(currentIndex);
            Collections.shuffle(shuffleOrder);
            currentIndex = shuffleOrder.indexOf(currentIndex);
        }
    }

    // current track source iniside player
    private void playCurrentTrack() {
        // Nothing starts while a call, a ringtone or a Bluetooth pause holds the audio.
        if (callActive || bluetoothPaused || ringtoneActive) {
            return;
        }

        if (musicPlayer == null || tracks == null) {
            return;
        }

        com.crashlytics.android.answers.Answers.getInstance().logContentView(new com.crashlytics.android.answers.ContentViewEvent().putContentName("PlayMusic"));
        paused = false;
        // MediaPlayer accepts setDataSource only in its idle state, so the used player is reset
        // first.
        musicPlayer.reset();

        playlistLock.lock();
        try {

            // Only IOException is caught; other exceptions from prepare or start reach the caller
            // after the lock is released.
            if (!shuffleEnabled) {
                musicPlayer.setDataSource(Main.appContext,
                        tracks.get(currentIndex).uri);
            } else {
                musicPlayer.setDataSource(Main.appContext,
                        tracks.get(shuffleOrder.get(currentIndex)).uri);

            }

            musicPlayer.prepare();
            musicPlayer.start();

            notifyTrackPosition(
                    getCurrentTrackKey(),
                    MusicPlayer.this.getDuration()
            );
            startProgressTicker(getCurrentTrackKey());
        } catch (IOException ex) {
            Main.logger.error(ex);
        } finally {
            playlistLock.unlock();
        }

        org.greenrobot.eventbus.EventBus.getDefault().post(new com.pelratia.bisphoneplus.concurrent.ConstantsHolder());

        updateMediaNotification(paused);
    }

    /**
     * Only one ticker runs at a time, because the previous handler's pending ticks are removed
     * first. Each tick reschedules itself every 50 ms and stops once the track key changes or
     * playback is no longer running.
     */
    private void startProgressTicker(final String trackKey) {

        // first check for already running handler to remove callbacks messages
        // this maintains a progress callback handler from running infinitely
        if (progressHandler != null) {
            progressHandler.removeCallbacksAndMessages(null);
        }

        progressHandler = new Handler(Looper.getMainLooper());
        final Runnable updateProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if (musicPlayer == null) {
                    return;
                }

                try {

                    // check for conditions to make feasibility of progress binding
                    final String currentTrackKey = getCurrentTrackKey();
                    if (!TextUtils.equals(trackKey, currentTrackKey) || !musicPlayer.isPlaying()) {
                        return;
                    }
                    // get runtime info from mediaPlayer instance
                    final int curPos = musicPlayer == null ? -1 : musicPlayer.getCurrentPosition();
                    // Only forward movement is reported. With the last report at 1200 ms, a tick
                    // at 1250 ms reports, while a tick still at 1200 ms (paused) does not.
                    if (lastReportedPosition < curPos) {
                        // using for loops to notify each listener
                        progressLock.lock();
                        try {
                            for (ProgressListener item : progressListeners) {
                                item.onPlaybackProgress(currentTrackKey, getDuration(), curPos);
                            }
                        } finally {
                            progressLock.unlock();
                        }
                        lastReportedPosition = curPos;
                    }
                    // 50 millisecond delay between each tick
                    progressHandler.postDelayed(this, 50);
                } catch (IllegalStateException ex) {
                    Main.logger.error(ex);
                }
            }
        };

        progressHandler.postDelayed(updateProgressRunnable, 50);

    }

    public final void notifyTrackChanged(String dataKey) {

        listenerLock.lock();
        try {
            for (TrackListener item : playbackListeners) {
                // reference to tracking info must not change by removing in background
                // locking the reference prevents that
                item.onTrackSelected(dataKey);
            }
        } finally {
            listenerLock.unlock();
        }

    }

    private void notifyTrackStopped(String trackKey, boolean hasError) {
        // Reset so that the next track's first tick is reported from its start.
        lastReportedPosition = -1;
        listenerLock.lock();
        try {
            for (TrackListener item : playbackListeners) {
                // reference to tracking info must not change by removing in background
                // locking the reference prevents that
                item.onTrackFlagChanged(trackKey, hasError);
            }
        } finally {
            listenerLock.unlock();
        }
    }

    private void notifyTrackPosition(String trackKey, int trackLength) {
        listenerLock.lock();
        try {
            for (TrackListener item : playbackListeners) {
                // reference to tracking info must not change by removing in background
                // locking the reference prevents that
                item.onTrackProgress(trackKey, trackLength);
            }
        } finally {
            listenerLock.unlock();
        }
    }

    // endregion

    // region Stop Playback methods

    public final void stopPlayback(boolean error) {
        // Does nothing when no player is loaded.
        if (musicPlayer == null) {
            return;
        }

        listenPhoneState(PhoneStateListener.LISTEN_NONE);

        NotificationGenerator.cancelMediaPlayerNotification();
        // Read before resetPlayer, which clears the playlist and would make the key null.
        notifyTrackStopped(getCurrentTrackKey(), error);
        resetPlayer();
    }

    /**
     * Each step has its own try, so a failure in reset or stop still reaches release, and recorder
     * always ends up null.
     */
    public final void releaseRecorder(boolean deleteOld) {
        try {
            recorderLock.lock();
            try {

                recorder.reset();
            } catch (Exception ex) {
                Main.logger.error(ex);
            }

            try {
                recorder.stop();
            } catch (Exception ignored) {
            }
            try {

                recorder.release();
            } catch (Exception ex) {
                Main.logger.error(ex);
            }
            recorder = null;
        } finally {
            recorderLock.unlock();
        }
        // deleteOld also removes the recorded file at recordingPath.
        if (deleteOld && recordingPath != null) {
            File RecordFile = new File(recordingPath);
            if (RecordFile.delete())
                return;
        }

        // for just in case
        if (recordingPath != null) {
            recordingPath = null;
        }
    }

    /**
     * Each call is guarded on its own, so release is attempted even if reset or stop throws. A
     * null player only produces logged exceptions.
     */
    public static void releasePlayer(MediaPlayer player) {
        try {
            player.reset();
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
        try {
            player.stop();
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
        try {
            player.release();
        } catch (Exception ex) {
            Main.logger.error(ex);
        }
    }

    /**
     * Clears the playlist, releases the player, gives up audio focus and turns shuffle off.
     * Listeners and the notification are left to the caller; stopPlayback handles both.
     */
    private void resetPlayer() {
        playlistLock.lock();
        try {
            currentIndex = 0;
            tracks = null;
            trackCount = 0;
            trackKeys.clear();
            releasePlayer(musicPlayer);
            musicPlayer = null;
            if (audioManager != null) {
                audioManager.abandonAudioFocus(this);
            }

            if (shuffleEnabled) {
                shuffleOrder = null;
                shuffleEnabled = false;
            }
            paused = true;

        } catch (Exception ex) {
            Main.logger.error(ex);
        } finally {
            playlistLock.unlock();
        }
    }

    /**
     * No notification is shown when no player exists.
     */
    private void updateMediaNotification(boolean paused) {
        if (musicPlayer == null) {
            return;
        }

        // show notification for media panel
        NotificationGenerator.showMediaPlayerNotification(paused, sourceType);
    }

    // endregion

    public final void removeTracks(ArrayList<String> trackKeys, long mediaType) {
        // The second argument is compared with the current conversation id, and calls for any
        // other conversation are ignored.
        if (musicPlayer == null || mediaType != currentConversationId) {
            return;
        }

        if (trackKeys.size() == 0) {
            return;
        }
        final String selectedKey = getCurrentTrackKey();
        // Removing the track that is playing stops playback entirely instead of skipping to
        // another track.
        if (trackKeys.contains(selectedKey)) {
            stopPlayback(false);
            return;
        }

        // find selected track again

        playlistLock.lock();
        try {

            for (String dataKey : trackKeys) {
                // Walks backwards so that removing an element doesn't skip the one after it.
                for (int i = trackCount - 1; i >= 0; --i) {
                    if (tracks.get(i).artist.equals(dataKey)) {
                        tracks.remove(i);
                        this.trackKeys.remove(dataKey);
                    }
                }
                trackCount = tracks.size();
            }

            // Indices shift after removal, so the playing track is found again by its key.
            for (int i = 0; i < trackCount; ++i) {
                if (tracks.get(i).artist.equals(selectedKey)) {
                    currentIndex = i;
                    break;
                }
            }

            // The shuffle order is rebuilt for the new size, and currentIndex is mapped to that
            // track's position in it.
            if (shuffleEnabled) {
                createShuffleOrder(trackCount);
                currentIndex = shuffleOrder.indexOf(currentIndex);
            }
        } finally {
            playlistLock.unlock();
        }

    }

    // region getters
    public final String getCurrentTrackKey() {
        playlistLock.lock();
        try {
            if (tracks == null) {
                return null;
            }

            // Returns null when the index is out of range, for example -1 after a failed load.
            if (currentIndex < 0 || currentIndex > tracks.size() - 1) {
                return null;
            }

            if (shuffleEnabled) {
                return tracks.get(shuffleOrder.get(currentIndex)).artist;
            } else {
                return tracks.get(currentIndex).artist;

            }
        } finally {
            playlistLock.unlock();
        }
    }

    public final Bitmap getAlbumArt() {

        final MediaMetadataRetriever metaRetriver = new MediaMetadataRetriever();

        // Only the data source is set under the lock; reading and decoding the picture happen
        // after it is released.
        playlistLock.lock();
        try {
            if (tracks == null) {
                releaseRetriever(metaRetriver);
                return null;
            }
            if (shuffleEnabled) {
                metaRetriver.setDataSource(Main.appContext, tracks.get(shuffleOrder.get(currentIndex)).uri);
            } else {
                metaRetriver.setDataSource(Main.appContext, tracks.get(currentIndex).uri);
            }

        } catch (Exception ex) {
            Main.logger.debug(ex);
        } finally {
            playlistLock.unlock();
        }

        byte[] art = null;

        try {
            art = metaRetriver.getEmbeddedPicture();

            if (art == null) {
                return null;
            }

            // Decoded down to the notification image size. OutOfMemoryError is caught as well and
            // yields null.
            final int size = Main.appContext.getResources().getDimensionPixelSize(R.dimen.notification_music_player_image_size);
            return BitmapUtil.decodeSampledBytes(art, size, size);
        } catch (Exception | OutOfMemoryError e) {
            Main.logger.debug(e);
            return null;
        } finally {
            releaseRetriever(metaRetriver);
        }
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (Exception ex) {
            Main.logger.debug(ex);
        }
    }

    public final String getCurrentTitle() {
        final String defaultTitle = Main.appContext.getString(R.string.conversation_unknown);
        playlistLock.lock();

        try {
            // avoiding invalid index state
            if (currentIndex == -1) {
                return defaultTitle;
            }
            if (tracks != null) {
                return shuffleEnabled
                        ? (tracks.get(shuffleOrder.get(currentIndex)).title)
                        : tracks.get(currentIndex).title;
            }
        } finally {
            playlistLock.unlock();
        }

        return null;
    }

    public final int getDuration() {
        // -1 means no player is loaded.
        if (musicPlayer == null) return -1;
        return musicPlayer.getDuration();
    }

    public final boolean isPlaying() {
        if (musicPlayer == null) return false;
        return musicPlayer.isPlaying();
    }
    // endregion

    // region setters


    public final void seekTo(int byteLocation, boolean fromUser) {
        // Only user-initiated seeks during playback are applied. The value goes to
        // MediaPlayer.seekTo, which takes milliseconds.
        if (musicPlayer == null || !musicPlayer.isPlaying() || !fromUser) {
            return;
        }

        // Reset so the progress ticker still reports a seek backwards.
        lastReportedPosition = -1;
        musicPlayer.seekTo(byteLocation);
    }

    // endregion

    // region interrupt methods

    /**
     * stops the ringtone and resumes the music player after an interruption
     */
    public final void resumeAfterInterruption() {

        // The ringtone is only stopped if it is actually playing.
        if (ringtoneActive) {
            // stop if the player is playing some thing
            if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                releasePlayer(ringtonePlayer);
                ringtonePlayer = null;
            }
        }

        // Resumes only if playback was running when interrupted and no Bluetooth pause is still in
        // effect.
        if (musicPlayer != null && !musicPlayer.isPlaying() && resumeAfterCall && !bluetoothPaused) {
            try {
                musicPlayer.start();
                notifyTrackPosition(getCurrentTrackKey(),
                        MusicPlayer.this.getDuration());
                startProgressTicker(getCurrentTrackKey());
            } catch (Exception e) {
                Main.logger.error(e);
            }
        }

        // cancel vibratore if it is vibrating
        if (vibrator != null) {
            vibrator.cancel();
        }
        // false all incall related flags
        ringtoneActive = false;
        // Clearing both flags lets playCurrentTrack start tracks again.
        bluetoothPaused = false;
    }

    /**
     * pauses system music, the music player and the ringtone and routes audio
     * to a bluetooth headset when one is available
     */
    public final void pauseForBluetooth() {
        // tell music player to pause if it was playing some thing
        pauseSystemMusic();

        // resumeAfterCall records whether playback was running, so resumeFromBluetooth restarts it
        // only in that case.
        if (musicPlayer != null) {
            if (musicPlayer.isPlaying()) {
                resumeAfterCall = true;
                musicPlayer.pause();

                notifyTrackChanged(getCurrentTrackKey());
            } else {
                resumeAfterCall = false;
            }
        }
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            // stop if the player is playing some thing
            releasePlayer(ringtonePlayer);
            ringtonePlayer = null;
        }
        // update bluetooth related flags
        bluetoothPaused = true;
        ringtoneActive = false;

        // SCO is only turned on when a headset is detected; the pause applies either way.
        if (isBluetoothHeadsetAvailable()) {
            setBluetoothSco(true);
        }

    }

    /**
     * turns bluetooth SCO audio on or off
     *
     * @param bluetoothScoOn whether SCO audio must be on
     */
    public final void setBluetoothSco(boolean bluetoothScoOn) {
        // The current state is checked first, so repeated calls don't start or stop SCO twice.
        if (bluetoothScoOn) {
            if (!audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(true);
                audioManager.startBluetoothSco();
            }
        } else {
            if (audioManager.isBluetoothScoOn()) {
                audioManager.setBluetoothScoOn(false);
                audioManager.stopBluetoothSco();
            }
        }
    }

    /**
     * detects whether there is a bonded bluetooth audio device with a connected
     * headset profile and SCO is available off call
     *
     * @return whether audio can be routed to a bluetooth headset
     */
    public final boolean isBluetoothHeadsetAvailable() {
        if (bluetoothAdapter == null) return false;

        boolean hasCon = false;

        // A bonded device qualifies when it offers the render service or is a headset, car audio
        // or handsfree device. The headset profile state checked below belongs to the adapter as a
        // whole, not to that device.
        if (bluetoothAdapter.isEnabled()) {
            for (BluetoothDevice bt : bluetoothAdapter.getBondedDevices()) {
                BluetoothClass bluetoothClass = bt.getBluetoothClass();
                if (bluetoothClass != null) {
                    int devClass = bluetoothClass.getDeviceClass();
                    if (
                                    // this code block helps detecting connected device
                                    // is really bt headset
                                    bluetoothClass.hasService(0x00040000) || // RENDER
                                            (
                                                    devClass == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                                                            devClass == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                                                            devClass == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE
                                            )
                                    )

                        if (
                            // getting connection state of SCO of connected audio device
                            bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                            ) {
                            hasCon = true;
                            break;
                        }

                }
            }
        }

        // Also requires the platform to support SCO outside calls.
        if (hasCon)
            hasCon = audioManager.isBluetoothScoAvailableOffCall();

        Main.logger.debug("can Bluetooth " + hasCon);
        return hasCon;
    }


    /**
     * returns media player to start playing again if the media player
     * must play
     */
    public final void resumeFromBluetooth() {
        /*
               play if the track was playing before call
                if user pause track here we know that user have interest in it
                may hope to listen to it after that
                */
        if (musicPlayer != null && !musicPlayer.isPlaying() && resumeAfterCall) {
            musicPlayer.start();
            notifyTrackPosition(getCurrentTrackKey(),
                    MusicPlayer.this.getDuration());
            startProgressTicker(getCurrentTrackKey());

        }

        bluetoothPaused = false;
        ringtoneActive = false;

        // SCO is always turned off, whether or not playback restarts.
        setBluetoothSco(false);

    }


    private ToneGenerator toneGenerator;

    public final void playTone(int toneType) {
        // stopping first to make sure use of only one instance
        stopTone();

        // ToneGenerator volume runs from 0 to 100, so 100 is full volume on the voice-call stream.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
        toneGenerator.startTone(toneType);
    }

    public final void stopTone() {
        if (toneGenerator != null) {
            toneGenerator.stopTone();
            toneGenerator.release();
            toneGenerator = null;
        }
    }

    public final void setSpeakerphone(boolean on) {
        if (audioManager != null)
            audioManager.setSpeakerphoneOn(on);
    }

    public final void pauseSystemMusic() {
        // The broadcast only goes out when some app is playing music; players that don't handle
        // this command keep playing.
        if (audioManager.isMusicActive()) {
            Intent i = new Intent("com.android.music.musicservicecommand");
            i.putExtra("command", "pause");
            Main.appContext.sendBroadcast(i);
        }
    }

    // endregion

    final void createShuffleOrder(int size) {

        // Builds a random permutation of the track indices 0..size-1; for example, size 3 may give
        // [1,2,0].
        if (shuffleOrder != null) {
            shuffleOrder = null;
        }
        shuffleOrder = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            shuffleOrder.add(i);
        }
        Collections.shuffle(shuffleOrder);
    }

    public final void playNext() {

        if (musicPlayer == null) return;
        if (paused)
            paused = false;
        playlistLock.lock();
        // Read before advancing, so the previous track is reported stopped after the next one has
        // started.
        final String lastTrackKey = getCurrentTrackKey();
        try {
            while (true) {
                // Tracks flagged isLocal are skipped, and past the last index the search wraps to
                // 0. The loop ends only once a track without the flag is found.
                if (currentIndex < trackCount - 1) {
                    currentIndex++;
                    if (shuffleEnabled) {
                        if (!tracks.get(shuffleOrder.get(currentIndex)).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    } else {
                        if (!tracks.get(currentIndex).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    }

                } else {             //play first song
                    currentIndex = 0;
                    if (shuffleEnabled) {
                        if (!tracks.get(shuffleOrder.get(currentIndex)).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    } else {
                        if (!tracks.get(currentIndex).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    }

                }
            }
        } finally {
            playlistLock.unlock();
        }
        notifyTrackStopped(lastTrackKey, false);
        updateMediaNotification(paused);
    }

    public final void playPrevious() {
        if (musicPlayer == null) {
            return;
        }
        if (paused) {
            paused = false;
        }
        String lastTrackKey = getCurrentTrackKey();

        playlistLock.lock();
        try {
            while (true) {
                // A negative index leaves the playlist as it is and returns without playing.
                if (currentIndex < 0) {
                    return;
                }

                if (currentIndex != 0) {
                    currentIndex--;
                    if (shuffleEnabled) {
                        if (!tracks.get(shuffleOrder.get(currentIndex)).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    } else {
                        if (!tracks.get(currentIndex).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    }

                } else {
                    // Before the first index, the search wraps to the last one.
                    currentIndex = trackCount - 1;
                    if (shuffleEnabled) {
                        if (!tracks.get(shuffleOrder.get(currentIndex)).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    } else {
                        if (!tracks.get(currentIndex).isLocal) {
                            playCurrentTrack();
                            break;
                        }
                    }

                }
            }
        } finally {
            playlistLock.unlock();
        }
        updateMediaNotification(paused);
        notifyTrackStopped(lastTrackKey, false);

    }

    public final void togglePlayPause() {

        if (musicPlayer == null)
            return;
        Main.logger.debug("playPause" + " " + paused);
        if (!paused) {
            // A user pause clears resumeAfterCall, so an ended call or returning Bluetooth won't
            // restart playback.
            resumeAfterCall = false;
            musicPlayer.pause();

            notifyTrackChanged(getCurrentTrackKey());
        } else {
            musicPlayer.start();
            resumeAfterCall = true;

            notifyTrackPosition(getCurrentTrackKey(),
                    MusicPlayer.this.getDuration());
            startProgressTicker(getCurrentTrackKey());

        }
        // paused is flipped after the action, so it describes the new state passed to the
        // notification.
        paused = !paused;

        updateMediaNotification(paused);
    }

    public final void discardRecording() {
        if (recorder != null) {
            releaseRecorder(true);
        }
    }

    private void listenPhoneState(final int events) {

        // PhoneStateListener needs a thread with a Looper, so the listener is created and
        // registered on the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // update telephony manager
                telephonyManager = (TelephonyManager) Main.appContext.getSystemService(Context.TELEPHONY_SERVICE);

                if (telephonyManager == null)
                    return;

                if (phoneStateListener == null) phoneStateListener =
                        new PhoneStateListener() {
                            @Override
                            public void onCallStateChanged(int state, String incomingNumber) {
                                super.onCallStateChanged(state, incomingNumber);
                                // Ringing pauses playback, remembers whether it was running, and
                                // discards any recording in progress together with its file.
                                if (state == 1 /*TelephonyManager.CALL_STATE_RINGING*/) {

                                    if (musicPlayer != null)
                                        if (musicPlayer.isPlaying()) {
                                            musicPlayer.pause();
                                            resumeAfterCall = true;

                                            notifyTrackChanged(getCurrentTrackKey());
                                        } else {
                                            resumeAfterCall = false;
                                        }

                                    if (recorder != null) {
                                        releaseRecorder(true);
                                    }
                                    callActive = true;
                                } else if (state == 2 /*TelephonyManager.CALL_STATE_OFFHOOK*/) {
                                    // Off-hook only marks the call active; playback was already
                                    // paused at ringing.
                                    callActive = true;
                                } else if (state == 0 /*TelephonyManager.CALL_STATE_IDLE*/) {
                                    // return conversation and play it
                                    if (musicPlayer != null && !musicPlayer.isPlaying() && resumeAfterCall) {
                                        // When the call ends, playback restarts only if it was
                                        // running when the call began.
                                        musicPlayer.start();
                                        notifyTrackPosition(getCurrentTrackKey(),
                                                MusicPlayer.this.getDuration());
                                        startProgressTicker(getCurrentTrackKey());
                                    }
                                    callActive = false;
                                }
                            }
                        };

                //register the listener with the telephony manager
                telephonyManager.listen(phoneStateListener,
                        //listen for changes to the device call state
                        events);
            }
        });

    }
}
