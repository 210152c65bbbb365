/*
 * Puts a RecordCustomView into a bare activity with audio recording permitted and holds its mic
 * button down until the view's elapsedTicks reach 10. It then sends a cancel for the same gesture.
 * The test checks that the timer text stays the same over a further 300 ms, that the music
 * player's recorder is gone, and that the listener heard only start and then cancelled. Each wait
 * pairs a real sleep with idling the paused main looper by the same span, so wall-clock time and
 * looper time both move forward.
 */
package com.pelratia.bisphoneplus.ui.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mic button: a press whose gesture the system cancels stops the recording and its timer and
 * tells the listener once that the clip was dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCustomViewTest {

    @Test
    public void cancelledPressStopsTheRecording() throws Exception {
        // The press is expected to start recording, so the record permission is granted before the
        // view exists.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The mic's pulse repeats forever: frames follow the clock only.
        ShadowChoreographer.setPaused(true);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordCustomView view = new RecordCustomView(activity);
        activity.setContentView(view);
        List<String> calls = new ArrayList<>();
        view.setListener(new RecordCustomView.RecordListener() {
            @Override
            public void onRecordSaved(String path) {
                calls.add("saved");
            }

            @Override
            public void onRecordCancelled() {
                calls.add("cancelled");
            }

            @Override
            public void onRecordStart() {
                calls.add("start");
            }
        });
        View mic = view.findViewById(R.id.record_button_back);
        TextView timer = view.findViewById(R.id.timer_text);

        long down = SystemClock.uptimeMillis();
        mic.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Up to 500 rounds of 20 ms, about ten seconds in all, wait for ten ticks, and the loop
        // ends early once they are reached.
        for (int i = 0; i < 500 && view.elapsedTicks < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        // This fails if the loop ran out before ten ticks, so the cancel below always lands on a
        // running recording.
        assertTrue(view.elapsedTicks >= 10);
        // The cancel reuses the press's down time, so it belongs to that same gesture.
        mic.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 10, 10, 0));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The text is read 300 ms after the cancel and compared 300 ms later, and a timer still
        // counting would have changed it between the two.
        String shown = timer.getText().toString();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals(shown, timer.getText().toString());
        assertNull(MusicPlayer.getInstance().recorder);
        // Matching the exact list also shows that saved never came and that cancelled came just
        // once.
        assertEquals(List.of("start", "cancelled"), calls);
    }
}
