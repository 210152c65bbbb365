/*
 * Checks whether the mode-3 message query from seq finds at least one message for the chat. If it
 * does, the task loads a 25-message page from seq in direction 2; if it finds none, the empty list
 * goes straight to the callback. The DAO answers through a cursor callback, and the parsing and
 * follow-up load run as a further task on the background pool, so call() returns before any result
 * exists.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.database.store.MessageDao;

import java.util.List;
import java.util.concurrent.Callable;

public final class ChatMessagesLookupTask implements Callable<Void> {
  final MessageRepository repository;
  final Long chatId;
  final long seq;
  final Callback2<List<ChatMessage>> callback;

  public ChatMessagesLookupTask(MessageRepository repository, Long chatId, long seq, Callback2<List<ChatMessage>> callback) {
    this.repository = repository;
    this.chatId = chatId;
    this.seq = seq;
    this.callback = callback;
  }

  @Override public Void call() throws Exception {
    MessageDao.queryMessagesByDirection(chatId, seq, 3, 1, false, new CursorCallback() {
      @Override
      public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
          @Override public Void call() throws Exception {

            final List<ChatMessage> list = MessageRepository.readMessages(cursor);

            // The check query asks for a single row, and readMessages has already closed the
            // cursor, so only the parsed list decides which branch runs.
            if (list.size() == 0) {
              callback.onResult(list);
            } else {
              repository.loadConversationPage(chatId, 25, seq, 2, new Callback2<List<ChatMessage>>() {
                @Override
                public void onResult(List<ChatMessage> results) {
                  callback.onResult(results);
                }
              });
            }

            return null;
          }
        });
      }
    });
    return null;
  }
}
