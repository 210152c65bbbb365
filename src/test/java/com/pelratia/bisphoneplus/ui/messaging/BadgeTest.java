/*
 * Follows the launcher badge count through background and foreground switches. A fake launcher
 * receiver is registered for the badge broadcast and two texts arrive; stopping the activity must
 * then broadcast 2. A third text arriving in the background must raise the count to 3. After
 * returning, reading the chat and going back to the background, the badge must drop to 0; the
 * badge helper reads counts from Robolectric's record of sent broadcasts.
 */
package com.pelratia.bisphoneplus.ui.messaging;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/**
 * The app icon's badge: on going to the background it shows the unread texts, a text that
 * arrives meanwhile adds to it, and once the chat is read the next trip to the background
 * clears it.
 */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    /**
     * The count of the launcher's last badge broadcast, or -1 before any.
     */
    private static int badge() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Scans from the newest broadcast back so the latest badge wins; broadcasts of 2 then 3,
        // for example, give 3.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                // This is also -1 when a badge broadcast lacks the count extra, since -1 is the
                // default passed in.
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void theBadgeFollowsTheUnreadTexts() throws Exception {
        // The phone's launcher, which takes the badge counts that apps broadcast.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.BadgeReceiver";
        // Registering the resolve info lets a package manager query for the badge action find a
        // receiver.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);

        StubServer server = StubServer.shared();
        long omid = server.addUser("989121231491", "Omid");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121231490"), server.verificationCode("989121231490"), "Sara")).setup();
        Registration.close();
        MainActivity main = controller.get();
        long me = server.userId("989121231490");
        long cid = server.sendText(omid, me, "Are you there?");
        server.sendText(omid, me, "See you at six");
        // Both texts must count as unread before going to the background, or the first badge could
        // come out lower than 2.
        assertTrue(waitFor(() -> ChatManager.getInstance().unreadTotal == 2));

        // Pause then stop, the order Android uses, puts the app in the background.
        controller.pause().stop();
        // Waits until the server also sees the device leave the foreground.
        assertTrue(waitFor(() -> !server.foreground("989121231490")));
        assertTrue(waitFor(() -> badge() == 2));
        server.sendText(omid, me, "Call me");
        // A text arriving while in the background raises the badge from 2 to 3.
        assertTrue(waitFor(() -> badge() == 3));

        // Restart then resume brings the activity back to the foreground.
        controller.restart().resume();
        assertTrue(waitFor(() -> server.foreground("989121231490")));
        ChatScreen.openOnlyChat(main);
        // cid, returned for the first text, is the one checked here; seen up to 3 matches the
        // three texts sent.
        assertTrue(waitFor(() -> server.seenSeq(cid, me) == 3));
        controller.pause().stop();
        assertTrue(waitFor(() -> !server.foreground("989121231490")));
        // With nothing unread, the next trip to the background must broadcast 0.
        assertTrue(waitFor(() -> badge() == 0));
    }
}
