/*
 * Handles the reply to the nickname message sent by SetNicknameCallback: it takes back the 1 added
 * to profileChangeCount, whatever the reply, then runs r.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.squareup.wire.Message;

final class NicknameAckSender extends MessageSender {
    NicknameAckSender(SetNicknameCallback outer) {
        this.outer = outer;
    }

    @Override
    public void send(Message msg, Runnable r) {
        int changeCount = PreferenceScope.PROFILE.getInt("profileChangeCount", 0);
        // Example: 1 becomes 0. The decrement comes before r runs, which is the reverse of the
        // order in ProfileUpdateSender.
        PreferenceScope.PROFILE.putInt("profileChangeCount", --changeCount);
        r.run();
    }

    private final SetNicknameCallback outer;
}
