/*
 * Maps four media player notification actions, matched by exact action string, onto the
 * MusicPlayer singleton; any other action matches no case and does nothing.
 */
package com.pelratia.bisphoneplus.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.concurrent.FinishedMediaPlayerEvent;

import org.greenrobot.eventbus.EventBus;

public class MediaPlayerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        switch (intent.getAction()) {
            // Closing posts a FinishedMediaPlayerEvent on the default EventBus before stopping
            // playback with true, so subscribers hear of it before the player stops; the other
            // actions only call the matching player method.
            case "com.pelratia.bisphoneplus.action.action_media_player_close":
                EventBus.getDefault().post(new FinishedMediaPlayerEvent());
                MusicPlayer.getInstance().stopPlayback(true);
                break;
            case "com.pelratia.bisphoneplus.action.action_media_player_next":
                MusicPlayer.getInstance().playNext();
                break;
            case "com.pelratia.bisphoneplus.action.action_media_player_play_pause":
                MusicPlayer.getInstance().togglePlayPause();
                break;
            case "com.pelratia.bisphoneplus.action.action_media_player_previous":
                MusicPlayer.getInstance().playPrevious();
                break;
        }
    }
}
