/*
 * Player screen that both shows and drives the shared MusicPlayer singleton. onCreate sets the
 * button icons from the player's paused, shuffle and repeat flags, then updateUi fills in the
 * title, cover, duration and seek bar and registers this activity as a progress listener. Each
 * click changes the player and then reads its flags back to pick an icon. Progress callbacks move
 * the seek bar and the time text. A ConstantsHolder event on the EventBus rebuilds the UI, and a
 * FinishedMediaPlayerEvent detaches the listener and closes the screen.
 */
package com.pelratia.bisphoneplus.audioManager;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.concurrent.ConstantsHolder;
import com.pelratia.bisphoneplus.concurrent.FinishedMediaPlayerEvent;
import com.pelratia.bisphoneplus.ui.BaseActivity;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaPlayerActivity extends BaseActivity
        implements View.OnClickListener, ProgressListener {
    private TextView songNameView, remainingTimeView, totalTimeView;
    private ImageView shuffleButton, repeatButton, playPauseButton;
    private ImageView coverView;
    private SeekBar seekBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.media_player);

        // Registration is needed for the two @Subscribe methods below to receive events; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);

        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("MediaPlayerActivity"));

        remainingTimeView = (TextView) findViewById(R.id.remaining_time);
        totalTimeView = (TextView) findViewById(R.id.total_time);

        repeatButton = (ImageView) findViewById(R.id.repeat);
        playPauseButton = (ImageView) findViewById(R.id.play_pause);
        shuffleButton = (ImageView) findViewById(R.id.shuffle);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);

        songNameView = (TextView) findViewById(R.id.player_song_name);
        coverView = (ImageView) findViewById(R.id.player_cover);

        findViewById(R.id.play_pause).setOnClickListener(this);
        findViewById(R.id.repeat).setOnClickListener(this);
        findViewById(R.id.shuffle).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);

        // The player is a singleton, so these flags may carry state set before this screen opened,
        // and the icons must match it from the start.
        if (MusicPlayer.getInstance().paused) {
            playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        } else {
            playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
        }

        if (MusicPlayer.getInstance().shuffleEnabled) {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_black_24dp);
        } else {
            shuffleButton.setImageResource(R.drawable.ic_shuffle_gray_24dp);
        }

        // repeatAll is tested before repeatOne, so if both were set the repeat-all icon is shown.
        if (MusicPlayer.getInstance().repeatAll) {
            repeatButton.setImageResource(R.drawable.ic_repeat_black_24dp);
        } else if (MusicPlayer.getInstance().repeatOne) {
            repeatButton.setImageResource(R.drawable.ic_repeat_one_black_24dp);
        } else {
            repeatButton.setImageResource(R.drawable.ic_repeat_gray_24dp);
        }

        updateUi();
    }

    @Override
    public void onClick(View v) {
        // Every branch reads its state back from MusicPlayer after changing it, so the icon
        // follows the player rather than a guess.
        switch (v.getId()) {
            case R.id.play_pause: {
                // The icon is chosen after the toggle, from the player's new paused value.
                MusicPlayer.getInstance().togglePlayPause();

                if (MusicPlayer.getInstance().paused) {
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                }

                break;
            }

            case R.id.repeat: {
                // Cycles through the repeat modes: all → one → off → all. For example, starting
                // from repeatAll=true, one tap gives repeatOne=true, a second tap clears both, and
                // a third sets repeatAll again.
                if (MusicPlayer.getInstance().repeatAll) {
                    MusicPlayer.getInstance().repeatAll = false;
                    MusicPlayer.getInstance().repeatOne = true;
                } else if (MusicPlayer.getInstance().repeatOne) {
                    MusicPlayer.getInstance().repeatAll = false;
                    MusicPlayer.getInstance().repeatOne = false;
                } else {
                    MusicPlayer.getInstance().repeatAll = true;
                    MusicPlayer.getInstance().repeatOne = false;
                }

                if (MusicPlayer.getInstance().repeatAll) {
                    repeatButton.setImageResource(R.drawable.ic_repeat_black_24dp);
                } else if (MusicPlayer.getInstance().repeatOne) {
                    repeatButton.setImageResource(R.drawable.ic_repeat_one_black_24dp);
                } else {
                    repeatButton.setImageResource(R.drawable.ic_repeat_gray_24dp);
                }

                break;
            }

            case R.id.shuffle: {
                MusicPlayer musicPlayer = MusicPlayer.getInstance();
                // switch the current index between playlist order and shuffled order
                if (musicPlayer.musicPlayer != null) {
                    if (!musicPlayer.shuffleEnabled) {
                        // shuffleOrder is filled first so that indexOf can search it. It holds
                        // playlist indexes in shuffled order, so indexOf turns the playlist index
                        // into a shuffled position; with order [2,0,1] and currentIndex 0, the
                        // result is 1.
                        musicPlayer.createShuffleOrder(musicPlayer.trackCount);
                        musicPlayer.currentIndex = musicPlayer.shuffleOrder.indexOf(musicPlayer.currentIndex);
                    } else {
                        // This is the inverse lookup, and it must run before the list is cleared
                        // on the next line; with order [2,0,1] and currentIndex 1, get returns
                        // playlist index 0.
                        musicPlayer.currentIndex = musicPlayer.shuffleOrder.get(musicPlayer.currentIndex);
                        musicPlayer.shuffleOrder = null;
                    }
                    // XOR with true flips the flag, and it is only reached after the index has
                    // been converted.
                    musicPlayer.shuffleEnabled ^= true;
                }

                if (MusicPlayer.getInstance().shuffleEnabled) {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_black_24dp);
                } else {
                    shuffleButton.setImageResource(R.drawable.ic_shuffle_gray_24dp);
                }

                break;
            }

            case R.id.next: {
                // Skipping can change whether the player is paused, so the play/pause icon is read
                // again afterwards.
                MusicPlayer.getInstance().playNext();
                if (MusicPlayer.getInstance().paused) {
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                }

                break;
            }

            case R.id.back: {
                MusicPlayer.getInstance().playPrevious();
                if (MusicPlayer.getInstance().paused) {
                    playPauseButton.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                } else {
                    playPauseButton.setImageResource(R.drawable.ic_pause_black_24dp);
                }
                break;
            }
        }
    }

    /**
     * Reads everything from the player. A null title shows the "unknown" string, and a missing
     * cover shows the launcher icon.
     */
    private void updateUi() {
        songNameView.setText(
                MusicPlayer.getInstance().getCurrentTitle() == null
                        ? getString(R.string.conversation_unknown)
                        : MusicPlayer.getInstance().getCurrentTitle());

        Bitmap coverArt = MusicPlayer.getInstance().getAlbumArt();
        if (coverArt != null) {
            coverView.setImageBitmap(coverArt);
        } else {
            coverView.setImageResource(R.mipmap.ic_launcher);
        }

        int duration = MusicPlayer.getInstance().getDuration();
        totalTimeView.setText(AppUtils.formatDuration(duration));
        // The seek bar max is the track duration, so progress values are in the same units as the
        // positions passed to onPlaybackProgress and seekTo.
        seekBar.setMax(duration);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change is forwarded together with fromUser, so the player can tell a user
                // drag apart from the setProgress calls made in onPlaybackProgress.
                MusicPlayer.getInstance().seekTo(progress, fromUser);
            }

            @Override
            public final void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public final void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Runs on every updateUi call, including each ConstantsHolder event.
        MusicPlayer.getInstance().addProgressListener(this);
    }

    /**
     * ASYNC mode delivers this event on an EventBus background thread, not the main thread.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onFinishedMediaPlayerEvent(FinishedMediaPlayerEvent event) {
        MusicPlayer.getInstance().removeProgressListener(this);
        finish();
    }

    /**
     * MAIN mode delivers on the UI thread, which updateUi needs because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioControllerSeekBarEvent(ConstantsHolder holder) {
        updateUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes both the addProgressListener call made in updateUi and the EventBus registration
        // from onCreate.
        MusicPlayer.getInstance().removeProgressListener(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * key and duration are ignored. The text shows the current position, and setProgress fires
     * onProgressChanged with fromUser false.
     */
    @Override
    public final void onPlaybackProgress(String key, int duration, int position) {
        remainingTimeView.setText(AppUtils.formatDuration(position));
        seekBar.setProgress(position);
    }
}
