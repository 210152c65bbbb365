package com.pelratia.bisphoneplus.messaging;

import com.pelratia.bisphoneplus.messaging.data.ResultCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class AwaitBoardsTask implements Callable {
    final BoardManager manager;
    final ResultCallback callback;

    public AwaitBoardsTask(BoardManager manager, ResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final Object call() throws Exception {
        manager.initLatch.await();
        callback.onResult(new ArrayList<>(manager.channelBoards));

        return null;
    }
}
