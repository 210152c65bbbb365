/*
 * Reacts to a finished playback by releasing the MusicPlayer's ringtone player once the ringtone
 * flag is off, or by restarting it while the flag stays set.
 */
package com.pelratia.bisphoneplus.audioManager;

import android.media.MediaPlayer;

public final class PlaybackCompletionFallback implements MediaPlayer.OnCompletionListener {

    final MusicPlayer musicPlayer;

    public PlaybackCompletionFallback(MusicPlayer musicPlayer) {
        this.musicPlayer = musicPlayer;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {

        if (!this.musicPlayer.ringtoneActive) {
            MusicPlayer.releasePlayer(musicPlayer.ringtonePlayer);
            musicPlayer.ringtonePlayer = null;
        } else {
            // Restarting here keeps the ringtone repeating until another path clears
            // ringtoneActive.
            if (musicPlayer.ringtonePlayer != null)
                musicPlayer.ringtonePlayer.start();
        }
    }
}
