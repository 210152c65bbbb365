package com.pelratia.bisphoneplus.core.networkManager;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.squareup.wire.Message;

import core.mems.type.ConnState;

/**
 * Stores the connection parameters from the reply to requestConnState.
 */
final class ConnStateCallback extends MessageSender {
    final NetworkManager manager;

    ConnStateCallback(NetworkManager manager) {
        this.manager = manager;
    }


    @Override
    public void send(Message object, Runnable doneCallback) {
        // Acknowledged before the type check, so a reply of any type is acknowledged.
        doneCallback.run();
        if (!(object instanceof ConnState)) {
            return;
        }
        ConnState connState = (ConnState) object;
        PreferenceScope.OTHER.putString2("connectionIp", connState.ip);
        PreferenceScope.OTHER.putInt2("connectionPort", connState.port);
        PreferenceScope.OTHER.putInt2("connRetry", connState.retry);
        PreferenceScope.OTHER.putInt2("connInterval", connState.interval);
        Main.logger.error("Requested Connection Ping Interval = " + connState.interval);
    }
}
