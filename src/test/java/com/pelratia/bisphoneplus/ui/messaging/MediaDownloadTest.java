package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.server.StubServer;

/**
 * Downloading attachments: the rows of photos and files a peer sent draw, and the photos download
 * on their own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class MediaDownloadTest {

    @Test
    public void receivedPhotosDownloadOnTheirOwn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232802", "Reza");
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232801"), server.verificationCode("989121232801"), "Sara")).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        long me = server.userId("989121232801");
        String first = server.sendPhoto(peer, me, "first.png", png(320, 240));
        String second = server.sendPhoto(peer, me, "second.png", png(240, 320));
        server.sendFile(peer, me, "report.pdf", new byte[20000]);
        server.sendFile(peer, me, "song.mp3", new byte[30000]);

        ChatFragment chat = openChat(main, peer);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> mediaRows(list) == 4));
        assertTrue(waitFor(() -> downloaded(first, "jpg", 2) && downloaded(second, "jpg", 2)));
    }

    static ChatFragment openChat(MainActivity main, long peer) throws InterruptedException {
        ContactEntity contact = new ContactEntity();
        contact.userId = peer;
        main.openChat(contact, peer, null);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
    }

    static int mediaRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof ChatRowHolder) rows++;
        }
        return rows;
    }

    static boolean downloaded(String oid, String extension, int type) {
        try {
            return MediaStorage.fileExists(oid, extension, type);
        } catch (Exception e) {
            return false;
        }
    }

    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
