/*
 * Drives a chat of received media from end to end. The stub server's peer sends two generated PNG
 * photos, a PDF and an MP3. The test waits for four media rows, for both photos to land in media
 * storage and for both photo rows to show a bitmap. Then the PDF's download button is tapped three
 * times: once to start, once to cancel while the server holds the transfer, and once to finish. A
 * tap on its bubble must launch a chooser wrapping a view intent for the stored file. The static
 * helpers are reused by other tests in the package, and register keeps its controller in the
 * static screen field.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.httpManager.RequestScheduler;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.ChatRowHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.FileMessageHolder;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.PaddedRowHolder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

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
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Downloading attachments: the rows of photos and files a peer sent draw, the photos download on
 * their own and show in their rows, and a file downloads on a tap of its download button, which
 * cancels it while it runs and starts it again; the downloaded file then opens in another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class MediaDownloadTest {
    /**
     * Controller of the activity most recently built by register; being static, it is replaced on
     * each later call.
     */
    static ActivityController<MainActivity> screen;

    @Test
    public void receivedPhotosDownloadOnTheirOwnAndAFileOnATapCancelledAndAgainThenOpensElsewhere() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232802", "Reza");
        MainActivity main = register("9121232801");
        long me = server.userId("989121232801");
        // Photos are sent as PNG, yet below they are looked up in storage under the jpg extension.
        String first = server.sendPhoto(peer, me, "first.png", png(320, 240));
        String second = server.sendPhoto(peer, me, "second.png", png(240, 320));
        // The PDF's 20000 zero bytes are the length checked after the full download; the MP3 only
        // adds the fourth media row.
        String pdf = server.sendFile(peer, me, "report.pdf", new byte[20000]);
        server.sendFile(peer, me, "song.mp3", new byte[30000]);

        ChatFragment chat = openChat(main, peer);
        RecyclerView list = chat.getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> mediaRows(list) == 4));
        // Photos get no tap; the test only waits for them to appear in storage.
        assertTrue(waitFor(() -> downloaded(first, "jpg", 2) && downloaded(second, "jpg", 2)));
        assertTrue(waitFor(() -> pictures(list) == 2));

        // Nothing has been tapped yet, so the PDF must not be stored before its download button is
        // pressed.
        assertFalse(downloaded(pdf, "pdf", 7));
        // Holding downloads at the server keeps the transfer from completing, so the cancel tap
        // below lands while it is still running.
        server.holdDownloads(true);
        row(list, FileMessageHolder.class).findViewById(R.id.download_image).performClick();
        // Waits until the partial file holds 10000 bytes, half of the 20000, so the download is
        // known to be in progress when it is cancelled.
        assertTrue(waitFor(() -> partial(pdf) == 10000));
        row(list, FileMessageHolder.class).findViewById(R.id.download_image).performClick();
        // The second tap cancels: the scheduler no longer finds a request for the PDF under the
        // same type argument.
        assertTrue(waitFor(() -> RequestScheduler.find(pdf, 7) == null));
        server.holdDownloads(false);
        // Releasing the hold and draining the main looper lets any queued work run, so the next
        // check shows the cancelled download did not complete on its own.
        ShadowLooper.idleMainLooper();
        assertFalse(downloaded(pdf, "pdf", 7));
        // A third tap starts the download again, and this time it must reach the full 20000 bytes.
        row(list, FileMessageHolder.class).findViewById(R.id.download_image).performClick();
        assertTrue(waitFor(() -> downloaded(pdf, "pdf", 7)));
        assertEquals(20000, MediaStorage.getFileByKey(pdf, "pdf", 7).length());

        ShadowLooper.idleMainLooper();
        row(list, FileMessageHolder.class).findViewById(R.id.row_chat_bubble).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent carries a content URI whose path ends in the message key followed by
        // .pdf.
        assertEquals("content", view.getData().getScheme());
        assertTrue(view.getData().getPath().endsWith(pdf + ".pdf"));
    }

    /**
     * Starts the app on a phone whose storage is mounted and granted, registers the number and
     * opens the main screen. The test class loads the app lazily, so the storage is mounted when
     * the app starts.
     */
    static MainActivity register(String number) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Permissions are granted on the application object, so they apply to every activity the
        // test starts afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
        // The number is entered without its 98 prefix, while the stub server looks up verification
        // codes by the full number.
        screen = Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone(number),
                StubServer.shared().verificationCode("98" + number), "Sara")).setup();
        return screen.get();
    }

    /**
     * Opens the peer's conversation through the activity with a contact that carries only the user
     * id. It waits until the detail container holds a ChatFragment and returns that fragment.
     */
    static ChatFragment openChat(MainActivity main, long peer) throws InterruptedException {
        ContactEntity contact = new ContactEntity();
        contact.userId = peer;
        main.openChat(contact, peer, null);
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container_detail) instanceof ChatFragment));
        return (ChatFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_detail);
    }

    /**
     * Counts attached children whose holder is a ChatRowHolder; rows scrolled off screen are not
     * children and are not counted.
     */
    static int mediaRows(RecyclerView list) {
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)) instanceof ChatRowHolder) rows++;
        }
        return rows;
    }

    /**
     * Returns the first attached row whose holder is an instance of the given class, or null when
     * none is on screen.
     */
    static View row(RecyclerView list, Class<?> holder) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (holder.isInstance(list.getChildViewHolder(list.getChildAt(i)))) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * How many photo rows of the list show a picture in their image view.
     */
    static int pictures(RecyclerView list) {
        int shown = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (!(list.getChildViewHolder(list.getChildAt(i)) instanceof PaddedRowHolder)) continue;
            Drawable image = ((ImageView) list.getChildAt(i).findViewById(R.id.chat_image)).getDrawable();
            // A layered drawable is judged by its top layer only; a bitmap in a lower layer does
            // not count.
            if (image instanceof LayerDrawable) image = ((LayerDrawable) image).getDrawable(((LayerDrawable) image).getNumberOfLayers() - 1);
            // A BitmapDrawable that holds no bitmap counts as empty.
            if (image instanceof BitmapDrawable && ((BitmapDrawable) image).getBitmap() != null) shown++;
        }
        return shown;
    }

    /**
     * Returns false instead of throwing when the storage lookup fails, so it can run inside
     * waitFor conditions.
     */
    static boolean downloaded(String oid, String extension, int type) {
        try {
            return MediaStorage.fileExists(oid, extension, type);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The size of the file's download in progress, or -1 when none is on disk.
     */
    static long partial(String oid) {
        // A failure to resolve the partial file's path also yields -1, so polling can continue.
        try {
            File dtmp = MediaStorage.getDtmpFile(oid);
            return dtmp.exists() ? dtmp.length() : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Encodes a blank RGB image of the given size as PNG bytes; 320 by 240 and 240 by 320 give one
     * landscape and one portrait photo.
     */
    static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }
}
