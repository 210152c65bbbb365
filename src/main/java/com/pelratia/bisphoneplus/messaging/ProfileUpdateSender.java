/*
 * Handles the server's reply to the message sent by ProfileUpdateCallback. After running r, it
 * removes the pending 2 from profileChangeCount on success and on any failure other than
 * not-authenticated. On such failures it also restores the saved phoneId and name and resyncs
 * through checkSync.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.comn.type.FailureCode;

final class ProfileUpdateSender extends MessageSender {
    ProfileUpdateSender(ProfileUpdateCallback outer) {
        this.outer = outer;
    }

    @Override
    public void send(Message msg, Runnable r) {
        // r runs first, before the reply is examined, on every path.
        r.run();
        if (msg instanceof Failure) {
            // A not-authenticated failure returns early and leaves profileChangeCount and the
            // profile fields untouched.
            if (((Failure) msg).code == FailureCode.USER_IS_NOT_AUTHENTICATED) {
                return;
            } else {
                // restore the previous profile values and resync
                PreferenceScope.PROFILE.putInt("profileChangeCount", PreferenceScope.PROFILE.getInt("profileChangeCount", 0) - 2);
                UserAccount.getInstance().myContact.phoneId = outer.phoneId;
                UserAccount.getInstance().myContact.name = outer.displayName;
                outer.manager.checkSync(new ProfileUpdateAckCallback(this));
            }
        } else {
            // On success, as on the failure path, the 2 that ProfileUpdateCallback added for this
            // update are taken back off profileChangeCount.
            PreferenceScope.PROFILE.putInt("profileChangeCount", PreferenceScope.PROFILE.getInt("profileChangeCount", 0) - 2);
        }
    }

    private final ProfileUpdateCallback outer;
}
