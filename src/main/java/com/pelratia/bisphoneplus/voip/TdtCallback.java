/*
 * Receives a token string, stores it as the manager's tdt, adds it to the given headers as X-tdt
 * and registers the SIP account built from them. A SipException is logged and resets the manager.
 */
package com.pelratia.bisphoneplus.voip;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.data.board.Callback2;

import java.util.Map;

public final class TdtCallback implements Callback2 {
    final CallManager2 callManager;
    final Map headers;
    final SipAccountConfig.ConfigBuilder builder;

    public TdtCallback(CallManager2 callManager, Map headers, SipAccountConfig.ConfigBuilder builder){
        this.callManager = callManager;
        this.headers = headers;
        this.builder = builder;
    }

    @Override
    public void onResult(Object result) {
        // The result must be a String; any other type throws ClassCastException before the try.
        String tvt = (String)result;

        try {
            callManager.tdt = tvt;
            headers.put("X-tdt", tvt);
            CallManager manager = CallManager.getInstance();
            builder.headers = headers;
            manager.registerAccount(builder.build());
        } catch (SipException e) {
            Main.logger.error(e);
            callManager.reset();
        }
    }
}
