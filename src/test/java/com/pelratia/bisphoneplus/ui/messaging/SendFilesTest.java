/*
 * Sends two files through the chat's file picker under Robolectric with the stub server. Two files
 * are written to external storage before the chat opens. The extra-options panel then leads to
 * FilePickerFragment in the chat's container, which the test reaches through
 * SendGalleryPhotosTest.panel. The storage entry and one file are tapped with real touch events;
 * the other file is long-pressed to start selection, and the action toolbar's send item finishes
 * the flow. The server must then hold two FILE bodies with those names.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.filepicker.FilePickerFragment;
import com.pelratia.bisphoneplus.ui.MainActivity;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * Sending files: the file picker opens the storage by a tap on its name, and two files chosen
 * there reach the peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
@LazyApplication(LazyLoad.ON)
public class SendFilesTest {

    @Test
    public void twoFilesPickedByTheirNamesReachThePeer() throws Exception {
        StubServer server = StubServer.shared();
        long peer = server.addUser("989121232832", "Reza");
        MainActivity main = MediaDownloadTest.register("9121232831");
        long me = server.userId("989121232831");
        // The picker lists external storage, so the files are written there: 3000 and 2000 zero
        // bytes.
        File storage = Environment.getExternalStorageDirectory();
        Files.write(new File(storage, "report.pdf").toPath(), new byte[3000]);
        Files.write(new File(storage, "notes.txt").toPath(), new byte[2000]);

        ChatFragment chat = MediaDownloadTest.openChat(main, peer);
        chat.getView().findViewById(R.id.fragment_chat_extra).performClick();
        // Each step waits until the fragment in the chat's container has the expected type and a
        // view, since the panels are swapped asynchronously.
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof ExtraOptionsFragment && SendGalleryPhotosTest.panel(chat).getView() != null));
        SendGalleryPhotosTest.panel(chat).getView().findViewById(R.id.fragment_extra_file_ripple).performClick();
        assertTrue(waitFor(() -> SendGalleryPhotosTest.panel(chat) instanceof FilePickerFragment && SendGalleryPhotosTest.panel(chat).getView() != null));
        View picker = SendGalleryPhotosTest.panel(chat).getView();
        RecyclerView files = picker.findViewById(R.id.file_picker_recyclerView);
        // The storage entry is tapped with a touch at its centre rather than with performClick.
        tap(named(files, main.getString(R.string.file_picker_internal_storage)));
        // Rows are looked up among the attached children only, so both files must be on screen.
        assertTrue(waitFor(() -> named(files, "report.pdf") != null && named(files, "notes.txt") != null));
        ((View) named(files, "report.pdf").getParent()).performLongClick();
        tap(named(files, "notes.txt"));
        Toolbar actions = picker.findViewById(R.id.action_mode_toolbar);
        // performIdentifierAction returns true only if the send item was handled.
        assertTrue(actions.getMenu().performIdentifierAction(R.id.action_mode_file_picker_send, 0));

        assertTrue(waitFor(() -> server.bodies(me, peer, MsgType.FILE).size() == 2));
        List<String> names = new ArrayList<>();
        for (MsgBody body : server.bodies(me, peer, MsgType.FILE)) names.add(body.fileMsg.name);
        // Sorting with null uses natural order, so the comparison does not depend on which file
        // arrived first.
        names.sort(null);
        assertEquals(List.of("notes.txt", "report.pdf"), names);
    }

    /**
     * Checks only the RecyclerView's attached children and each one's R.id.name TextView;
     * contentEquals compares it with the view's CharSequence text. Returns null when no row is
     * attached or none matches.
     */
    private static View named(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(R.id.name);
            if (view != null && name.contentEquals(view.getText())) return view;
        }
        return null;
    }

    /**
     * A finger's tap on the middle of the view, dispatched from the window as the screen does.
     */
    private static void tap(View view) {
        // The window position plus half the size gives the centre. For a view at (10, 100) that is
        // 200 by 40, the tap lands at (110, 120).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // The events are dispatched at the root so that normal touch routing picks the target. A
        // down event at the given time is followed by an up event 50 ms later at the same point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click work that the up event posted.
        ShadowLooper.idleMainLooper();
    }
}
