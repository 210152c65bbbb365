/*
 * Wraps a Callback2 for an operation that returns a board id. On success it checks that
 * BoardManager knows the board and reopens post or invite permissions when either flag is set. It
 * refreshes images when the board's pending MessageData is marked read, then passes the id on.
 * Failures are forwarded unchanged.
 */
package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.core.networkManager.Callback2;
import com.pelratia.bisphoneplus.model.MessageData;

import core.comn.type.FailureCode;

public final class LongResultCallback implements Callback2
{
    final BoardManager boardManager;
    final Callback2 callback;
    final boolean canPost;
    final boolean canInvite;

    /**
     * Set to false in the constructor, so updateImages always receives false.
     */
    final boolean forceRefresh;
    final String tag;
    
    public LongResultCallback(final BoardManager boardManager, final Callback2 callback, final boolean canPost, final boolean canInvite, final String tag) {
        this.forceRefresh = false;
        this.boardManager = boardManager;
        this.callback = callback;
        this.canPost = canPost;
        this.canInvite = canInvite;
        this.tag = tag;
    }
    
    @Override
    public final void onSuccess(final Object result) {
        final Long boardId = (Long)result;
        // An id with no cached board is reported as INVALID_REQUEST, and none of the steps below
        // run.
        if (this.boardManager.getBoard(boardId) == null) {
            this.callback.onFailure(FailureCode.INVALID_REQUEST);
            return;
        }
        // Both flags false skips the call; canPost true with canInvite false still reopens,
        // passing both values.
        if (this.canPost || this.canInvite) {
            this.boardManager.reopenBoardPermissions(boardId, this.canPost, this.canInvite);
        }

        final MessageData cache = this.boardManager.pendingInfos.get(boardId);
        // No pending entry, or one not marked read, skips the image refresh, but the id is still
        // reported as a success.
        if (cache != null && cache.isRead) {
            this.boardManager.updateImages(boardId, this.tag, this.forceRefresh, null, null);
        }
        this.callback.onSuccess(boardId);
    }

    @Override
    public final void onFailure(final FailureCode failureCode) {
        this.callback.onFailure(failureCode);
    }
}
