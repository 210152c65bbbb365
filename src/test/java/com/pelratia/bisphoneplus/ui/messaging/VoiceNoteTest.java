package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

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

    private static void press(View button, long millis) throws Exception {
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        // The phone's recorder writes what the mic took into the file the app set it.
        Files.write(Paths.get(MusicPlayer.getInstance().recordingPath), new byte[(int) millis * 4]);
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }
}
