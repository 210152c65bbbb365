/*
 * Fetches the stored sequence ranges of a chat for fromSeq and toSeq by asking HoleTable for a
 * cursor, then parses it on the background pool at priority 2. readSeqRanges turns a null or empty
 * cursor into an empty list, so the callback receives a list whenever the table answers.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.database.store.HoleTable;

import java.util.List;
import java.util.concurrent.Callable;

public final class HoleQueryTask implements Callable<Void> {
  final MessageRepository repository;
  final long chatId;
  final long fromSeq;
  final long toSeq;
  final Callback2<List<ConversationData>> callback;

  public HoleQueryTask(MessageRepository repository, long chatId, long fromSeq, long toSeq, Callback2<List<ConversationData>> callback) {
    this.repository = repository;
    this.chatId = chatId;
    this.fromSeq = fromSeq;
    this.toSeq = toSeq;
    this.callback = callback;
  }

  @Override
  public Void call() throws Exception {
    // The bounds are boxed because queryHoles takes Long values.
    HoleTable.queryHoles(chatId, Long.valueOf(fromSeq), Long.valueOf(toSeq), new CursorCallback() {
      @Override
      public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
          @Override public Void call() throws Exception {
            final List<ConversationData> messagesStatus = MessageRepository.readSeqRanges(cursor);
            callback.onResult(messagesStatus);
            return null;
          }
        });
      }
    });
    return null;
  }
}
