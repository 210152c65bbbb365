/*
 * Loads the opening page of a conversation around a stored anchor. call() first derives a query
 * mode, a boundary, a target sequence and a latest flag from the in-memory chat entry or board. It
 * then runs the directional DAO query and parses the rows on the background pool at priority 3.
 * When the page comes back short, or already ends at the target, the latest messages are fetched
 * and appended before the callback fires. Chat types other than CHAT, GROUP and CHANNEL, and a
 * missing board, return without calling back.
 */
package com.pelratia.bisphoneplus.messaging;

import android.database.Cursor;

import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ConversationMessagesTask implements Callable<Void> {
  final MessageRepository repository;
  final ConversationType chatType;
  final long chatId;
  final int limit;
  final Callback2<List<ChatMessage>> callback;

  public ConversationMessagesTask(MessageRepository repository, ConversationType chatType, long chatId, int limit, Callback2<List<ChatMessage>> callback) {
    this.repository = repository;
    this.chatType = chatType;
    this.chatId = chatId;
    this.limit = limit;
    this.callback = callback;
  }

  @Override public Void call() throws Exception {
    // These defaults mean mode 0 with boundary 0. A CHAT whose id is below the current time, or
    // whose entry is not found, keeps them.
    int mode = 0;
    long target = 0L;
    long boundary = 0L;
    boolean latest =
        false;
    switch (chatType) {
      case CHAT:
        if (chatId >= System.currentTimeMillis()) {
          final ConversationItem entry = ChatManager.getInstance().findMessageByPeer(chatId);
          if (entry != null) {
            // The difference is truncated to int. Zero selects mode 1 anchored at sentAt with
            // latest set; any other value selects mode 2 anchored at deliveredAt.
            final int diff = (int) (entry.subscriber.sentAt - entry.subscriber.deliveredAt);
            target = entry.subscriber.sentAt;
            if (diff == 0) {
              mode = 1;
              latest = true;
              boundary = entry.subscriber.sentAt;
            } else {
              mode = 2;
              boundary = entry.subscriber.deliveredAt;
            }
            // With limit 40, a difference of 15 is below 20, so latest is set; a difference of 30
            // leaves it false.
            if (mode == 2 && diff < limit / 2) latest = true;
          }
        }
        break;
      case CHANNEL:
      case GROUP:
        SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(chatId);
        if (subscriberInfo == null) return null;
        // The unread count plays the role of the difference, and the same mode rules and
        // half-limit test apply as for CHAT.
        final int diff = subscriberInfo.getUnreadCount();
        target = subscriberInfo.subscriberStatus.changeSeq;
        if (diff == 0) {
          mode = 1;
          boundary = target;
          latest = true;
        } else {
          mode = 2;
          boundary = subscriberInfo.subscriberStatus.sentAt;
        }
        if (mode == 2 && diff < limit / 2) latest = true;
        break;
      default:
        return null;
    }

    // Final copies are needed because the anonymous callbacks below capture these values.
    final boolean conversationLatest =
        latest;
    final long conversationBoundary =
        boundary;
    final long conversationTarget =
        target;
    final int conversationMode =
        mode;
    MessageDao.queryMessagesByDirection(chatId, conversationBoundary, conversationMode, limit, conversationLatest, new CursorCallback() {
      @Override public void onResult(final Cursor cursor) {

        BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable<Void>() {
          @Override public Void call() throws Exception {

            final ArrayList<ChatMessage> list = MessageRepository.readMessages(cursor);

            // A null cursor, or mode 0 returning fewer than limit rows, counts as a short page. In
            // mode 1, a last row whose sequence equals the target also triggers the follow-up
            // query.
            final boolean lookupEmpty = cursor == null || (conversationMode == 0 && cursor.getCount() < limit);
            final boolean asyncEmpty = conversationMode == 1 && list.size() > 0 && list.get(list.size() - 1).sequence == conversationTarget;

            if (lookupEmpty || asyncEmpty) {

              MessageDao.queryLatestMessages(chatId, new CursorCallback() {
                @Override public void onResult(final Cursor latest) {
                  BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new
                      Callable<Void>() {
                        @Override public Void call() throws Exception {
                          final ArrayList<ChatMessage> results = new ArrayList<>();
                          // The first page keeps its order and the latest rows follow it. Unlike
                          // loadConversationPage, nothing is sorted here.
                          results.addAll(list);
                          results.addAll(MessageRepository.readMessages(latest));
                          callback.onResult(results);
                          return null;
                        }
                      });
                }
              });
            } else {
              callback.onResult(list);
            }

            return null;
          }
        });
      }
    });

    return null;
  }
}
