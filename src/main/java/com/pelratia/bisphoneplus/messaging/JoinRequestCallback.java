package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.model.MessageData;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

import core.comn.type.FailureCode;

/**
 * Wraps a caller's network callback. On success it receives a board id, applies to that board the
 * follow-up settings captured at construction through BoardManager, then reports true to the
 * caller. Failures are forwarded unchanged.
 */
public final class JoinRequestCallback implements Callback2 {
    final BoardManager manager;
    final Callback2 callback;
    final boolean membersInvite;
    final boolean membersManage;
    final boolean confEnabled;
    final boolean confValue;
    final String avatarUrl;
    final boolean avatarChanged;
    final String coverUrl;
    final boolean coverChanged;

    public JoinRequestCallback(BoardManager manager, Callback2 callback, boolean confEnabled, boolean confValue, String avatarUrl, boolean avatarChanged, String coverUrl, boolean coverChanged) {
        this.manager = manager;
        this.callback = callback;
        this.membersInvite = false;
        this.membersManage = false;
        this.confEnabled = confEnabled;
        this.confValue = confValue;
        this.avatarUrl = avatarUrl;
        this.avatarChanged = avatarChanged;
        this.coverUrl = coverUrl;
        this.coverChanged = coverChanged;
    }

    @Override
    public final void onSuccess(Object obj) {
        Long boardId = (Long) obj;
        // A board id the manager does not know is reported as INVALID_REQUEST, and none of the
        // settings below are applied.
        if (this.manager.getBoard(boardId.longValue()) == null) {
            this.callback.onFailure(FailureCode.INVALID_REQUEST);
            return;
        }
        if (this.membersInvite || this.membersManage) {
            this.manager.reopenBoardPermissions(boardId.longValue(), this.membersInvite, this.membersManage);
        }
        // Conf is applied only when enabled, so with confEnabled false the stored confValue is
        // ignored.
        if (this.confEnabled) {
            this.manager.setBoardConf(boardId.longValue(), this.confEnabled, this.confValue);
        }
        // isRead passes the avatar, plus the cover when isDeleted is also set. isDeleted alone
        // passes only the cover. A missing entry, or an entry with neither flag set, passes
        // nothing to updateImages.
        MessageData pendingInfo = this.manager.pendingInfos.get(boardId.longValue());
        if (pendingInfo != null && pendingInfo.isRead) {
            if (pendingInfo.isDeleted) {
                this.manager.updateImages(boardId, this.avatarUrl, this.avatarChanged, this.coverUrl, this.coverChanged);
            } else {
                this.manager.updateImages(boardId, this.avatarUrl, this.avatarChanged, null, null);
            }
        } else if (pendingInfo != null && pendingInfo.isDeleted) {
            this.manager.updateImages(boardId, null, null, this.coverUrl, this.coverChanged);
        }
        // Success is reported as Boolean true only after every update call above has been issued.
        this.callback.onSuccess(Boolean.valueOf(true));
    }

    @Override
    public final void onFailure(FailureCode failureCode) {
        // Failure codes pass straight through to the wrapped callback.
        this.callback.onFailure(failureCode);
    }
}
