/*
 * When a rename succeeds, writes the new title into the matching board's info, pushes the change
 * to the manager and saves the info with no completion callback.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;

import core.comn.type.FailureCode;

import java.util.ArrayList;

/**
 * Find the subscription by the id and set the name for it.
 */
public final class SubscriptionNameCallback implements Callback2 {

    final BoardManager boardManager;
    final long boardId;
    final String name;

    public SubscriptionNameCallback(BoardManager boardManager, long boardId, String name) {
        this.boardManager = boardManager;
        this.boardId = boardId;
        this.name = name;
    }

    @Override
    public void onSuccess(Object entity) {
        SubscriberInfo subscriberInfo = boardManager.getBoard(boardId);
        // If the manager returns no board for this id, nothing happens.
        if (subscriberInfo != null) {
            subscriberInfo.subscriber.title = name;
            boardManager.updateBoard(subscriberInfo, true);

            // The save follows updateBoard, and the null callback means nothing is notified when
            // it ends.
            BoardInfoDao.saveBoardInfos(
                new ArrayList<BoardInfo2>() {
                    {
                        add(subscriberInfo.subscriber);
                    }
                },
                null
            );
        }
    }

    /**
     * On failure the local title stays unchanged.
     */
    @Override
    public void onFailure(FailureCode code) {
        // Ignore.
    }
}
