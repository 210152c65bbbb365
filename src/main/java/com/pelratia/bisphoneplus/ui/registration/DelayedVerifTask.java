/*
 * Sends a typed verification code to the server. It builds a SendVerifToken message from the text
 * and the network manager's stored verification receipt, then queues it with a VerifResultCallback
 * that wraps SendTokenCallback. CodeTextWatcher posts it with a one-second delay, so a later edit
 * can remove it before it runs.
 */
package com.pelratia.bisphoneplus.ui.registration;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.VerifResultCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.logger.NonFatal;

import core.comn.type.FailureCode;
import core.mems.func.SendVerifToken;

final class DelayedVerifTask implements Runnable {
    private final CharSequence typedText;
    final CodeTextWatcher codeTextWatcher;

    DelayedVerifTask(CodeTextWatcher codeTextWatcher, CharSequence typedText) {
        this.codeTextWatcher = codeTextWatcher;
        this.typedText = typedText;
    }

    @Override
    public void run() {
        NetworkManager networkManager = NetworkManager.getInstance();
        String token = typedText.toString();
        Callback2 callback = new SendTokenCallback(this);
        // Without a receipt no request is built, and the callback gets INVALID_VERIF_RECEIPT,
        // which shows as an invalid code.
        if (networkManager.verifReceipt == null) {
            Main.logger.error(new NonFatal("verifReceipt is null."));
            callback.onResult(FailureCode.INVALID_VERIF_RECEIPT);
            return;
        }
        SendVerifToken.Builder builder = new SendVerifToken.Builder();
        builder.token = token;
        builder.verifReceipt = networkManager.verifReceipt;
        try {
            // An interrupt while queuing is only logged, and the token is then not sent.
            networkManager.requestQueue.put(new OutboundMessage(builder.build(),
                    MessageTypeRegistry.getTypeCode(SendVerifToken.class).shortValue(), new VerifResultCallback(networkManager, callback)));
        } catch (InterruptedException e) {
            Main.logger.error(e);
        }
    }
}
