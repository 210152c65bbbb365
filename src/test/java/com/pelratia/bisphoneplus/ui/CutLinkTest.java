/*
 * Opens the main screen for a registered user and delivers two view intents whose bpn links stop
 * before their channel id or group code. It then checks that the detail container holds no
 * fragment.
 */
package com.pelratia.bisphoneplus.ui;

import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.pelratia.bisphoneplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/**
 * A link cut short before its channel id or group code opens nothing, and the main screen stays.
 */
@RunWith(RobolectricTestRunner.class)
public class CutLinkTest {

    @Test
    public void aLinkWithoutItsIdOpensNothing() throws Exception {
        StubServer server = StubServer.shared();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                Registration.finish(Registration.enterPhone("9121232617"), server.verificationCode("989121232617"), "Sara")).setup();

        // The public link ends at the slash where a channel id would follow; the join link below
        // has no code at all.
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bpn://v1/public/")));
        screen.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("bpn://v1/group/join")));
        // Runs posted work, so any fragment transaction the intents started has happened before
        // the check.
        ShadowLooper.idleMainLooper();

        // Null means nothing was placed in the detail container.
        assertNull(screen.get().getSupportFragmentManager().findFragmentById(R.id.container_detail));
    }
}
