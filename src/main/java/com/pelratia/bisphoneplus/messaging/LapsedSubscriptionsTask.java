/*
 * Sends a RetrieveLapsedSubscriptionsByIteration request for the given iteration token by putting
 * it on the NetworkManager request queue, together with an inline MessageSender that handles the
 * reply later. A Failure reply is logged for the listed codes and otherwise dropped. Any other
 * reply goes to BoardManager.onLapsedSubscriptionsResponse with a Runnable that ends the board
 * sync using the reply's own iteration token. call returns as soon as the request is queued, so
 * all reply handling happens outside it.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.squareup.wire.Message;

import core.bord.func.RetrieveLapsedSubscriptionsByIteration;
import core.bord.type.LapsedSubscriptions;
import core.comn.type.Failure;

import java.util.concurrent.Callable;

final class LapsedSubscriptionsTask implements Callable {

    final BoardManager boardManager;
    /**
     * Page position for this request, forwarded unchanged into the request object.
     */
    final Long iterationToken;

    LapsedSubscriptionsTask(BoardManager boardManager, Long iterationToken) {
        this.boardManager = boardManager;
        this.iterationToken = iterationToken;
    }

    @Override
    public Void call() throws Exception {
        RetrieveLapsedSubscriptionsByIteration request =
            new RetrieveLapsedSubscriptionsByIteration(
                20, iterationToken
            );

        // The type code from MessageTypeRegistry is narrowed to a short because the
        // OutboundMessage constructor takes it in that form.
        NetworkManager.getInstance().requestQueue.put(
            new OutboundMessage(
                request, MessageTypeRegistry.getTypeCode(RetrieveLapsedSubscriptionsByIteration.class).shortValue(),
                new MessageSender() {
                    @Override
                    public void send(Message message, Runnable retryTask) {
                        // retryTask runs first for every reply, failures included, before the
                        // reply is examined.
                        retryTask.run();

                        if (message instanceof Failure) {
                            Failure failure = (Failure) message;
                            // Only these failure codes are logged.
                            switch (failure.code.ordinal()) {
                                case 5:
                                case 23:
                                case 22:
                                case 6:
                                    break;
                                // Any other failure code returns silently: nothing is logged and
                                // the lapsed-subscription handler is not reached.
                                default:
                                    return;
                            }

                            Main.logger.error("Error happened " + failure.code);
                            return;
                        }

                        // Each non-Failure reply reaches the static handler, with the manager
                        // passed in explicitly; the Runnable below is the step that completes the
                        // sync.
                        BoardManager.onLapsedSubscriptionsResponse(boardManager,
                            message,
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The Runnable casts the reply to LapsedSubscriptions, so it
                                    // must only be run for a reply of that type; its
                                    // iterationToken is what onBoardSyncCompleted receives.
                                    LapsedSubscriptions subscriptions = (LapsedSubscriptions) message;
                                    boardManager.onBoardSyncCompleted(subscriptions.iterationToken);
                                }
                            }
                        );
                    }
                }
            )
        );

        // The Callable's value is always null; results arrive only through the sender.
        return null;
    }
}
