/*
 * Registers a user and checks that the Firebase token reaches the server once the session is up,
 * and that the account flag sendPushToken is cleared after the send. Calling onTokenRefresh on the
 * instance-ID service sets the flag again and leads to a second send, after which the flag clears
 * once more. The server's list still holds exactly the one token, so sending the same token twice
 * does not store it twice.
 */
package com.pelratia.bisphoneplus.services;

import static com.pelratia.bisphoneplus.ui.Registration.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.Registration;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

/**
 * The push token: sent to the server once the session is authenticated, and sent again when the
 * push service refreshes it.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {

    @Test
    public void theTokenIsSentAfterAuthAndAgainAfterARefresh() throws Exception {
        StubServer server = StubServer.shared();
        Robolectric.buildActivity(MainActivity.class, Registration.finish(Registration.enterPhone("9121231380"),
                server.verificationCode("989121231380"), "Sara")).setup();
        // Read once and used for both server checks, which expect the same single token before and
        // after the refresh.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertTrue(waitFor(() -> server.pushTokens("989121231380").equals(Collections.singletonList(token))));
        // The default of true makes a missing flag count as still pending, so the wait ends only
        // once false has been written.
        assertTrue(waitFor(() -> !PreferenceScope.ACCOUNT.getBoolean("sendPushToken", true)));

        Robolectric.buildService(FirebaseInstanceIDServiceGenerator.class).create().get().onTokenRefresh();
        // The default of false here makes the assertion pass only if onTokenRefresh itself wrote
        // true. No wait is used, so the flag must be set before that call returns.
        assertTrue(PreferenceScope.ACCOUNT.getBoolean("sendPushToken", false));
        assertTrue(waitFor(() -> !PreferenceScope.ACCOUNT.getBoolean("sendPushToken", true)));
        // Compares with a one-element list rather than testing containment, so a duplicate entry
        // would fail.
        assertEquals(Collections.singletonList(token), server.pushTokens("989121231380"));
    }
}
