/*
 * Asks the server for the group link that matches a shake code. The request is queued with its
 * registered type code, and the reply comes back through GetGroupLinkByShakeCallback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

import core.bord.func.GetGroupLinkByShake;

import java.util.concurrent.Callable;

public final class GetGroupLinkByShakeTask implements Callable {
    final BoardManager manager;
    /**
     * Kept as an Integer because it goes unchanged into the GetGroupLinkByShake constructor.
     */
    final Integer shakeCode;
    final Callback2 callback;

    public GetGroupLinkByShakeTask(BoardManager manager, Integer shakeCode, Callback2 callback) {
        this.manager = manager;
        this.shakeCode = shakeCode;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        GetGroupLinkByShake shake = new GetGroupLinkByShake(this.shakeCode);

        // Returns right after queueing; nothing is known about the outcome until the callback
        // fires.
        NetworkManager.getInstance().requestQueue.put(new OutboundMessage(shake,
                MessageTypeRegistry.getTypeCode(GetGroupLinkByShake.class), new GetGroupLinkByShakeCallback(this)));

        return null;
    }
}
