/*
 * Holds one shared SimpleExoPlayer slot (the public player field, which this class never creates)
 * and pauses it when the phone starts ringing. getInstance builds the single instance, whose
 * constructor may register a call-state listener. pausePlayback and release both tolerate a null
 * player, and release clears the field so later ring events do nothing.
 */
package com.pelratia.bisphoneplus.playback;

import android.content.Context;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

public class PlaybackManager implements Player.EventListener {

    /**
     * Volatile so the double-checked read in getInstance sees a fully constructed object from any
     * thread.
     */
    private static volatile PlaybackManager instance = null;
    public SimpleExoPlayer player;
    private Handler handler;
    private TelephonyManager telephonyManager;
    private PlaybackManager() {
        handler = new Handler(Main.appContext.getMainLooper());
        // The call-state listener is only registered when PermissionUtils reports permission 3 as
        // granted; otherwise ringing never pauses playback.
        if (PermissionUtils.isPermissionGranted(3)) {
            // Registration is posted to the main looper, so the PhoneStateListener is created on
            // the main thread whichever thread first calls getInstance.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    telephonyManager = (TelephonyManager) Main.appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    if(telephonyManager == null)
                        return;
                    telephonyManager.listen(new PhoneStateListener() {
                        @Override
                        public void onCallStateChanged(int state, String incomingNumber) {
                            super.onCallStateChanged(state, incomingNumber);
                            // Only the ringing state pauses; idle and off-hook changes leave the
                            // player alone, and nothing resumes playback after the call.
                            if (state == TelephonyManager.CALL_STATE_RINGING && player != null)
                                pausePlayback();

                        }
                    }, PhoneStateListener.LISTEN_CALL_STATE);
                }
            });
        }
    }

    public static PlaybackManager getInstance() {
        if (instance == null) {
            synchronized (PlaybackManager.class) {
                if (instance == null) {
                    instance = new PlaybackManager();
                }
            }
        }
        return instance;
    }

    public void pausePlayback() {
        if (player != null)
            player.setPlayWhenReady(false);
    }

    /**
     * Stops, releases and drops the player; a second call finds null and does nothing.
     */
    public void release() {

        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // States 1 to 3 need no handling here; only state 4 acts.
        switch (state) {
            case 1:
                break;

            case 2:
                break;

            case 3:
                break;

            // playback reached the end: rewind and stop
            case 4:
                if (player != null) {
                    player.seekTo(0L);
                    player.setPlayWhenReady(false);
                }
                break;

            default:
                break;
        }
    }
}
