/*
 * Asks the write queue for the single value QueryMinSeqTask selects and reports it as a Long.
 * Unlike the other tasks here, the callback runs directly inside the cursor callback, with no hop
 * to the background pool. call() returns as soon as the task is queued.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.database.store.QueryMinSeqTask;

import java.util.concurrent.Callable;

/**
 * Reports the value in the first column of the first row from QueryMinSeqTask, or 0 when the
 * cursor is null or empty.
 */
final class LastSequenceTask implements Callable<Void> {
  final MessageRepository repository;
  final Callback2<Long> callback;

  LastSequenceTask(MessageRepository repository, Callback2<Long> callback) {
    this.repository = repository;
    this.callback = callback;
  }

  @Override public Void call() throws Exception {

    CursorCallback cursorCallback = new CursorCallback() {
      @Override
      public void onResult(Cursor cursor) {
        if (cursor == null) {
          callback.onResult(0L);
          return;
        }

        // The cursor is closed on both non-null paths, and the value is read before the close.
        final boolean moved = cursor.moveToFirst();
        if (!moved) {
          callback.onResult(0L);
          cursor.close();
          return;
        }

        final long result = cursor.getLong(0);
        cursor.close();

        callback.onResult(result);
      }
    };
    WriteQueue.queue.putSafely(new QueryMinSeqTask(cursorCallback));
    return null;
  }
}
