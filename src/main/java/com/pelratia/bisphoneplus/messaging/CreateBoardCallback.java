package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

final class CreateBoardCallback implements ResultCallback {
    final JoinChainCallback joinChain;

    CreateBoardCallback(JoinChainCallback joinChain) {
        this.joinChain = joinChain;
    }

    @Override
    public final void onResult(Object unused) {
        BackgroundTaskExecutor.backgroundPool.submit(new CreateBoardTask(this));
    }
}
