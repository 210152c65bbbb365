package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.AudioMessageViewHolder;

import core.comn.type.MsgType;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.StubServer;

/**
 * Voice notes: two held presses of the mic button send two recordings and a short one sends
 * nothing; a received voice note downloads, plays and pauses from its row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class VoiceNoteTest {

    @Test
    public void recordedNotesReachThePeerAndAReceivedOnePlays() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232822", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232821");
        long me = server.userId("989121232821");
        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        View mic = chat.getView().findViewById(R.id.record_button_back);
        // The mic's pulse repeats forever: frames follow the clock, as the waits advance it.
        ShadowChoreographer.setPaused(true);

        press(mic, 1200);
        press(mic, 400);
        press(mic, 1200);
        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.AUDIO).size() >= 2));
        waitFor(() -> server.bodies(me, peer, MsgType.AUDIO).size() > 2);
        assertEquals(2, server.bodies(me, peer, MsgType.AUDIO).size());

        // The phone's decoder reads every recording as three seconds long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        String oid = server.sendVoice(peer, me, new byte[6000], 3);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> audioRows(list) == 3));
        View row = list.getChildAt(list.getChildCount() - 1);
        View play = row.findViewById(R.id.row_chat_audio_play_img);
        play.performClick();
        assertTrue(waitFor(() -> MediaDownloadTest.downloaded(oid, "amr", 4)
                && row.findViewById(R.id.progress_wheel).getVisibility() != View.VISIBLE));
        play.performClick();
        assertTrue(waitFor(() -> MusicPlayer.getInstance().isPlaying()));
        play.performClick();
        assertTrue(waitFor(() -> !MusicPlayer.getInstance().isPlaying()));
    }

    private static int audioRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof AudioMessageViewHolder) rows++;
        }
        return rows;
    }

    /**
     * Holds the mic until its timer shows the given time, then lets go. The app counts a press by
     * the ticks its timer posts, so the main looper runs one task at a time and the press ends at
     * the tick that reaches the time, however slow the machine.
     */
    private static void press(View button, long millis) throws Exception {
        TextView timer = button.getRootView().findViewById(R.id.timer_text);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long start = System.currentTimeMillis();
        while (shown(timer) < millis && System.currentTimeMillis() < start + 30000) {
            // The clock follows real time, so the screen's frames come as the timer's ticks do.
            ShadowSystemClock.advanceBy(Math.max(0, down + System.currentTimeMillis() - start - SystemClock.uptimeMillis()), TimeUnit.MILLISECONDS);
            looper.runOneTask();
            Thread.sleep(1);
        }
        assertEquals(millis, shown(timer));
        // The phone's recorder writes what the mic took into the file the app set it.
        Files.write(Paths.get(MusicPlayer.getInstance().recordingPath), new byte[(int) millis * 4]);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static long shown(TextView timer) {
        String[] time = timer.getText().toString().split("[:.]");
        if (time.length < 3) return 0;
        return (Long.parseLong(time[0]) * 60 + Long.parseLong(time[1])) * 1000 + Long.parseLong(time[2]) * 100;
    }
}
