/*
 * Carries the result of the second attempt made after UNDEFINED_GROUP_LINK back to the callback of
 * the first GetGroupLinkTask.
 */
package com.pelratia.bisphoneplus.messaging;


import core.bord.type.GroupLink;
import core.comn.type.Failure;
import core.comn.type.FailureCode;
import com.pelratia.bisphoneplus.core.networkManager.Callback2;

final class GetGroupLinkRetryCallback implements Callback2 {
    final GetGroupLinkCallback linkCallback;
    final Failure failure;

    GetGroupLinkRetryCallback(GetGroupLinkCallback linkCallback, Failure failure) {
        this.linkCallback = linkCallback;
        this.failure = failure;
    }

    @Override
    public final void onSuccess(Object link) {
        // Casts to GroupLink, so a result of any other type throws ClassCastException; a null
        // result passes through as null.
        linkCallback.task.callback.onSuccess((GroupLink) link);
    }

    // reports the original lookup failure, not the retry's
    @Override
    public final void onFailure(FailureCode code) {
        linkCallback.task.callback.onFailure(failure.code);
    }
}
