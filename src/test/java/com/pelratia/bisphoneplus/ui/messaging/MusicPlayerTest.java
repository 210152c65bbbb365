/*
 * Checks skipping between songs on the player screen, reusing the MediaDownloadTest helpers to
 * register, open the peer's chat and check downloads. Both MP3s are fetched by tapping the
 * download button of every audio row. Once the first row's button shows the play icon, tapping it
 * starts playback through the MusicPlayer singleton. The player activity is then built from the
 * saved intent of the notification that targets MediaPlayerActivity. Its next and back buttons
 * must move both the shown song name and the singleton's current title away from the first song
 * and back to it.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MediaPlayerActivity;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.AudioMessageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowMediaPlayer;

import stubs.server.StubServer;

/**
 * Playing music: two received songs download from their rows, the first plays, and the player
 * screen opened from the media notification skips to the next song and back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class MusicPlayerTest {

    @Test
    public void thePlayerScreenSkipsBetweenTheChatsSongs() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232862", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232861");
        long me = server.userId("989121232861");
        // The phone's decoder reads every song as a minute long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Two songs are needed so that next and back each have a song to move to.
        String one = server.sendFile(peer, me, "one.mp3", new byte[4000]);
        String two = server.sendFile(peer, me, "two.mp3", new byte[5000]);

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> songs(list) == 2));
        // Every audio row on screen gets a tap, so both downloads start together.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof AudioMessageHolder) {
                list.getChildAt(i).findViewById(R.id.download_image).performClick();
            }
        }
        assertTrue(waitFor(() -> MediaDownloadTest.downloaded(one, "mp3", 7) && MediaDownloadTest.downloaded(two, "mp3", 7)));
        // After downloading, the same button serves as the play control; row returns the first
        // audio row on screen.
        ImageView play = MediaDownloadTest.row(list, AudioMessageHolder.class).findViewById(R.id.download_image);
        // Waits until the button's drawable was created from the play resource, read through the
        // shadow's record of its source resource id.
        assertTrue(waitFor(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.audio_play));
        play.performClick();
        assertTrue(waitFor(() -> MusicPlayer.getInstance().isPlaying()));

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(waitFor(() -> playerNotification(notifications) != null));
        // The notification's pending intent is unwrapped to the intent it was saved with, and that
        // intent launches the player activity directly.
        Intent open = shadowOf(playerNotification(notifications).contentIntent).getSavedIntent();
        MediaPlayerActivity player = Robolectric.buildActivity(MediaPlayerActivity.class, open).setup().get();
        TextView song = player.findViewById(R.id.player_song_name);
        // Titles are compared with whatever text the player first shows rather than with file
        // names.
        String first = song.getText().toString();
        player.findViewById(R.id.next).performClick();
        assertTrue(waitFor(() -> !first.equals(song.getText().toString())));
        // The singleton's current title must follow the screen's change.
        assertNotEquals(first, MusicPlayer.getInstance().getCurrentTitle());
        player.findViewById(R.id.back).performClick();
        assertTrue(waitFor(() -> first.equals(song.getText().toString())));
        assertEquals(first, MusicPlayer.getInstance().getCurrentTitle());
    }

    /**
     * Returns the first posted notification whose pending intent targets MediaPlayerActivity, or
     * null; notifications without a content intent are skipped.
     */
    private static Notification playerNotification(NotificationManager notifications) {
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (notification.contentIntent != null && MediaPlayerActivity.class.getName().equals(
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName())) return notification;
        }
        return null;
    }

    /**
     * Counts the attached rows whose holder is an AudioMessageHolder.
     */
    private static int songs(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof AudioMessageHolder) rows++;
        }
        return rows;
    }
}
