/*
 * Builds the gallery list for a chat from stored photo and video messages. The DAO query receives
 * both type values, and a background pool task parses the rows, sorts them by ChatMessage's
 * natural order and maps each decoded body to a Photo. The path holds the stored file key, the id
 * holds the message sequence, and dateAdded holds the timestamp. Orientation is set to 2 for
 * photos and 3 for videos. The list goes to the callback in one call.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.database.store.MessageDao;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class PhotoVideoTask implements Callable<Void> {
  final MessageRepository repository;
  final long chatId;
  final Callback2<List<Photo>> callback;

  public PhotoVideoTask(MessageRepository repository, long chatId, Callback2<List<Photo>> callback) {
    this.repository = repository;
    this.chatId = chatId;
    this.callback = callback;
  }

  @Override
  public Void call() throws Exception {
    MessageDao.queryMessagesByTypeAndStatus(chatId, MsgType.PHOTO.getValue(), MsgType.VIDEO.getValue(), new CursorCallback() {
      @Override
      public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
          @Override public Void call() throws Exception {
            final List<ChatMessage> messages = MessageRepository.readMessages(cursor);

            final List<Photo> list = new ArrayList<>();

            Collections.sort(messages);

            Photo photo;
            MsgBody msgBody;
            for (ChatMessage message : messages) {
              photo = new Photo();
              // A body that fails to decode throws out of the pool task, and the callback is not
              // called.
              msgBody = MsgBody.ADAPTER.decode(message.bodyBytes);
              // A row of any other type still adds a Photo, left with its default field values.
              if (message.msgType == MsgType.PHOTO) {
                photo.path = msgBody.photoMsg.OID;
                photo.caption = msgBody.photoMsg.caption;
                photo.id = message.sequence;
                photo.dateAdded = message.timestamp;
                photo.orientation = 2;
              } else if (message.msgType == MsgType.VIDEO) {
                photo.path = msgBody.videoMsg.OID;
                photo.caption = msgBody.videoMsg.caption;
                photo.id = message.sequence;
                photo.dateAdded = message.timestamp;
                photo.orientation = 3;
              }
              list.add(photo);
            }
            callback.onResult(list);
            return null;
          }
        });
      }
    });
    return null;
  }
}
