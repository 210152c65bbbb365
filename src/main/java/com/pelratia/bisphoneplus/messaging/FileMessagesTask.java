/*
 * Builds the shared-files list for a chat. It queries stored messages of the FILE type, then, on
 * the background pool, parses the rows, sorts them by ChatMessage's natural order and turns each
 * decoded file body into a TimedListItem. Each item carries the name, stored file key, formatted
 * size, sequence and timestamp. The whole list goes to the callback in one call; if decoding
 * throws inside the pool task, the callback is never reached.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;
import android.text.TextUtils;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.filepicker.TimedListItem;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.util.FileUtils;

import core.comn.type.MsgBody;
import core.comn.type.MsgType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class FileMessagesTask implements Callable<Void> {
  final MessageRepository repository;
  final long chatId;
  final Callback2<List<TimedListItem>> callback;

  public FileMessagesTask(MessageRepository repository, long chatId, Callback2<List<TimedListItem>> callback) {
    this.repository = repository;
    this.chatId = chatId;
    this.callback = callback;
  }

  @Override public Void call() throws Exception {
    MessageDao.queryMessagesByTypeAndStatus(chatId, MsgType.FILE.getValue(), 0, new CursorCallback() {
      @Override public void onResult(final Cursor cursor) {
        BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
          @Override public Void call() throws Exception {

            final List<ChatMessage> rows = MessageRepository.readMessages(cursor);
            final List<TimedListItem> list = new ArrayList<>();

            Collections.sort(rows);

            MsgBody msgBody;

            for (ChatMessage chatMessage : rows) {
              // A row of another type only logs a warning; the loop still decodes it as a file.
              if (chatMessage.msgType != MsgType.FILE) {
                Main.logger.warn("DO NOT IGNORE THIS. THIS SHOULD NOT HAPPEN. REPORT THIS TO LUKAS");
              }
              msgBody = MsgBody.ADAPTER.decode(chatMessage.bodyBytes);
              String OID = msgBody.fileMsg.OID;
              // The key gains the MIME type as a suffix when one is set: OID "a1" with mimeType
              // "pdf" becomes "a1.pdf", while an empty mimeType leaves "a1".
              if (!TextUtils.isEmpty(msgBody.fileMsg.mimeType)) {
                OID = OID + "." + msgBody.fileMsg.mimeType;
              }
              TimedListItem item = new TimedListItem(msgBody.fileMsg.name, OID, FileUtils.formatFileSize(msgBody.fileMsg.size.floatValue()), chatMessage.sequence, chatMessage.timestamp);
              list.add(item);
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
