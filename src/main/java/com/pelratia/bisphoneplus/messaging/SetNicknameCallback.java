/*
 * Sends a nickname-only profile change for the current user when onResult fires, and ignores the
 * argument. It adds 1 to profileChangeCount before queueing the DoUserInfo command, and
 * NicknameAckSender removes that 1 when the reply comes, so 0 goes to 1 and back to 0.
 */
package com.pelratia.bisphoneplus.messaging;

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

public final class SetNicknameCallback implements Callback2 {
    public SetNicknameCallback(ContactManager manager, String nickname) {
        this.manager = manager;
        this.nickname = nickname;
    }

    @Override
    public void onResult(Object o) {
        int changeCount = PreferenceScope.PROFILE.getInt("profileChangeCount", 0);
        PreferenceScope.PROFILE.putInt("profileChangeCount", ++changeCount);
        DoUserInfo.Builder foS = new DoUserInfo.Builder();
        foS.IID = UserAccount.getInstance().myContact.userId;
        // Only the nickname is set, unlike ProfileUpdateCallback, which can also set the public
        // ID; the matching count step here is 1, not 2.
        foS.nickname = nickname;
        foS.doNickname = DoVerb.SET;
        foS.doType = DoType.CMD;
        DoUserInfo dU = foS.build();

        // An interrupted put is only logged, and no message is queued.
        try {
            NetworkManager.getInstance().requestQueue.put(
                    new OutboundMessage(dU,
                            MessageTypeRegistry.getTypeCode(DoUserInfo.class).shortValue(),
                            new NicknameAckSender(this)));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }

    private final String nickname;
    private final ContactManager manager;
}
