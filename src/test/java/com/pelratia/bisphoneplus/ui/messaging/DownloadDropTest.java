/*
 * Checks that a file download cut off partway stops being tracked as a running request. The test
 * registers through MediaDownloadTest's helpers and has the shared stub server send a 20000-byte
 * file from a peer. It then opens that chat and waits for the file row. With server downloads
 * held, it taps the row's download button and waits until 10000 bytes are on disk. It then stops
 * the server and waits until RequestScheduler.find no longer returns an entry for the file.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.httpManager.RequestScheduler;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.messaging.chatrow.FileMessageHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import stubs.server.StubServer;

/**
 * A file's download whose connection drops halfway is reported as failed, so it no longer stands
 * as a running download of the file.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class DownloadDropTest {

    @Test
    public void aDownloadCutHalfwayEnds() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232812", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232811");
        long me = server.userId("989121232811");
        String pdf = server.sendFile(peer, me, "report.pdf", new byte[20000]);
        RecyclerView list = MediaDownloadTest.openChat(main, peer).getView().findViewById(R.id.fragment_chat_listView);
        assertTrue(waitFor(() -> MediaDownloadTest.row(list, FileMessageHolder.class) != null));

        // Set before the click, so the hold is already in place for the download the click starts.
        server.holdDownloads(true);
        MediaDownloadTest.row(list, FileMessageHolder.class).findViewById(R.id.download_image).performClick();
        // 10000 is half of the 20000 bytes the server sent, so the server is stopped while the
        // file is only half written.
        assertTrue(waitFor(() -> MediaDownloadTest.partial(pdf) == 10000));
        server.stop();
        // waitFor returns false if the entry never goes away, and that fails the assertion.
        assertTrue(waitFor(() -> RequestScheduler.find(pdf, 7) == null));
    }
}
