/*
 * Receives the reply to the GetConnState request queued by NetworkManager.requestConnState. It
 * acknowledges the reply, then stores the server's ip, port, retry count and ping interval in the
 * OTHER preferences.
 */
package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.squareup.wire.Message;

import core.mems.type.ConnState;

final class ConnStateCallback extends MessageSender {
    final NetworkManager manager;

    ConnStateCallback(NetworkManager manager) {
        this.manager = manager;
    }


    @Override
    public void send(Message object, Runnable doneCallback) {
        // The acknowledgement runs first, so a reply that is not a ConnState is still acknowledged
        // before it is ignored.
        doneCallback.run();
        if (!(object instanceof ConnState)) {
            return;
        }
        ConnState connState = (ConnState) object;
        PreferenceScope.OTHER.putString("connectionIp", connState.ip);
        PreferenceScope.OTHER.putInt("connectionPort", connState.port);
        PreferenceScope.OTHER.putInt("connRetry", connState.retry);
        PreferenceScope.OTHER.putInt("connInterval", connState.interval);
        Main.logger.error("Requested Connection Ping Interval = " + connState.interval);
    }
}
