/*
 * Checks that pictures shared from another app reach the picked chat as photo messages with their
 * sizes. The test registers a user and has a peer send it a text. It writes three PNG files of
 * known sizes to external storage and shares the first by SEND and the other two by SEND_MULTIPLE.
 * Both shares go through ShareTextTest.share, which passes the intent through the launcher and
 * picks the peer's chat. The server's photo bodies and the chat's rows are then checked.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

/**
 * Sharing pictures into the app: one picture from another app's SEND, then two from its
 * SEND_MULTIPLE, each published to the chat picked in the share panel with its size.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class SharePicturesTest {

    @Test
    public void sharedPicturesArePublishedToThePickedChat() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121233312", "Reza");
        // The files are written under the external storage directory, so storage is mounted and
        // both storage permissions are granted before the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121233311"), server.verificationCode("989121233311"), "Sara")).setup();
        long me = server.userId("989121233311");
        server.sendText(peer, me, "Send me the pictures");
        File folder = new File(Environment.getExternalStorageDirectory(), "Pictures");
        folder.mkdirs();
        Uri[] pictures = new Uri[3];
        // Each pair is width then height, and every area differs (76800, 60000, 5000), so the
        // areas alone tell the photos apart.
        int[][] sizes = {{320, 240}, {200, 300}, {100, 50}};
        for (int i = 0; i < 3; i++) {
            File file = new File(folder, "shared" + i + ".png");
            Files.write(file.toPath(), MediaDownloadTest.png(sizes[i][0], sizes[i][1]));
            pictures[i] = Uri.fromFile(file);
        }

        ShareTextTest.share(screen, new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, pictures[0]), "Reza");
        // The single share must reach the server before the multiple one starts, so the first
        // photo in the server's list is the 320 by 240 one.
        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.PHOTO).size() == 1));
        ChatFragment chat = ShareTextTest.share(screen, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/png")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(pictures[1], pictures[2]))), "Reza");
        // The wait passes at three or more; the exact count of three is asserted right after,
        // failing if more had arrived by then.
        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.PHOTO).size() >= 3));
        List<MsgBody> photos = server.bodies(me, peer, MsgType.PHOTO);
        assertEquals(3, photos.size());
        // Width and height are compared through their product, with a tolerance of 0.1 since the
        // product is a float.
        assertEquals(320 * 240, photos.get(0).photoMsg.width * photos.get(0).photoMsg.height, 0.1);
        // The two pictures of SEND_MULTIPLE may arrive in either order, so their areas are
        // compared as a set.
        HashSet<Float> areas = new HashSet<>();
        for (MsgBody photo : photos.subList(1, 3)) areas.add(photo.photoMsg.width * photo.photoMsg.height);
        assertEquals(new HashSet<>(Arrays.asList(200 * 300f, 100 * 50f)), areas);
        // All three photo rows must reach SENT; the type filter leaves out the peer's text row.
        assertTrue(waitFor(() -> chat.messages.stream().filter(row -> row.message.msgType == MsgType.PHOTO
                && row.message.status == ChatMessage.Status.SENT).count() == 3));
    }
}
