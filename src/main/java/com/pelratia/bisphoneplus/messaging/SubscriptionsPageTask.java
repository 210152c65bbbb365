/*
 * Fetches subscriptions page by page by queueing a RetrieveSubscriptions request with the
 * iteration token and since-time, and handles each reply in an inline MessageSender. Every item of
 * a page is appended to the manager's subscriptions list. While the server reports more,
 * syncBoards is called with the new token and the same since-time, so the pages are chained one
 * request after another. On the last page the sync status becomes PARTIAL, then either
 * onBoardSyncCompleted(null) or processSubscriptions runs depending on the executor's deactivating
 * flag, and syncTime is updated last.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.MessageSender;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.protocol.OutboundMessage;
import com.squareup.wire.Message;

import core.bord.func.RetrieveSubscriptions;
import core.bord.type.Subscription;
import core.bord.type.Subscriptions;
import core.comn.type.Failure;

import java.util.concurrent.Callable;

final class SubscriptionsPageTask implements Callable {

    final BoardManager boardManager;
    final Long iterationToken;
    final Long sinceTime;

    SubscriptionsPageTask(BoardManager boardManager, Long iterationToken, Long sinceTime) {
        this.boardManager = boardManager;
        this.iterationToken = iterationToken;
        this.sinceTime = sinceTime;
    }

    @Override
    public Void call() throws Exception {
        RetrieveSubscriptions request = new RetrieveSubscriptions(
            20, iterationToken, sinceTime
        );

        NetworkManager.getInstance().requestQueue.put(
            new OutboundMessage(
                request, MessageTypeRegistry.getTypeCode(RetrieveSubscriptions.class).shortValue(),
                new MessageSender() {
                    @Override
                    public void send(Message message, Runnable retryTask) {
                        // retryTask runs first for every reply, before the Failure check.
                        retryTask.run();

                        if (message instanceof Failure) {
                            Failure failure = (Failure) message;
                            // Only these failure codes are logged.
                            switch (failure.code.ordinal()) {
                                case 5:
                                case 22:
                                case 7:
                                case 23:
                                    break;
                                // Other failure codes end the chain silently, with no log line and
                                // no further page.
                                default:
                                    return;
                            }

                            Main.logger.error("Error happened " + failure.code);
                            return;
                        }

                        // Only a Subscriptions reply continues; anything else is dropped.
                        if (!(message instanceof Subscriptions)) {
                            return;
                        }

                        Subscriptions subscriptions = (Subscriptions) message;
                        // Items build up across pages because the list is not cleared here: pages
                        // of 3, 3 and 2 leave 8 entries.
                        for (Subscription subscription : subscriptions.items) {
                            boardManager.subscriptions.add(subscription);
                        }

                        // Fetch the next page.
                        if (subscriptions.hasMore) {
                            // Returns without touching syncStatus or syncTime; those are set only
                            // when the last page arrives.
                            boardManager.syncBoards(subscriptions.iterationToken, sinceTime);
                            return;
                        }

                        // PARTIAL is set on both branches, before completion can mark it SYNCED.
                        boardManager.syncStatus = ChatManager.SyncState.PARTIAL;
                        // While deactivating, processing is skipped and completion is reported
                        // with a null token.
                        if (BackgroundTaskExecutor.deactivating) {
                            boardManager.onBoardSyncCompleted(null);
                        } else {
                            boardManager.processSubscriptions();
                        }

                        // syncTime is set after processing has been triggered and comes from the
                        // last entry collected across all pages: with 8 entries, entry 8's
                        // board.lastUpdate.
                        if (boardManager.subscriptions.size() > 0) {
                            boardManager.syncTime = boardManager.subscriptions.get(
                                boardManager.subscriptions.size() - 1).board.lastUpdate;
                            return;
                        }

                        // When no subscriptions were collected at all, the server's currentTime
                        // from the final reply is used instead.
                        boardManager.syncTime = subscriptions.currentTime;
                    }
                }
            )
        );
        // Returns once the request is queued; the pages are handled later through the sender.
        return null;
    }
}
