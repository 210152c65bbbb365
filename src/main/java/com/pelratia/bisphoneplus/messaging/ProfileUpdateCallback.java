/*
 * Sends a profile update for the current user when onResult fires, and ignores the argument. It
 * marks the update as pending by adding 2 to profileChangeCount. It then builds a DoUserInfo
 * command that always sets the nickname and may also set the public ID, and queues it with
 * ProfileUpdateSender, which removes the 2 and handles failures. phoneId and displayName are kept
 * so that the sender can put them back.
 */
package com.pelratia.bisphoneplus.messaging;

import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.preference.PreferenceScope;

import core.comn.type.DoType;
import core.comn.type.DoVerb;
import core.mems.func.DoUserInfo;

final class ProfileUpdateCallback implements Callback2 {
    ProfileUpdateCallback(ContactManager manager, String nickname, String publicId, String phoneId, String displayName) {
        this.manager = manager;
        this.nickname = nickname;
        this.publicId = publicId;
        this.phoneId = phoneId;
        this.displayName = displayName;
    }

    @Override
    public void onResult(Object r) {
        int changeCount = PreferenceScope.PROFILE.getInt("profileChangeCount", 0);
        // Adds 2 for this pending update, so 0 becomes 2. ProfileUpdateSender takes the 2 back off
        // once a reply other than not-authenticated arrives.
        changeCount += 2;
        PreferenceScope.PROFILE.putInt("profileChangeCount", changeCount);
        DoUserInfo.Builder foS = new DoUserInfo.Builder();
        foS.IID = UserAccount.getInstance().myContact.userId;

        foS.doNickname = DoVerb.SET;
        foS.nickname = nickname;

        // A non-empty publicId is sent as a SET. An empty publicId with a non-empty phoneId takes
        // the else branch. A null publicId changes neither.
        if (publicId != null && !TextUtils.equals(publicId, "")) {
            foS.doPublicID = DoVerb.SET;
            foS.publicID = publicId;
        } else if (publicId != null && TextUtils.equals(publicId, "")
                &&
                phoneId != null && !TextUtils.equals(phoneId, "")) {
            // The local phoneId is cleared only for a registered account, and a sync then runs
            // with ProfileChangeCallback, which gets the old phoneId; the outgoing message carries
            // no phone field.
            if (UserAccount.getInstance().isRegistered()) {
                UserAccount.getInstance().myContact.phoneId = null;
                Callback2 callback = new ProfileChangeCallback(manager, phoneId);
                ContactManager.getInstance().checkSync(callback);
            }
        }

        foS.doType = DoType.CMD;
        DoUserInfo dU = foS.build();

        // If put is interrupted, the error is logged and nothing is queued.
        try {
            NetworkManager.getInstance().requestQueue.put(
                    new OutboundMessage(dU,
                            MessageTypeRegistry.getTypeCode(DoUserInfo.class).shortValue(),
                            new ProfileUpdateSender(this)));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    private final String nickname;
    private final String publicId;
    final String phoneId;
    final String displayName;
    final ContactManager manager;
}
