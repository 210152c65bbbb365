/*
 * Requests the user's wallet from the server, keeps the last Wallet received in the public wallet
 * field, and posts its rial balance on the EventBus as an IntegerHolder. Each way the request ends
 * clears the wallet step from the head of NetworkManager.pendingSyncTasks: a response of any type,
 * a queue flush, or an interrupted put.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.concurrent.IntegerHolder;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.squareup.wire.Message;

import core.comn.type.Failure;
import core.wllt.func.GetWallet;
import core.wllt.type.Wallet;

import org.greenrobot.eventbus.EventBus;

public class WalletFetcher {

    /**
     * Null until the first Wallet response; replaced by each later one.
     */
    public Wallet wallet;
    private static volatile WalletFetcher instance;

    /**
     * Double-checked lazy singleton; the volatile field publishes the instance to other threads.
     */
    public static WalletFetcher getInstance() {
        if (instance == null) {
            synchronized (WalletFetcher.class) {
                if (instance == null) {
                    instance = new WalletFetcher();
                }
            }
        }
        return instance;
    }

    public final void fetchWallet() {
        final GetWallet getWallet = new GetWallet();
        try {
            // put can throw InterruptedException, and the catch below then clears the wallet step.
            NetworkManager.getInstance().requestQueue.put(new OutboundMessage(getWallet, MessageTypeRegistry.getTypeCode(GetWallet.class), new MessageSender() {
                @Override
                public void send(final Message response, final Runnable onComplete) {
                    onComplete.run();

                    // Runs before the type check, so a Failure or any other response also ends the
                    // wallet step.
                    removeWalletRequest();

                    if (response instanceof Failure) {
                        switch (((Failure) response).code) {
                            case INTERNAL_SERVER_ERROR:
                                break;
                        }
                    }

                    if (!(response instanceof Wallet)) return;
                    final Wallet wallet = (Wallet) response;
                    WalletFetcher.this.wallet = wallet;

                    // Subscribers receive only the rial amount, not the whole Wallet.
                    EventBus.getDefault().post(new IntegerHolder(WalletFetcher.this.wallet.rial));
                }

                @Override
                public void onFlush() {
                    removeWalletRequest();
                }
            }));
        } catch (InterruptedException ignored) {
            removeWalletRequest();
        }
    }

    // 7 marks the pending wallet sync step
    private static void removeWalletRequest() {
        // Removes only the head entry, and only when it is the wallet step, leaving other steps in
        // place.
        if (NetworkManager.getInstance().pendingSyncTasks.size() > 0 && NetworkManager.getInstance().pendingSyncTasks.get(0) == 7) {
            NetworkManager.getInstance().pendingSyncTasks.remove(0);
        }
    }

}
