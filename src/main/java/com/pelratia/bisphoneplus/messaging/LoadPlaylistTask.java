/*
 * Loads playable tracks for a chat. It queries stored messages with type value 7 when type is 1
 * and 4 otherwise, then hands the parsed rows to collectMediaItems on the background pool; that
 * method builds the TrackInfo list and calls back. collectMediaItems fills the list only for types
 * 1 and 2, so any other type yields an empty list.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.audioManager.TrackInfo;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.database.store.MessageDao;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class LoadPlaylistTask implements Callable<Void> {
  final MessageRepository repository;
  final long chatId;
  final int type;
  final Callback2<ArrayList<TrackInfo>> callback;

  public LoadPlaylistTask(MessageRepository repository, long chatId, int type, Callback2<ArrayList<TrackInfo>> callback) {
    this.repository = repository;
    this.chatId = chatId;
    this.type = type;
    this.callback = callback;
  }

  @Override public Void call() throws Exception {
    MessageDao.queryMessagesByTypeAndStatus(chatId, type == 1 ? 7 : 4, 0, new CursorCallback() {

      @Override public void onResult(final Cursor cursor) {

        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
          @Override public Void call() throws Exception {

            repository.collectMediaItems(MessageRepository.readMessages(cursor), type, callback);

            return null;
          }
        });

      }
    });

    return null;
  }
}
