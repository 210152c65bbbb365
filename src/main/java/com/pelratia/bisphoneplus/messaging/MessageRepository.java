/*
 * Central access to stored messages for chats and boards, kept as a lazily built singleton. Static
 * readers turn database cursors into ChatMessage, ConversationData and Notification2 lists and
 * close any non-null cursor they read. The load methods share one pattern: submit a task to the
 * background pool, hand a query to WriteQueue or MessageDao with a CursorCallback, then submit a
 * second pool task that parses the cursor and calls the caller's callback. The builders convert
 * protocol messages into ChatMessage, and dispatchStoredMessage replays a stored outgoing message
 * through a MessageListener.
 */
package com.pelratia.bisphoneplus.messaging;

import android.bisphone.com.transcoderlib.core.TranscodeSettings;
import android.database.Cursor;
import android.net.Uri;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.TrackInfo;
import com.pelratia.bisphoneplus.concurrent.ThreadWithItems;
import com.pelratia.bisphoneplus.gallery.Photo;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.exceptions.PermissionException;
import com.pelratia.bisphoneplus.httpManager.CampaignManager;
import com.pelratia.bisphoneplus.httpManager.CampaignManager$2;
import com.pelratia.bisphoneplus.httpManager.MediaDownloader;
import com.pelratia.bisphoneplus.httpManager.callback.JsonCallback;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.data.board.CursorCallback;
import com.pelratia.bisphoneplus.contact.entity.BoardEvent;
import com.pelratia.bisphoneplus.contact.entity.BoardInfo2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ConversationData;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.Notification2;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.contact.entity.SubscriberSnapshot;
import com.pelratia.bisphoneplus.database.store.BoardDao;
import com.pelratia.bisphoneplus.database.store.BoardInfoDao;
import com.pelratia.bisphoneplus.database.store.BoardMemberStore;
import com.pelratia.bisphoneplus.database.store.ChatStore;
import com.pelratia.bisphoneplus.database.store.QueryEdgeSeqTask;
import com.pelratia.bisphoneplus.database.store.WriteQueue;
import com.pelratia.bisphoneplus.database.store.FileIdTask;
import com.pelratia.bisphoneplus.database.store.MessageDao;
import com.pelratia.bisphoneplus.database.store.QueryBySeqsTask;
import com.pelratia.bisphoneplus.database.store.QueryByIdTask;
import com.pelratia.bisphoneplus.database.store.QueryRangeTask;
import com.pelratia.bisphoneplus.model.Conversation2.ConversationType;
import com.pelratia.bisphoneplus.model.SendingIdGenerator;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.ui.messaging.forward.ForwardTarget;

import core.bord.type.Board;
import core.bord.type.ChangeInfo;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberState;
import core.comn.type.ForwardInfo;
import core.comn.type.MessageRef;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;
import core.conv.type.Msg;
import core.conv.type.SecurityInfo;
import core.stat.type.Viewer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageRepository implements BackgroundTaskExecutor.DeactivationListener {

  /**
   * Throws JSONException when the object has no identity key, as org.json's getString does.
   */
  public static String getIdentity(JSONObject jsonObject) throws JSONException {
    return jsonObject.getString("identity");
  }

  /**
   * Last value handed out by currentTimestamp; it is read and written only inside that
   * synchronized method.
   */
  private static long lastTimestamp;

  /**
   * Names each upload: two sends in the same millisecond get successive values, so their files
   * never share a name.
   */
  public static synchronized String currentTimestamp() {
    // Taking the larger of last + 1 and the clock keeps values strictly increasing. With last at
    // 1000 and a clock of 1000 the result is 1001, while a clock of 1005 yields 1005. A clock that
    // moves backwards still cannot produce a repeat.
    lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
    return String.valueOf(lastTimestamp);
  }

  /**
   * Maps each row to ConversationData in the order _id, cId, sSeq, eSeq. A null cursor yields an
   * empty list, and an empty cursor is closed and also yields an empty list. Otherwise the cursor
   * is closed after the last row, so callers must not touch it afterwards. Column indexes are
   * resolved once, before the loop.
   */
  protected static List<ConversationData> readSeqRanges(Cursor cursor) {
    final ArrayList<ConversationData> entities = new ArrayList<>();
    if (cursor == null) return entities;
    final boolean cursorIsEmpty = !cursor.moveToFirst();
    if (cursorIsEmpty) {
      cursor.close();
      return entities;
    }
    final int INTEGER_ID = cursor.getColumnIndex("_id");
    final int INTEGER_START_SEQ = cursor.getColumnIndex("sSeq");
    final int INTEGER_END_SEQ = cursor.getColumnIndex("eSeq");
    final int INTEGER_CHAT_ID = cursor.getColumnIndex("cId");
    do {
      ConversationData element = new ConversationData(
          cursor.getInt(INTEGER_ID),
          cursor.getLong(INTEGER_CHAT_ID),
          cursor.getLong(INTEGER_START_SEQ),
          cursor.getLong(INTEGER_END_SEQ));
      entities.add(element);
    } while (cursor.moveToNext());
    cursor.close();
    return entities;
  }

  /**
   * Follows the same null, empty and close rules as readSeqRanges. Several builder fields come
   * from columns with other names: messageId from cId, modifiedTime from iid, flags from fileId,
   * attachCount from viewCount and senderId from asmud. A schema change must keep both sides in
   * step.
   */
  protected static ArrayList<ChatMessage> readMessages(Cursor cursor) {
    final ArrayList<ChatMessage> entities = new ArrayList<>();
    if (cursor == null) return entities;
    final boolean cursorIsEmpty = !cursor.moveToFirst();
    if (cursorIsEmpty) {
      cursor.close();
      return entities;
    }
    final int INTEGER_MESSAGE_ID = cursor.getColumnIndex("cId");
    final int INTEGER_SEQUENCE = cursor.getColumnIndex("seq");
    final int INTEGER_STATUS = cursor.getColumnIndex("status");
    final int INTEGER_TYPE = cursor.getColumnIndex("type");
    final int INTEGER_TIMESTAMP = cursor.getColumnIndex("timestamp");
    final int INTEGER_M_TIME = cursor.getColumnIndex("iid");
    final int STRING_TEXT = cursor.getColumnIndex("text");
    final int INTEGER_FLAGS = cursor.getColumnIndex("fileId");
    final int BLOB_BODY = cursor.getColumnIndex("msgInfo");
    final int BLOB_FORWARD = cursor.getColumnIndex("forwardInfo");
    final int INTEGER_SENDER_ID = cursor.getColumnIndex("asmud");
    final int STRING_REPLY = cursor.getColumnIndex("extraInfo");
    final int INTEGER_VIEWS = cursor.getColumnIndex("viewCount");
    final int INTEGER_FORWARDS = cursor.getColumnIndex("forwardCount");
    final int BLOB_CHANGE = cursor.getColumnIndex("changeInfo");
    final int BLOB_SECURITY = cursor.getColumnIndex("securityInfo");
    do {
      ChatMessage.MessageBuilder builder = new ChatMessage.MessageBuilder();
      builder.messageId = cursor.getLong(INTEGER_MESSAGE_ID);
      builder.sequence = cursor.getLong(INTEGER_SEQUENCE);
      // The stored status is an ordinal of ChatMessage.Status. A value outside the enum's range
      // throws ArrayIndexOutOfBoundsException and aborts the whole read.
      builder.status = ChatMessage.Status.values()[cursor.getInt(INTEGER_STATUS)];
      builder.msgType = MsgType.fromValue(cursor.getInt(INTEGER_TYPE));
      builder.timestamp = cursor.getLong(INTEGER_TIMESTAMP);
      builder.modifiedTime = cursor.getLong(INTEGER_M_TIME);
      builder.text = cursor.getString(STRING_TEXT);
      builder.flags = cursor.getInt(INTEGER_FLAGS);
      builder.bodyBytes = cursor.getBlob(BLOB_BODY);
      builder.forwardBytes = cursor.getBlob(BLOB_FORWARD);
      builder.attachCount = cursor.getInt(INTEGER_VIEWS);
      builder.forwardCount = cursor.getInt(INTEGER_FORWARDS);
      builder.changeBytes = cursor.getBlob(BLOB_CHANGE);
      builder.securityBytes = cursor.getBlob(BLOB_SECURITY);
      builder.senderId = cursor.getLong(INTEGER_SENDER_ID);
      // Reply info is stored as a string in extraInfo and parsed back here.
      builder.setReplyInfo(ChatMessage.parseReplyInfo(cursor.getString(STRING_REPLY)));
      final ChatMessage message = builder.build();
      entities.add(message);
    } while (cursor.moveToNext());
    cursor.close();
    return entities;
  }

  /**
   * Follows the same null, empty and close rules as the other readers. The Notification2
   * constructor gets _id first, then the string from pVal, then the long from cId, then the kind
   * and pStatus.
   */
  protected static ArrayList<Notification2> readPeerStatuses(Cursor cursor) {
    final ArrayList<Notification2> entities = new ArrayList<>();
    if (cursor == null) return entities;
    final boolean cursorIsEmpty = !cursor.moveToFirst();
    if (cursorIsEmpty) {
      cursor.close();
      return entities;
    }
    final int LONG_MESSAGE_ID = cursor.getColumnIndex("_id");
    final int STRING_IDENTITY = cursor.getColumnIndex("cId");
    final int LONG_USER_ID = cursor.getColumnIndex("pVal");
    final int INTEGER_STATUS = cursor.getColumnIndex("pStatus");
    final int INTEGER_CHAT_TYPE = cursor.getColumnIndex("convType");
    do {
      // The kind is found by using convType as an index into the copied kinds array, so a stored
      // value past its end throws. A fresh copy is taken for every row.
      int[] kinds = Notification2.NotificationKind.copyKinds();
      Notification2 notification = new Notification2(
          cursor.getLong(LONG_MESSAGE_ID),
          cursor.getString(LONG_USER_ID),
          cursor.getLong(STRING_IDENTITY),
          kinds[cursor.getInt(INTEGER_CHAT_TYPE)],
          cursor.getInt(INTEGER_STATUS)
      );
      entities.add(notification);
    } while (cursor.moveToNext());
    cursor.close();
    return entities;
  }

  /**
   * Resets the session fields and drops the singleton, so the next getInstance builds a new
   * repository, which registers itself again. tempIdCounter and stringCache are not reset; they
   * remain on this instance, which getInstance no longer returns.
   */
  @Override public void onDeactivated() {
    pendingIds.clear();
    userIid = -1;
    instance = null;
  }

  /**
   * The send operations dispatchStoredMessage uses to replay a stored message. For media, the
   * uploaded flag is true with the stored file key when the message is SENDING, and false with a
   * local path when it is UPLOADING.
   */
  public interface MessageListener {
    void sendText(String text, long chatId, ReplyInfo replyInfo, long appScopeId, long timestamp, Long seq);

    void sendPhoto(String path, float width, float height, String caption, long chatId, ReplyInfo replyInfo, long appScopeId,
        long timestamp, Long seq, boolean keepOriginal, boolean uploaded);

    void sendVideo(String path, float width, float height, String caption, float size, float duration, long chatId, ReplyInfo
        replyInfo, long appScopeId, long timestamp, Long seq, boolean keepOriginal, boolean uploaded, TranscodeSettings settings);

    void sendFile(String path, float size, String mimeType, String name, long chatId, ReplyInfo replyInfo, long appScopeId, long
        timestamp, Long seq, boolean uploaded);

    void sendAudio(String path, float size, float duration, long chatId, ReplyInfo replyInfo, long appScopeId, long timestamp, Long seq, boolean uploaded);

    void sendLocation(long chatId, String title, double lat, double lng, ReplyInfo replyInfo, long appScopeId, long timestamp, Long seq);

    void sendSticker(long chatId, ReplyInfo replyInfo, long appScopeId, long timestamp, Long seq, String packId, int stickerId,
        String stringyId, int width, int height);

    void relayMessage(long cid, long chatId, ChatMessage message, ForwardTarget target, ConversationType conversationType, long appScopeId, boolean reuseRef, MessageRef ref);

    void notifyViewers(long chatId, ConversationType conversationType, Viewer viewer, List<core.stat.type.MessageRef> refs);

    void sendQueued(ChatMessage message);

    void sendGroupTalking(long id, long chatId, long startTime, String result);
  }

  /**
   * Source of temporary negative message ids. It starts at 0 and only moves down, through
   * nextTempId and clampTempIdCounter.
   */
  private long tempIdCounter = 0L;
  public List<String> pendingIds = new ArrayList<>();
  public HashMap<String, String> stringCache = new HashMap<>();

  /**
   * Volatile, so the double-checked locking in getInstance publishes a fully built instance.
   */
  private static volatile MessageRepository instance;
  /**
   * Passed to downloadSecureFile by sendFileMessage; onDeactivated sets it to -1.
   */
  public long userIid;



  public MessageRepository() {
    // Registration lets onDeactivated reset this instance, and every new instance registers again.
    BackgroundTaskExecutor.getInstance().addListener(this);
  }

  public static MessageRepository getInstance() {

    // The unsynchronized check skips the lock once an instance exists. The second check inside the
    // lock stops two threads from each building one.
    if (instance == null) {
      synchronized (MessageRepository.class) {
        if (instance == null) {
          instance = new MessageRepository();
        }
      }
    }

    return instance;
  }

  /**
   * Tells the campaign server that the campaign's notification was opened, by requesting that
   * campaign once the session token is at hand.
   */
  public final void confirmAps(long campaignId) {
    // The campaign result passed to the callback is ignored.
    NetworkManager.getInstance().requestSessState(false, new CampaignManager$2(CampaignManager.getInstance(), campaignId, new Callback2() {
      @Override
      public void onResult(Object campaign) {
      }
    }));
  }

  /**
   * Lowers the counter to messageId when that is smaller, so later temp ids stay below it. With
   * the counter at -3, clamping to -10 makes the next temp id -11, while clamping to 5 leaves the
   * counter at -3.
   */
  public final synchronized void clampTempIdCounter(long messageId) {
    this.tempIdCounter = Math.min(messageId, this.tempIdCounter);
  }

  /**
   * Pre-decrement, so the first call returns -1, then -2, and so on. It is synchronized with the
   * clamp so both work on one counter.
   */
  public final synchronized long nextTempId() {
    return --this.tempIdCounter;
  }

  /**
   * Loads one page of a chat in two pool hops: a priority-3 task runs the directional query, and a
   * second priority-3 task parses the result. In direction 0, a page with fewer than limit rows is
   * topped up with the latest messages, and both lists are merged and sorted by ChatMessage's
   * natural order before the callback. Example: with limit 25, direction 0 and 10 rows found, the
   * latest query also runs.
   */
  public final void loadConversationPage(final long chatId, final int limit, final long timestamp,
                                    final int direction, final Callback2<List<ChatMessage>> callback) {
    BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        MessageDao.queryMessagesByDirection(chatId, timestamp, direction, limit, false, new CursorCallback() {
          @Override
          public void onResult(final Cursor cursor) {
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                if (direction == 0 && cursor.getCount() < limit) {
                  MessageDao.queryLatestMessages(chatId, new CursorCallback() {
                    @Override
                    public void onResult(final Cursor latest) {
                      BackgroundTaskExecutor.backgroundPool.submitWithPriority(3, new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                          final ArrayList<ChatMessage> messages = new ArrayList<>();
                          // The first cursor is only read here, after the latest query has
                          // answered, so it stays open until then.
                          messages.addAll(readMessages(cursor));
                          messages.addAll(readMessages(latest));
                          Collections.sort(messages);
                          callback.onResult(messages);
                          return null;
                        }
                      });
                    }
                  });
                } else {
                  final ArrayList<ChatMessage> messages = readMessages(cursor);
                  Collections.sort(messages);
                  callback.onResult(messages);
                }
                return null;
              }
            });
          }
        });
        return null;
      }
    });
  }

  /**
   * Loads the chat's stored photos and videos for the media browser, on the background pool.
   */
  public final void loadLocalGalleryItems(long chatId, Callback2<List<Photo>> callback) {
    // PhotoVideoTask does the query and mapping; this call returns at once.
    BackgroundTaskExecutor.backgroundPool.submit(new PhotoVideoTask(this, chatId, callback));
  }

  /**
   * Loads the chat's stored files for the shared media list, on the background pool. The
   * callback gets TimedListItems.
   */
  public final void loadLocalSharedGalleryItems(long chatId, Callback2 callback) {
    BackgroundTaskExecutor.backgroundPool.submit(new FileMessagesTask(this, chatId, callback));
  }

  /**
   * Reports true when QueryByIdTask returns at least one row for the id, and false otherwise,
   * including for a null cursor. The answer comes from a pool task at priority 2, and a non-null
   * cursor is closed after the check.
   */
  public final void hasMessages(final int id, final Callback2<Boolean> callback) {
    BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {

        CursorCallback cursorCallback = new CursorCallback() {
          @Override
          public void onResult(final Cursor cursor) {
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                if (cursor == null) {
                  callback.onResult(false);
                  return null;
                }
                final boolean moved = cursor.moveToFirst();
                if (moved && cursor.getCount() > 0) {
                  callback.onResult(true);
                } else {
                  callback.onResult(false);
                }
                cursor.close();
                return null;
              }
            });
          }
        };
        WriteQueue.queue.putSafely(new QueryByIdTask(id, cursorCallback));
        return null;
      }
    });
  }

  /**
   * Queries the stored sequence ranges of a chat for the start and end values. The outer task runs
   * at priority 1 and the parsing task at priority 2.
   */
  public final void loadStatusesBetween(final long chatId, final long startSeq, final long
      endSeq, final Callback2<List<ConversationData>> callback) {
    BackgroundTaskExecutor.backgroundPool.submitWithPriority(1, new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        final Long fromSeq = startSeq;
        final Long toSeq = endSeq;
        CursorCallback cursorCallback = new CursorCallback() {
          @Override
          public void onResult(final Cursor cursor) {
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                // The callback receives the list even when it is empty.
                final List<ConversationData> messagesStatus = readSeqRanges(cursor);
                callback.onResult(messagesStatus);
                return null;
              }
            });
          }
        };
        if(toSeq == null && fromSeq == null) {
          throw new IllegalArgumentException("you must declare one of size in hole");
        }
        // QueryRangeTask takes the end value before the start value.
        WriteQueue.queue.putSafely(new QueryRangeTask(toSeq, fromSeq, chatId, cursorCallback));
        return null;
      }
    });
  }

  /**
   * Sorts the caller's list in place, then builds TrackInfo entries only for media already on
   * disk. Type 2 reads the audio body and checks for an amr file with storage argument 4. Type 1
   * reads the file body, checks with the message's MIME type and storage argument 7, and keeps
   * only MIME types MimeUtils.isAudio accepts. Any other type adds nothing, so the callback gets
   * an empty list. A decode failure throws out of the pool task, and the callback is not called.
   */
  public final void collectMediaItems(final List<ChatMessage> messages, final int type,
                                 final Callback2<ArrayList<TrackInfo>> callback) {
    BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        Collections.sort(messages);
        MsgBody msgBody;
        TrackInfo trackInfo;
        ArrayList<TrackInfo> trackInfoList = new ArrayList<TrackInfo>();
        for (ChatMessage message : messages) {
          // A TrackInfo is created for every message, but it is added only when its file passes
          // the checks.
          trackInfo = new TrackInfo();
          msgBody = MsgBody.ADAPTER.decode(message.bodyBytes);
          switch (type) {
            case 2:
              // The uri is the stored file's absolute path, and artist holds the OID.
              if (MediaStorage.fileExists(msgBody.audioMsg.OID, "amr", 4)) {
                trackInfo.uri = Uri.parse(MediaStorage.getFileByKey(msgBody.audioMsg.OID, "amr", 4).getAbsolutePath());
                trackInfo.artist = msgBody.audioMsg.OID;
                trackInfo.title = Main.appContext.getString(R.string.conversation_recorded_voice);
                trackInfo.isLocal = false;
                trackInfoList.add(trackInfo);
              }
              break;
            case 1:
              if (MediaStorage.fileExists(msgBody.fileMsg.OID, msgBody.fileMsg.mimeType, 7)) {
                if (MimeUtils.isAudio(msgBody.fileMsg.mimeType)) {
                  trackInfo.uri = Uri.parse(MediaStorage.getFileByKey(msgBody.fileMsg.OID, msgBody.fileMsg.mimeType, 7).getAbsolutePath());
                  trackInfo.title = msgBody.fileMsg.name;
                  trackInfo.artist = msgBody.fileMsg.OID;
                  trackInfo.isLocal = false;
                  trackInfoList.add(trackInfo);
                }
              }
          }
        }
        callback.onResult(trackInfoList);
        return null;
      }
    });
  }

  /**
   * Same as the full overload with a null encryptionKey.
   */
  public static void sendFileMessage(String uploadName, String path, long size, String extension,
                                     int fileType, boolean removeFile, final JsonCallback callback) {
    sendFileMessage(uploadName, path, size, extension, fileType, null, removeFile, callback);
  }

  /**
   * Uploads through MediaDownloader.downloadSecureFile using the current singleton's userIid.
   * PermissionException, StorageException and IOException are only logged; nothing reports them
   * through the callback from here.
   */
  public static void sendFileMessage(String uploadName, String path, long size,
                                      String extension, int fileType,
                                      String encryptionKey, boolean removeFile,
                                      final JsonCallback callback) {
    try {
      MediaDownloader.downloadSecureFile(MessageRepository.getInstance().userIid,
          uploadName, extension, path, size,
          fileType, false, encryptionKey,
          removeFile, callback);
    } catch (PermissionException | StorageException | IOException e) {
      Main.logger.error(e);
    }
  }

  /**
   * Loads the given ids for a chat through QueryBySeqsTask. A null or empty id array, or a chatId
   * of 0, returns before any query. An empty result also returns early. In both cases the callback
   * is never called, so callers must not wait on it.
   */
  public final void loadMessagesByIds(final long chatId, final String[] ids, final Callback2<ArrayList<ChatMessage>> callback) {
    BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        CursorCallback cursorCallback = new CursorCallback() {
          @Override
          public void onResult(final Cursor cursor) {
            BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                ArrayList<ChatMessage> messages = readMessages(cursor);
                if (messages.size() == 0) return null;
                Main.logger.debug("Dario entity size:" + messages.size());
                callback.onResult(messages);
                return null;
              }
            });
          }
        };
        if (ids == null || ids.length == 0 || chatId == 0) {
          return null;
        }
        WriteQueue.queue.putSafely(new QueryBySeqsTask(chatId, ids, cursorCallback));
        return null;
      }
    });
  }

  /**
   * Refreshes a chat-list entry from stored rows. QueryEdgeSeqTask answers for id, the rows are
   * sorted, and the last one feeds the in-memory entry found by messageId, which is then updated
   * and saved. Text, status and type are overwritten only when editing is true or the entry is not
   * a draft, so a draft preview survives while the timestamp still moves. With no rows, the
   * preview becomes the empty-chat text as a RECEIVED TEXT item, under the same draft rule.
   */
  public final void loadMessagesForChat(final long id, final long messageId, final ConversationType
        chatType, final boolean editing) {
    BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
      @Override
      public Void call() throws Exception {
        CursorCallback cursorCallback = new CursorCallback() {
          @Override
          public void onResult(final Cursor cursor) {
            BackgroundTaskExecutor.backgroundPool.submit(new Callable<Void>() {
              @Override
              public Void call() throws Exception {
                // readMessages has closed the cursor, so only the list is used from here.
                ArrayList<ChatMessage> rows = readMessages(cursor);
                if (rows.size() > 0) {
                  Collections.sort(rows);
                  final int lastIndex = rows.size() - 1;
                  switch (chatType) {
                    case CHAT: {
                      // The entry is looked up by messageId, not by id; a missing entry means
                      // nothing is updated.
                      ConversationItem entry = ChatManager.getInstance().getMessage(messageId);
                      if (entry != null) {
                        // For chats, the last row's timestamp goes into fileSize, and it is set
                        // even for drafts.
                        entry.subscriber.fileSize = rows.get(lastIndex).timestamp;
                        if (editing || entry.subscriber.state != ChatMessage.Status.DRAFT) {
                          entry.subscriber.text = rows.get(lastIndex).text;
                          entry.subscriber.state = rows.get(lastIndex).status;
                          entry.subscriber.type = rows.get(lastIndex).msgType;
                        }
                        // The in-memory list is refreshed before the row is saved; saveChat gets a
                        // null callback.
                        ChatManager.getInstance().updateConversation(entry, true);
                        ChatStore.saveChat(entry.subscriber, null);
                      }
                    }
                    break;
                    case CHANNEL:
                    case GROUP: {
                      final SubscriberInfo info = BoardManager.getInstance().getBoard(messageId);
                      if (info != null) {
                        info.subscriberStatus.createdAt = rows.get(lastIndex).timestamp;
                        if (editing || info.subscriberStatus.kind != ChatMessage.Status.DRAFT) {
                          info.subscriberStatus.type = rows.get(lastIndex).msgType;
                          info.subscriberStatus.content = rows.get(lastIndex).text;
                          info.subscriberStatus.kind = rows.get(lastIndex).status;

                          // Action rows also copy the object, subject and action type from the
                          // decoded body. Any other type clears the source and object ids, so
                          // values from an earlier action do not remain.
                          if (info.subscriberStatus.type == MsgType.ACTION) {
                            MsgBody msgBody = MsgBody.ADAPTER.decode(rows.get(lastIndex).bodyBytes);
                            info.subscriberStatus.setObjectId(msgBody.actionMsg.objectIID);
                            info.subscriberStatus.setSourceId(msgBody.actionMsg.subjectIID);
                            info.subscriberStatus.setAction(msgBody.actionMsg.type);
                          } else {
                            info.subscriberStatus.setSourceId(null);
                            info.subscriberStatus.setObjectId((Long) null);

                          }
                        }
                        BoardManager.getInstance().updateBoard(info, true);
                        // Double-brace initialization builds a one-element list subclass holding
                        // the status to save.
                        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                          add(info.subscriberStatus);
                        }}, null);
                      }
                    }
                  }
                } else {
                  switch (chatType) {
                    case CHAT:
                      ConversationItem entry = ChatManager.getInstance().getMessage(messageId);
                      if (entry != null && (editing || entry.subscriber.state !=
                          ChatMessage.Status.DRAFT)) {
                        entry.subscriber.text = Main.appContext.getString(R.string.conversation_empty_chat);
                        entry.subscriber.state = ChatMessage.Status.RECEIVED;
                        entry.subscriber.type = MsgType.TEXT;
                        ChatManager.getInstance().updateConversation(entry, true);
                        ChatStore.saveChat(entry.subscriber, null);
                      }
                      break;
                    case CHANNEL:
                    case GROUP:
                      final SubscriberInfo info = BoardManager.getInstance().getBoard(messageId);
                      // With no rows, the board is updated and saved only when the draft rule
                      // passes, whereas the non-empty branch saves in every case.
                      if (info != null && (editing || info.subscriberStatus.kind != ChatMessage.Status.DRAFT)) {
                          info.subscriberStatus.type = MsgType.TEXT;
                          info.subscriberStatus.content = Main.appContext.getString(R.string.conversation_empty_chat);
                          info.subscriberStatus.kind = ChatMessage.Status.RECEIVED;
                          info.subscriberStatus.setSourceId(null);
                          info.subscriberStatus.setObjectId((Long) null);
                        BoardManager.getInstance().updateBoard(info, true);
                        BoardDao.saveBoards(new ArrayList<BoardEvent>() {{
                          add(info.subscriberStatus);
                        }}, null);
                      }
                      break;
                  }
                }
                return null;
              }
            });
          }
        };
        WriteQueue.queue.putSafely(new QueryEdgeSeqTask(id, cursorCallback));
        return null;
      }
    });
  }

  /**
   * Converts a conversation Msg into a ChatMessage and passes it to the callback. modifiedTime
   * takes the sender IID. senderId takes the appScopeID only for the current user's own messages
   * whose id SendingIdGenerator owns. Forward and security info are re-encoded, and the body is
   * decoded for reply info and the per-type text. An IOException or NullPointerException, such as
   * from a missing body part for the declared type, is logged and the callback is skipped.
   */
  protected static void buildStoredMessage(final long messageId,
                                         Msg msg,
                                         ChatMessage.Status status,
                                         final Callback2<ChatMessage> callback) {
    ChatMessage.MessageBuilder messageBuilder = new ChatMessage.MessageBuilder();
    messageBuilder.messageId = messageId;
    messageBuilder.modifiedTime = msg.msgInfo.senderIID;
    messageBuilder.sequence = msg.msgInfo.seq;
    messageBuilder.timestamp = msg.msgInfo.timestamp;
    messageBuilder.msgType = msg.msgInfo.type;
    messageBuilder.status = status;
    // The checks short-circuit, so a null appScopeID never reaches longValue(); otherwise senderId
    // keeps its builder default.
    if (msg.msgInfo.appScopeID != null
        && msg.msgInfo.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()
        && SendingIdGenerator.getInstance().ownsId(msg.msgInfo.appScopeID.longValue())) {
      messageBuilder.senderId = msg.msgInfo.appScopeID;
    }

    try {
      if (msg.msgInfo.forwardInfo != null) messageBuilder.forwardBytes = ForwardInfo.ADAPTER.encode(msg.msgInfo.forwardInfo);
      if (msg.msgInfo.securityInfo != null) messageBuilder.securityBytes = SecurityInfo.ADAPTER.encode(msg.msgInfo.securityInfo);
      MsgBody msgBody = MsgBody.ADAPTER.decode(msg.msgBody);
      messageBuilder.setReplyInfo(msgBody.replyInfo);
      // The raw body bytes are stored as received, so later readers decode them again as MsgBody.
      messageBuilder.bodyBytes = msg.msgBody.toByteArray();
      // A null type would make the enum switch below throw, so it falls back to UNKNOWN.
      if (messageBuilder.msgType == null) {
        messageBuilder.msgType = MsgType.UNKNOWN;
      }
      // the file ids are read but not used; a missing media body still ends in the catch below
      String fileId = null;
      switch (messageBuilder.msgType) {
        case TEXT:
          messageBuilder.text = msgBody.txtMsg.body;
          break;
        case AUDIO:
          fileId = msgBody.audioMsg.OID;
          break;
        case PHOTO:
          messageBuilder.text = msgBody.photoMsg.caption;
          fileId = msgBody.photoMsg.OID;
          break;
        case VIDEO:
          messageBuilder.text = msgBody.videoMsg.caption;
          fileId = msgBody.videoMsg.OID;
          break;
        case MAP:
          messageBuilder.text = msgBody.mapMsg.address;
          break;
        case FILE:
          fileId = msgBody.fileMsg.OID;
          break;
        case GROUPTALKING:
          messageBuilder.text = msgBody.groupTalking.description;
          break;
      }
      // The callback runs on the caller's thread before this method returns.
      callback.onResult(messageBuilder.build());
    } catch (IOException | NullPointerException e) {
      Main.logger.error(e);
    }
  }

  /**
   * Board counterpart of buildStoredMessage. It uses the same field mapping with the publisher
   * IID, adds readTime from BoardLastChange, and encodes changeInfo instead of securityInfo. For
   * action messages it also updates local board state. Media types carry a file id whose flags are
   * looked up through FileIdTask, so the callback then runs later in a pool task at priority 2;
   * other types call back at once on the caller's thread. Only IOException is caught here.
   */
  protected final void
  buildBoardMessage(final long messageId, final core.bord.type.Msg msg,
                    final ChatMessage.Status status, final boolean updateContact,
                    final Callback2<ChatMessage> callback) {
    final ChatMessage.MessageBuilder messageBuilder = new ChatMessage.MessageBuilder();
    messageBuilder.messageId = messageId;
    // modifiedTime holds publisherIID here, as it holds senderIID in buildStoredMessage.
    messageBuilder.modifiedTime = msg.msgInfo.publisherIID;
    messageBuilder.sequence = msg.msgInfo.seq;
    messageBuilder.timestamp = msg.msgInfo.timestamp;
    messageBuilder.msgType = msg.msgInfo.type;
    messageBuilder.status = status;
    if (msg.BoardLastChange != null) messageBuilder.readTime = msg.BoardLastChange;
    if (msg.msgInfo.appScopeID != null
        && msg.msgInfo.publisherIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()
        && SendingIdGenerator.getInstance().ownsId(msg.msgInfo.appScopeID.longValue())) {
      messageBuilder.senderId = msg.msgInfo.appScopeID;
    }

    try {
      if (msg.msgInfo.forwardInfo != null) messageBuilder.forwardBytes = ForwardInfo.ADAPTER.encode(msg.msgInfo.forwardInfo);
      if (msg.msgInfo.changeInfo != null) messageBuilder.changeBytes = ChangeInfo.ADAPTER.encode(msg.msgInfo.changeInfo);
      MsgBody msgBody = MsgBody.ADAPTER.decode(msg.msgBody);
      messageBuilder.setReplyInfo(msgBody.replyInfo);
      messageBuilder.bodyBytes = msg.msgBody.toByteArray();
      if (messageBuilder.msgType == null) {
        messageBuilder.msgType = MsgType.UNKNOWN;
      }
      String fileId = null;
      switch (messageBuilder.msgType) {
        case TEXT:
          // A failure reading the text falls back to the empty-message string instead of dropping
          // the message; PHOTO, VIDEO and GROUPTALKING do the same.
          try {
            messageBuilder.text = msgBody.txtMsg.body;
          } catch (Exception e) {
            Main.logger.error(e);
            messageBuilder.text = Main.appContext.getString(R.string.conversation_empty_message);
          }
          break;
        case AUDIO:
          fileId = msgBody.audioMsg.OID;
          break;
        case PHOTO:
          try {
            messageBuilder.text = msgBody.photoMsg.caption;
          } catch (Exception e) {
            Main.logger.error(e);
            messageBuilder.text = Main.appContext.getString(R.string.conversation_empty_message);
          }
          fileId = msgBody.photoMsg.OID;
          break;
        case VIDEO:
          try {
            messageBuilder.text = msgBody.videoMsg.caption;
          } catch (Exception e) {
            Main.logger.error(e);
            messageBuilder.text = Main.appContext.getString(R.string.conversation_empty_message);
          }
          fileId = msgBody.videoMsg.OID;
          break;
        case MAP:
          messageBuilder.text = msgBody.mapMsg.address;
          break;
        case FILE:
          fileId = msgBody.fileMsg.OID;
          break;
        case ACTION:
          // The board is found by the message's BID. An unknown board skips every action side
          // effect, including the refetch below.
          final SubscriberInfo subscriberInfo = BoardManager.getInstance().getBoard(msg.msgInfo.BID);
          if (subscriberInfo != null) {
            // Membership and lifecycle changes are applied only when updateContact is set.
            if (updateContact) {
              switch (msgBody.actionMsg.type) {
                case LEAVE:
                  // The leave is skipped for the current user's own IID; KICK below has no such
                  // check. Each membership change adjusts pendingCount by one, saves the board
                  // info and refreshes the in-memory board.
                  if (msgBody.actionMsg.objectIID.longValue() != UserAccount.getInstance().myContact.userId.longValue()) {
                    BoardSubscriberManager.getInstance().removeSubscriberLocally(msg.msgInfo.BID, msgBody.actionMsg.objectIID);
                    subscriberInfo.subscriber.pendingCount -= 1;
                    BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                      add(subscriberInfo.subscriber);
                    }}, null);
                    BoardManager.getInstance().updateBoard(subscriberInfo, true);
                  }
                  break;
                case JOIN:
                  final BoardSubscriberManager subscriberManager = BoardSubscriberManager.getInstance();
                  final long boardId = msg.msgInfo.BID;
                  HashMap<Long, SubscriberSnapshot> snapshotList =
                      new HashMap<>(1);
                  // The new member is recorded as a joined MEMBER in a one-entry map keyed by its
                  // IID, which feeds both the database write and the contact update.
                  snapshotList.put(msgBody.actionMsg.objectIID,
                      new SubscriberSnapshot(msg.msgInfo.BID, msgBody.actionMsg.objectIID,
                          SubscriberRole.MEMBER, SubscriberState.JOINED, true));
                  // write member to database
                  BoardMemberStore.saveMembers(new ArrayList<SubscriberSnapshot>(snapshotList.values()), null);
                  // The new member is announced only after the contacts batch update has reported
                  // back with its contact.
                  ContactManager.getInstance().updateContactsBatch(snapshotList, new Callback2() {
                    @Override public void onResult(Object result) {
                      EventBus.getDefault().post(new ThreadWithItems(boardId, (ArrayList) result));
                    }
                  });
                  // The contact update answers asynchronously. pendingCount and the saved board
                  // info change right away, possibly before the ThreadWithItems event is posted.
                  subscriberInfo.subscriber.pendingCount += 1;
                  BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                    add(subscriberInfo.subscriber);
                  }}, null);
                  BoardManager.getInstance().updateBoard(subscriberInfo, true);
                  break;
                case KICK:
                  BoardSubscriberManager.getInstance().removeSubscriberLocally(msg.msgInfo.BID, msgBody.actionMsg.objectIID);
                  subscriberInfo.subscriber.pendingCount -= 1;
                  BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                    add(subscriberInfo.subscriber);
                  }}, null);
                  BoardManager.getInstance().updateBoard(subscriberInfo, true);
                  break;
                case REOPEN:
                  subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
                  BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                    add(subscriberInfo.subscriber);
                  }}, null);
                  BoardManager.getInstance().updateBoard(subscriberInfo, true);
                  break;
                case CLOSE:
                  subscriberInfo.subscriber.lifecycle = BoardInfo2.BoardLifecycle.STATE_CLOSED;
                  BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                    add(subscriberInfo.subscriber);
                  }}, null);
                  BoardManager.getInstance().updateBoard(subscriberInfo, true);
                  break;
              }
            }
            // reload the board details unless the network manager is still updating
            if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.UPDATING) {
              switch (msgBody.actionMsg.type) {
                case INFO_CHANGE:
                  final SubscriberInfo header = BoardManager.getInstance().getBoard(msg.msgInfo.BID);
                  // The header comes from the in-memory board map. The fetched board's owner name,
                  // description, topic, link and tags are copied in, then the board is refreshed
                  // and saved.
                  BoardManager.getInstance().retrieveBoard(header.subscriberStatus.boardId, null,
                      new Callback2<Board>() {
                        @Override public void onResult(final Board result) {
                          if (result != null) {
                            final BoardInfo2 board = BoardManager.getInstance().toBoardEntry(result);
                            final SubscriberInfo info = BoardManager.getInstance().getBoard(result.BID);
                            if (info == null) return;
                            info.subscriber.ownerName = board.ownerName;
                            info.subscriber.description = board.description;
                            info.subscriber.topic = board.topic;
                            info.subscriber.link = board.link;
                            info.subscriber.tagsText = board.tagsText;
                            info.subscriber.tags = board.tags;
                            BoardManager.getInstance().updateBoard(info, true);
                            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                              add(info.subscriber);
                            }}, null);
                          }
                        }
                      });
                  break;
                case GENERAL_CHANGE:
                  final SubscriberInfo generalHeader = BoardManager.getInstance().getBoard(msg.msgInfo.BID);
                  BoardManager.getInstance().retrieveBoard(generalHeader.subscriberStatus.boardId, null,
                      new Callback2<Board>() {
                        @Override public void onResult(final Board result) {
                          if (result != null) {
                            final BoardInfo2 board = BoardManager.getInstance().toBoardEntry(result);
                            final SubscriberInfo info = BoardManager.getInstance().getBoard(result.BID);
                            if (info == null) return;
                            // Only maxSubscribers is copied, and the board info is saved without
                            // an updateBoard call.
                            info.subscriber.maxSubscribers = board.maxSubscribers;
                            BoardInfoDao.saveBoardInfos(new ArrayList<BoardInfo2>() {{
                              add(info.subscriber);
                            }}, null);
                          }
                        }
                      });
                  break;
              }
            }
          }
          break;
        case GROUPTALKING:
          try {
            messageBuilder.text = msgBody.groupTalking.description;
          } catch (Exception e) {
            Main.logger.error(e);
            messageBuilder.text = Main.appContext.getString(R.string.conversation_empty_message);
          }
          break;
        case SECRET:
          // Secret messages get a fixed placeholder text rather than anything from the body.
          messageBuilder.text = Main.appContext.getString(R.string.secret_message);
          break;
      }
      // Only AUDIO, PHOTO, VIDEO and FILE set fileId.
      if (fileId != null) {
        Callback2 fileCallback = new Callback2() {
          @Override public void onResult(Object result) {
            // set the file flags on the background pool
            final Integer flags = (Integer) result;
            BackgroundTaskExecutor.backgroundPool.submitWithPriority(2, new Callable<Void>() {
              @Override public Void call() throws Exception {
                // The builder is filled in on the pool thread after the lookup; nothing else
                // touches it after the task is queued.
                messageBuilder.flags = flags;
                callback.onResult(messageBuilder.build());
                return null;
              }
            });
          }
        };
        // FileIdTask runs through the write queue and answers with an Integer of flags for the
        // file id.
        WriteQueue.queue.putSafely(new FileIdTask(fileId, fileCallback));
      } else callback.onResult(messageBuilder.build());
    } catch (IOException e) {
      Main.logger.error(e);
    }
  }

  /**
   * Replays a stored outgoing message through the listener. A message with forward bytes goes to
   * relayMessage with its forward source and reuseRef true. Otherwise the body is decoded and each
   * type maps to its send call. senderId is passed as appScopeId, matching how the builders store
   * the app scope id. Decode and storage failures are logged, and nothing is sent.
   */
  public static void dispatchStoredMessage(ChatMessage message, long chatId, final MessageListener listener) {

    try {
      if (message.forwardBytes != null && message.forwardBytes.length > 0) {
        final ForwardInfo forward = ForwardInfo.ADAPTER.decode(message.forwardBytes);
        // A forward without a source is dropped without logging.
        if (forward.source == null) return;
        ConversationType conversationType = ConversationType.CHAT;
        // Channel is checked first, then conversation, then group. A timeline with none of them
        // logs a warning and sends nothing.
        if (forward.source.timeline.channel != null) {
          conversationType = ConversationType.CHANNEL;
        } else if (forward.source.timeline.conversation != null) {
          conversationType = ConversationType.CHAT;
        } else if (forward.source.timeline.group != null) {
          conversationType = ConversationType.GROUP;
        } else {
          Main.logger.warn(new IllegalArgumentException("This should not happen in forward info"));
          return;
        }
        // The target id is the author's channel BID when a channel is set, otherwise the author
        // user's IID.
        final ForwardTarget target = new ForwardTarget(forward.author.name, forward.author.channel != null ? forward.author.channel.BID : forward.author.user.IID);
        listener.relayMessage(message.messageId, chatId, message, target, conversationType,
            message.senderId, true, forward.source);
        return;
      }
      // From here the message is not a forward; a body that fails to decode throws IOException,
      // which is logged.
      final MsgBody msgBody = MsgBody.ADAPTER.decode(message.bodyBytes);
      // Text, sticker and map messages are sent whatever their status; types not listed here send
      // nothing.
      switch (message.msgType) {
        case TEXT:
          listener.sendText(msgBody.txtMsg.body, chatId, message.getReplyInfo(),
              message.senderId, message.timestamp, message.sequence);
          break;
        case AUDIO:
          // Media depends on status. SENDING passes the stored file key with uploaded true.
          // UPLOADING builds a path from MediaStorage.getDirectoryPath(9), the separator and the
          // key, with uploaded false. Any other status sends nothing. With directory D and key k1,
          // the path is D, the separator, then k1.
          if (message.status == ChatMessage.Status.SENDING) {
            listener.sendAudio(msgBody.audioMsg.OID, msgBody.audioMsg.size,
                msgBody.audioMsg.duration, chatId, message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, true);
          } else if (message.status == ChatMessage.Status.UPLOADING) {
            String audioPath = String.format("%s%s%s", MediaStorage
                .getDirectoryPath(9), File.separator, msgBody.audioMsg.OID);
            listener.sendAudio(audioPath, msgBody.audioMsg.size,
                msgBody.audioMsg.duration, chatId, message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, false);
          }
          break;
        case PHOTO:
          if (message.status == ChatMessage.Status.SENDING) {
            listener.sendPhoto(msgBody.photoMsg.OID, msgBody.photoMsg.width,
                msgBody.photoMsg.height, msgBody.photoMsg.caption, chatId,
                message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, false, true);
          } else if (message.status == ChatMessage.Status.UPLOADING) {
            String photoPath = String.format("%s%s%s", MediaStorage
                .getDirectoryPath(9), File.separator, msgBody.photoMsg.OID);
            listener.sendPhoto(photoPath, msgBody.photoMsg.width,
                msgBody.photoMsg.height, msgBody.photoMsg.caption, chatId,
                message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, false, false);
          }
          break;
        case VIDEO:
          if (message.status == ChatMessage.Status.SENDING) {
            // Photos and videos always pass keepOriginal false, and videos pass null transcode
            // settings.
            listener.sendVideo(msgBody.videoMsg.OID, msgBody.videoMsg.width,
                msgBody.videoMsg.height, msgBody.videoMsg.caption,
                msgBody.videoMsg.size, msgBody.videoMsg.duration, chatId,
                message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, false, true, null);
          } else if (message.status == ChatMessage.Status.UPLOADING) {
            String videoPath = String.format("%s%s%s", MediaStorage
                .getDirectoryPath(9), File.separator, msgBody.videoMsg.OID);
            listener.sendVideo(videoPath, msgBody.videoMsg.width,
                msgBody.videoMsg.height, msgBody.videoMsg.caption,
                msgBody.videoMsg.size, msgBody.videoMsg.duration, chatId,
                message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, false, false, null);
          }
          break;
        case STICKER:
          listener.sendSticker(chatId, message.getReplyInfo(), message.senderId, message.timestamp,
              message.sequence, msgBody.stickerMsg.packID, msgBody.stickerMsg.stickerID.intValue(),
              msgBody.stickerMsg.stringyID, msgBody.stickerMsg.width.intValue(),
              msgBody.stickerMsg.height.intValue());
          break;
        case MAP:
          // The map address is sent as the location title.
          listener.sendLocation(chatId, msgBody.mapMsg.address, msgBody.mapMsg.latitude,
              msgBody.mapMsg.longitude, message.getReplyInfo(),
              message.senderId, message.timestamp, message.sequence);
          break;
        case FILE:
          if (message.status == ChatMessage.Status.SENDING) {
            listener.sendFile(msgBody.fileMsg.OID, msgBody.fileMsg.size,
                msgBody.fileMsg.mimeType, msgBody.fileMsg.name, chatId,
                message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, true);
          } else if (message.status == ChatMessage.Status.UPLOADING) {
            String filePath = String.format("%s%s%s", MediaStorage
                .getDirectoryPath(9), File.separator, msgBody.fileMsg.OID);
            listener.sendFile(filePath, msgBody.fileMsg.size,
                msgBody.fileMsg.mimeType, msgBody.fileMsg.name, chatId,
                message.getReplyInfo(),
                message.senderId, message.timestamp, message.sequence, false);
          }
          break;
      }
    } catch (StorageException | IOException e) {
      Main.logger.error(e);
    }
  }
}
