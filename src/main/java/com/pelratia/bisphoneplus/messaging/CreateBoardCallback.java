/*
 * When a board has been created, hands the rest of the work to CreateBoardTask on the background
 * pool, carrying the join chain along.
 */
package com.pelratia.bisphoneplus.messaging;
import com.pelratia.bisphoneplus.data.board.Callback2;


final class CreateBoardCallback implements Callback2 {
    final LeaderJoinCallback.BoardSavedCallback joinChain;

    CreateBoardCallback(LeaderJoinCallback.BoardSavedCallback joinChain) {
        this.joinChain = joinChain;
    }

    @Override
    public final void onResult(Object unused) {
        // The incoming result is ignored; everything needed comes from joinChain.
        BackgroundTaskExecutor.backgroundPool.submit(new CreateBoardTask(this));
    }
}
