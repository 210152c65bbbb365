/*
 * Builds and posts the app's Android notifications: missed calls, secret-chat invites, per-kind
 * summaries of unread chat, group and channel messages, group invitations, contact-joined alerts
 * and the media player controls. Incoming messages enter through notifyNewMessages, which resolves
 * each sender's contact asynchronously and then hands the batch to flushPending on a two-thread
 * executor. flushPending drops already-read messages, merges the rest into one of three maps keyed
 * by conversation id and re-renders that kind's summary. Each map has its own fair ReentrantLock,
 * which the render methods take again, and a shared soundEnabled flag suppresses sound for three
 * seconds after any sound is set.
 */
package com.pelratia.bisphoneplus.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.util.LongSparseArray;
import android.widget.RemoteViews;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MediaPlayerActivity;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.NotificationCallback;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.messaging.MessageRepository;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.contact.entity.ConversationItem;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.receivers.MediaPlayerReceiver;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.storage.StorageException;
import com.pelratia.bisphoneplus.util.BitmapUtil;
import com.pelratia.bisphoneplus.util.LockScreenLifecycle;

import core.bord.type.Invited;
import core.comn.type.MsgType;
import core.comn.type.MutePolicy;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class NotificationGenerator {

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance publishes a
     * fully constructed object to other threads.
     */
    private static volatile NotificationGenerator instance;
    /**
     * Two worker threads run the notification-building tasks, so at most two builds proceed at
     * once; the per-kind locks keep builds of the same kind from interleaving.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Posts and cancels notifications by integer id; the fixed ids used here are 11 chat, 12
     * group, 13 channel, 14 missed call and 20 for NotificationBuilderCallback.
     */
    public NotificationScheduler sender;
    /**
     * Cleared by muteSoundTemporarily for three seconds after a sound is set, so a burst of
     * notifications makes one sound per window; the silent re-renders skip sound whatever this
     * flag says.
     */
    boolean soundEnabled = true;
    /**
     * Fair locks, so the longest-waiting thread gets the lock next; each guards one map below and
     * the rendering of that kind's summary notification.
     */
    private ReentrantLock chatLock = new ReentrantLock(true);
    private ReentrantLock groupLock = new ReentrantLock(true);
    private ReentrantLock channelLock = new ReentrantLock(true);
    /**
     * Pending unread summaries per chat, keyed by the conversation id taken from the message's
     * modifiedTime field; the group and channel maps are keyed by the message's messageId. A list
     * stays in its map until clearByComponent or clearComponentNotifications removes it.
     */
    private LongSparseArray<List<ConversationSummary>> chatNotifications;
    private LongSparseArray<List<ConversationSummary>> groupNotifications;
    private LongSparseArray<List<ConversationSummary>> channelNotifications;
    /**
     * Opaque green in ARGB, used as the LED colour for message summaries and group invitations;
     * missed calls, secret chats and joined contacts use white.
     */
    private int ledColor = 0xff00ff00;
    /**
     * Only used to schedule the sound re-enable; every other post goes through Main.mainHandler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public NotificationGenerator() {

        this.chatNotifications = new LongSparseArray<>();
        this.groupNotifications = new LongSparseArray<>();
        this.channelNotifications = new LongSparseArray<>();
        sender = new NotificationScheduler();

    }

    /**
     * Double-checked locking: the unsynchronized first check avoids taking the class lock once the
     * instance exists, and the second check inside the lock stops two racing threads from both
     * constructing one.
     */
    public static NotificationGenerator getInstance() {
        if (instance == null) {
            synchronized (NotificationGenerator.class) {
                if (instance == null) {
                    instance = new NotificationGenerator();
                }
            }
        }

        return instance;
    }

    /**
     * Blocks sound for 3000 ms, so a notification built in that window is posted without sound or
     * vibration. Each call schedules its own reset, so when calls overlap sound comes back at the
     * earliest scheduled reset.
     */
    final void muteSoundTemporarily() {

        soundEnabled = false;

        mainHandler.postDelayed(new Runnable() {

            @Override
            public final void run() {
                soundEnabled = true;
            }

        }, 3000);

    }

    /**
     * intValue keeps only the low 32 bits of the id, so it must equal the int id the notification
     * was shown with, such as notifySecretChat's messageIId.intValue().
     */
    public final void dismissNotification(Long messageId) {

        sender.cancelNotification(messageId.intValue());

    }

    /**
     * Builds a missed-call notification on the executor and shows it under fixed id 14, so a newer
     * missed call replaces the older one instead of stacking. A null entity or a call without a
     * contact produces nothing.
     */
    public final void notifyMissedCall(ComboCallEntity comboCallEntity) {

        if (comboCallEntity == null) {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public final void run() {

                // Created before the contact check, but nothing is posted if that check returns.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext).setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);

                if (comboCallEntity.contactEntity == null) {
                    return;
                }

                // With the passcode lock active only the app name and a generic ticker are set, so
                // the caller's name and avatar stay off the lock screen.
                if (isScreenLocked()) {

                    builder.setContentTitle(Main.appContext.getString(R.string.app_name)).setTicker(Main.appContext.getString(R.string.call_lock_screen_new_missed_call));

                } else {

                    //set contact avatar
                    builder.setLargeIcon(loadContactAvatar(comboCallEntity.contactEntity));

                    //set text
                    builder.setContentTitle(String.format(Main.appContext.getString(R.string.call_notification_missed_from), comboCallEntity.contactEntity.getName())).setContentText(Main.appContext.getString(R.string.call_notification_missed_from_desc)).setTicker(String.format(Main.appContext.getString(R.string.call_notification_missed_from), comboCallEntity.contactEntity.getName()));

                }

                //set led color
                builder.setLights(Color.WHITE, 1000, 1000);

                //on click intent
                Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");
                // The receiver gets the call's iid as componentIId; with the fixed request code
                // 209 and FLAG_UPDATE_CURRENT, a newer missed call rewrites these extras on the
                // existing PendingIntent.
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CALL_LOG);
                intent.putExtra("componentIId", comboCallEntity.callEntity.iid);

                intent.setClass(Main.appContext, NotificationReceiver.class);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 209, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                //on delete intent
                Intent intentDelete = new Intent("com.pelratia.bisphoneplus.action.notification");
                intentDelete.putExtra("action", NotificationReceiver.NotificationAction.CLEAR_MISSED_CAL);
                intentDelete.setClass(Main.appContext, NotificationReceiver.class);
                PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(Main.appContext, 208, intentDelete, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(pendingIntentDelete);

                //if sound enabled
                if (soundEnabled) {

                    //On notification sound
                    String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";

                    Uri alarmSound = Uri.parse(path);

                    // Muting before the sound is set keeps this notification audible while any
                    // notification built in the next three seconds skips its own sound.
                    muteSoundTemporarily();
                    builder.setSound(alarmSound);

                    enableVibration(builder);

                }

                // The builder was filled on an executor thread; only the posting is moved to the
                // main thread.
                Main.mainHandler.post(new Runnable() {

                    @Override
                    public final void run() {

                        sender.showNotification(14, builder);

                    }

                });

            }

        });

    }


    /**
     * Looks up the cached conversation for contactIid. If it is not cached, the contact is loaded
     * with a NotificationCallback built from the same ids and this call shows nothing itself; a
     * null contactIid is ignored.
     */
    public final void notifyChatMessage(Long contactIid, Long messageIId) {

        if (contactIid == null) {
            return;
        }

        //If we have the conversation and the muted status of the conversation
        ConversationItem conversationItem = ChatManager.getInstance().getMessage(contactIid);

        //If we don't have the conversation
        if (conversationItem == null) {

            //load the contact
            ContactManager.getInstance().loadContact(contactIid, new NotificationCallback(ChatManager.getInstance(), contactIid, messageIId));
            return;

        }

        //Notify only if a mute policy is set and it is not muted
        if (conversationItem.mute.policy != null && conversationItem.mute.policy != MutePolicy.MUTE && conversationItem.mute.policy != MutePolicy.MUTE_UNTIL) {

            // Only MUTE and MUTE_UNTIL suppress here; any other non-null policy leads to the
            // secret-chat notification.
            notifySecretChat(conversationItem.contact, contactIid, messageIId);

        }

    }

    /**
     * Builds the secret-chat notification on the executor and shows it under
     * messageIId.intValue(), so each message id gets its own slot instead of replacing a shared
     * one.
     */
    public final void notifySecretChat(ContactEntity contact, Long contactIid, Long messageIId) {

        executor.submit(new Runnable() {

            @Override
            public final void run() {

                // Nothing is built when MessageRepository's userIid matches this contact id.
                if (MessageRepository.getInstance().userIid == contactIid) {
                    return;
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext, "").setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);

                // On the lock screen only a generic title and ticker are shown, with no name or
                // avatar.
                if (isScreenLocked()) {

                    builder.setContentTitle(Main.appContext.getString(R.string.app_name)).setTicker(Main.appContext.getString(R.string.conversation_lock_screen_new_secret_chat));

                } else {

                    //set contact avatar
                    builder.setLargeIcon(loadContactAvatar(contact));

                    //set text
                    builder.setContentTitle(String.format(Main.appContext.getString(R.string.notification_user_secret_chat), contact.getName())).setContentText(Main.appContext.getString(R.string.notification_secret_chat_desc)).setTicker(String.format(Main.appContext.getString(R.string.notification_user_secret_chat), contact.getName()));

                }

                //set led color
                builder.setLights(Color.WHITE, 1000, 1000);

                //on click intent
                Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CHAT);
                intent.putExtra("componentIId", contactIid);

                intent.setClass(Main.appContext, NotificationReceiver.class);
                // Request code 213 with the OPEN_CHAT action; FLAG_UPDATE_CURRENT means a later
                // secret-chat notification rewrites componentIId on this same PendingIntent.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 213, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(pendingIntent);

                //on delete intent
                Intent intentDelete = new Intent("com.pelratia.bisphoneplus.action.notification");
                intentDelete.putExtra("action", NotificationReceiver.NotificationAction.CLEAR_SECRET_CHAT_INVITATION);
                intentDelete.setClass(Main.appContext, NotificationReceiver.class);
                // Request code 211 carries CLEAR_SECRET_CHAT_INVITATION to the receiver when the
                // user swipes the notification away.
                PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(Main.appContext, 211, intentDelete, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setDeleteIntent(pendingIntentDelete);

                //if sound enabled
                if (soundEnabled) {

                    //On notification sound
                    String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";

                    Uri alarmSound = Uri.parse(path);

                    muteSoundTemporarily();
                    builder.setSound(alarmSound);

                    enableVibration(builder);

                }

                Main.mainHandler.post(new Runnable() {

                    @Override
                    public final void run() {

                        // dismissNotification must be given the same messageIId to remove this
                        // notification, since both sides truncate to the low 32 bits.
                        sender.showNotification(messageIId.intValue(), builder);

                    }

                });

            }

        });

    }


    /**
     * Turns a batch of new messages into summary entries. The loop runs from the end, so removing
     * our own messages does not shift the indices still to visit. Each remaining message's contact
     * is loaded asynchronously, and when the number of built summaries equals the shrinking list
     * size the batch is complete and flushPending runs. Example: three messages with the middle
     * one ours; it is removed (size 2), and after both other callbacks 1 + 1 equals 2, so the
     * flush fires once.
     */
    public final void notifyNewMessages(List<ChatMessage> newMessages, Conversation2.ConversationType type) {

        // An empty batch returns before any list is made; the caller's list is modified in place
        // below, so it must be mutable.
        if (newMessages.size() == 0) {
            return;
        }

        List<ConversationSummary> notifications = new ArrayList<>();
        List<ConversationSummary> tempNotifications = new ArrayList<>();

        for (int i = newMessages.size() - 1; i >= 0; i--) {

            // The message's modifiedTime field is read as the sender id, compared with our own
            // user id and passed to loadContact.
            long componentIId = newMessages.get(i).modifiedTime;
            ChatMessage message = newMessages.get(i);

            //If the sender of message is us then remove the message
            if (componentIId == UserAccount.getInstance().myContact.userId.longValue()) {

                // Removing shrinks the target the callbacks compare against. If every message is
                // ours, the size reaches 0 with both lists empty, the check matches and
                // flushPending returns at once on the empty input.
                newMessages.remove(i);

                //If this is the last element and we have added
                // some messages to notifications then notify the user
                if (tempNotifications.size() + notifications.size() == newMessages.size()) {

                    flushPending(tempNotifications, notifications, type);

                }

                continue;

            }

            // The callback may run later; message and componentIId are effectively final locals,
            // as an anonymous class requires.
            ContactManager.getInstance().loadContact(componentIId, new Callback2() {

                @Override
                public final void onResult(Object result) {

                    ContactEntity entity = (ContactEntity) result;

                    // An unknown contact still gets a summary with only userId set, so the
                    // completion count is reached and the message is not dropped.
                    if (entity == null) {
                        entity = new ContactEntity();
                        entity.userId = componentIId;

                    }

                    ConversationSummary summary = new ConversationSummary();
                    summary.message = message;
                    summary.contact = entity;

                    // Messages whose reply info carries our user id go to tempNotifications, which
                    // flushPending notifies even in a muted conversation; all others go to
                    // notifications.
                    if (message.getReplyInfo() != null && message.getReplyInfo().IID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {

                        tempNotifications.add(summary);

                    } else {

                        notifications.add(summary);

                    }

                    // Completion check: the batch is flushed once every surviving message has a
                    // summary.
                    if (tempNotifications.size() + notifications.size() == newMessages.size()) {

                        flushPending(tempNotifications, notifications, type);

                    }

                }

            });

        }

    }

    /**
     * Runs on the executor. The conversation key comes from the first summary (a regular one if
     * any, else a reply), and every summary of the batch is filed under that key. For each kind it
     * drops messages whose sequence is at or below the read mark, sorts both lists, merges them
     * into that kind's map under its lock, re-renders the summary with sound allowed and raises
     * the badge by the surviving count.
     */
    private void flushPending(final List<ConversationSummary> tempNotifications, final List<ConversationSummary> notifications, final Conversation2.ConversationType type) {

        // Nothing arrived, so no task is submitted; this also covers a batch made only of our own
        // messages.
        if (notifications.size() == 0 && tempNotifications.size() == 0) {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public final void run() {

                ChatMessage lastMessage;

                if (notifications.size() > 0) {
                    lastMessage = notifications.get(0).message;
                } else {
                    lastMessage = tempNotifications.get(0).message;
                }

                // A type other than CHAT, GROUP or CHANNEL matches no case and does nothing.
                switch (type) {
                    case CHAT:

                        // Nothing is shown when MessageRepository's userIid equals this chat's id.
                        if (MessageRepository.getInstance().userIid == lastMessage.modifiedTime) {
                            return;
                        }

                        // May be null; then no read mark is known, nothing is filtered and the
                        // chat is treated as unmuted below.
                        ConversationItem conversationItem = ChatManager.getInstance().getMessage(lastMessage.modifiedTime);

                        //Remove already read messages
                        for (int i = tempNotifications.size() - 1; i >= 0; i--) {

                            // Example: with deliveredAt 40, messages with sequence 38 and 40 are
                            // dropped and 41 stays.
                            if (conversationItem != null && tempNotifications.get(i).message.sequence <= conversationItem.subscriber.deliveredAt) {
                                tempNotifications.remove(i);
                            }

                        }

                        //Remove already read messages
                        for (int i = notifications.size() - 1; i >= 0; i--) {

                            if (conversationItem != null && notifications.get(i).message.sequence <= conversationItem.subscriber.deliveredAt) {
                                notifications.remove(i);
                            }

                        }

                        // Each list is sorted separately by ConversationSummary's natural
                        // ordering; they are not merged with each other.
                        if (tempNotifications.size() > 0) {
                            Collections.sort(tempNotifications);
                        }
                        if (notifications.size() > 0) {
                            Collections.sort(notifications);
                        }

                        // notifyChatMessages takes chatLock again, which the reentrant lock
                        // allows, so the map update and the render stay atomic against
                        // clearByComponent and other flushes.
                        chatLock.lock();
                        try {
                            List<ConversationSummary> all = chatNotifications.get(lastMessage.modifiedTime);

                            // A chat with no pending entries starts from a new list that put
                            // stores below.
                            if (all == null) {
                                all = new ArrayList<>();
                            }

                            if (notifications.size() > 0) {

                                if (conversationItem == null || conversationItem.mute.policy == MutePolicy.UNMUTE || conversationItem.mute.policy == null) {

                                    // New regular messages go in front of what was stored, and
                                    // replies go in front of those at the next step, so chat order
                                    // is replies, new messages, then older entries.
                                    all.addAll(0, notifications);

                                } else if (tempNotifications.size() == 0) {

                                    //Do not notify the user, if preference is mute and there is no more to notify
                                    break;

                                }

                            } else if (tempNotifications.size() == 0) {
                                // A break inside the try leaves the switch: finally still unlocks,
                                // but the map is unchanged, nothing is rendered and the badge is
                                // not raised.
                                break;
                            }

                            all.addAll(0, tempNotifications);

                            chatNotifications.put(lastMessage.modifiedTime, all);

                            // false lets this render play sound, unlike the silent re-renders from
                            // clearByComponent.
                            notifyChatMessages(false);
                        } finally {
                            chatLock.unlock();
                        }

                        // Counts both lists after filtering, including regular messages of a muted
                        // chat when replies made it through.
                        BadgeManager.getInstance().increaseBadge(notifications.size() + tempNotifications.size());

                        break;

                    case GROUP:

                        // For groups and channels the conversation key is the message's messageId
                        // field, not modifiedTime.
                        if (MessageRepository.getInstance().userIid == lastMessage.messageId) {
                            return;
                        }

                        SubscriberInfo boardContact = BoardManager.getInstance().getBoard(lastMessage.messageId);
                        // An unknown board, or one whose isJoining() is false, ends the case with
                        // no notification and no badge change.
                        if (boardContact == null) {
                            break;
                        }

                        //If we have not joined yet then do not notify
                        if (!boardContact.isJoining()) {
                            break;
                        }

                        //Remove already read messages
                        for (int i = tempNotifications.size() - 1; i >= 0; i--) {

                            // The group read mark is subscriberStatus.sentAt; the sequence
                            // comparison works as in the chat case.
                            if (tempNotifications.get(i).message.sequence <= boardContact.subscriberStatus.sentAt) {
                                tempNotifications.remove(i);
                            }

                        }

                        //Remove already read messages
                        for (int i = notifications.size() - 1; i >= 0; i--) {

                            if (notifications.get(i).message.sequence <= boardContact.subscriberStatus.sentAt) {
                                notifications.remove(i);
                            }

                        }

                        if (tempNotifications.size() > 0) {
                            Collections.sort(tempNotifications);
                        }
                        if (notifications.size() > 0) {
                            Collections.sort(notifications);
                        }

                        // Held around the merge and notifyGroupMessages, which takes it again
                        // reentrantly.
                        groupLock.lock();
                        try {
                        List<ConversationSummary> allUnread = groupNotifications.get(lastMessage.messageId);

                        if (allUnread == null) {
                            allUnread = new ArrayList<>();
                        }

                        if (notifications.size() > 0) {

                            // Only a null or UNMUTE policy lets regular messages in; any other
                            // policy keeps only replies.
                            if (boardContact.mute.policy == null || boardContact.mute.policy == MutePolicy.UNMUTE) {

                                // Unlike chats, group entries are appended, so the order is older
                                // entries, new messages, then replies.
                                allUnread.addAll(notifications);

                            } else if (tempNotifications.size() == 0) {

                                //Do not notify the user, if preference is mute and there is no more to notify
                                break;

                            }

                        } else if (tempNotifications.size() == 0) {
                            break;
                        }

                        allUnread.addAll(tempNotifications);

                        groupNotifications.put(lastMessage.messageId, allUnread);

                        notifyGroupMessages(false);
                        } finally {
                            groupLock.unlock();
                        }

                        BadgeManager.getInstance().increaseBadge(notifications.size() + tempNotifications.size());

                        break;

                    case CHANNEL:

                        if (MessageRepository.getInstance().userIid == lastMessage.messageId) {
                            return;
                        }

                        // Channels reuse the board lookup and joining check of groups.
                        SubscriberInfo channelContact = BoardManager.getInstance().getBoard(lastMessage.messageId);
                        if (channelContact == null) {
                            break;
                        }

                        if (!channelContact.isJoining()) {
                            break;
                        }

                        //Remove already read messages
                        for (int i = tempNotifications.size() - 1; i >= 0; i--) {

                            // The channel read mark is also subscriberStatus.sentAt.
                            if (tempNotifications.get(i).message.sequence <= channelContact.subscriberStatus.sentAt) {
                                tempNotifications.remove(i);
                            }

                        }

                        //Remove already read messages
                        for (int i = notifications.size() - 1; i >= 0; i--) {

                            if (notifications.get(i).message.sequence <= channelContact.subscriberStatus.sentAt) {
                                notifications.remove(i);
                            }

                        }

                        if (tempNotifications.size() > 0) {
                            Collections.sort(tempNotifications);
                        }
                        if (notifications.size() > 0) {
                            Collections.sort(notifications);
                        }

                        channelLock.lock();
                        try {
                        List<ConversationSummary> temp = channelNotifications.get(lastMessage.messageId);

                        if (temp == null) {
                            temp = new ArrayList<>();
                        }

                        if (notifications.size() > 0) {

                            // Same mute rule as groups: regular messages are kept only with a null
                            // or UNMUTE policy.
                            if (channelContact.mute.policy == MutePolicy.UNMUTE || channelContact.mute.policy == null) {

                                temp.addAll(notifications);

                            } else if (tempNotifications.size() == 0) {

                                //Do not notify the user, if preference is mute and there is no more to notify
                                break;

                            }

                        } else if (tempNotifications.size() == 0) {
                            break;
                        }

                        // Channel entries are appended too: stored entries, new messages, then
                        // replies.
                        temp.addAll(tempNotifications);

                        channelNotifications.put(lastMessage.messageId, temp);

                        notifyChannelMessages(false);
                        } finally {
                            channelLock.unlock();
                        }

                        // The badge is raised after the lock is released, outside the critical
                        // section.
                        BadgeManager.getInstance().increaseBadge(notifications.size() + tempNotifications.size());

                        break;

                }

            }

        });

    }

    /**
     * Returns a contact avatar in three tiers: the downloaded avatar file for avatarUrl, then the
     * device contacts' display photo for localAvatarId, then the bundled default drawable. While
     * the passcode lock is active it returns null, so no avatar reaches the lock screen.
     */
    static Bitmap loadContactAvatar(ContactEntity contactEntity) {

        if (isScreenLocked()) {
            return null;
        }

        //If we have avatar key, then load avatar
        if (contactEntity.avatarUrl != null) {

            try {

                File avatarFile = MediaStorage.getAvatarFileByKey(contactEntity.avatarUrl);
                // The file is decoded through BitmapUtil with the platform's notification
                // large-icon width as the target size; a null result falls through to the next
                // tier.
                Bitmap bitmap = BitmapUtil.decodeSampledFile(avatarFile.getPath(), Main.appContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width));

                if (bitmap != null) {
                    return bitmap;
                }

            } catch (FileNotFoundException e) {
                // A missing or unreadable avatar file is logged as a warning and the next tier is
                // tried.
                Main.logger.warn(e);
            } catch (StorageException e) {
                Main.logger.warn(e);
            }

        }

        //If we have a local avatar id, load it from the device contacts
        if (contactEntity.localAvatarId != null && contactEntity.localAvatarId != 0) {

            // A localAvatarId of null or 0 skips this tier; otherwise the photo Uri is
            // DisplayPhoto.CONTENT_URI with the id appended.
            Uri photoUri = ContentUris.withAppendedId(ContactsContract.DisplayPhoto.CONTENT_URI, contactEntity.localAvatarId);

            //Load avatar from local device phonebook
            Bitmap bitmap = BitmapUtil.loadContactPhoto(Main.appContext.getContentResolver(), photoUri);

            if (bitmap != null) {
                return bitmap;
            }

        }

        // Fallback when neither source yields a bitmap.
        return BitmapFactory.decodeResource(Main.appContext.getResources(), R.drawable.avatar_contact_notification);

    }

    /**
     * Same lookup for groups and channels: the avatar file by key when the key is non-empty, else
     * the type's default drawable; any other type logs an IllegalArgumentException and returns
     * null. The empty key passed by the multi-group and multi-channel summaries yields the default
     * drawable unless the lock is active.
     */
    private static Bitmap loadComponentAvatar(Conversation2.ConversationType type, String groupAvatarKey) {

        if (isScreenLocked()) {
            return null;
        }

        //If we have avatar key, then load avatar
        if (groupAvatarKey != null && !groupAvatarKey.isEmpty()) {

            try {

                File avatarFile = MediaStorage.getAvatarFileByKey(groupAvatarKey);
                Bitmap bitmap = BitmapUtil.decodeSampledFile(avatarFile.getPath(), Main.appContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width));

                if (bitmap != null) {
                    return bitmap;
                }

            } catch (FileNotFoundException e) {
                Main.logger.warn(e);
            } catch (StorageException e) {
                Main.logger.warn(e);
            }

        }

        switch (type) {
            case GROUP:
                return BitmapFactory.decodeResource(Main.appContext.getResources(), R.drawable.avatar_group_notification);
            case CHANNEL:
                return BitmapFactory.decodeResource(Main.appContext.getResources(), R.drawable.avatar_channel_notification);
            default:
                Main.logger.error(new IllegalArgumentException("Invalid Component Type"));
                break;
        }

        return null;
    }

    /**
     * True only when a passcode is required and either the lock screen is showing or the app is in
     * the background; callers then hide names, message text and avatars.
     */
    public static boolean isScreenLocked() {
        return (LockScreenLifecycle.lockScreenShown || LockScreenLifecycle.getInstance().isInBackground()) && LockScreenLifecycle.isPasscodeRequired();
    }

    /**
     * With 0 or 1 unread chats the single form gets just the total; with 2 or more the multiple
     * form gets the total and the chat count; a zero total gives an empty string. Example: 7
     * unread across 3 chats formats the multiple string with (7, 3).
     */
    private static String getChatUnreadText() {

        int chatCount = ChatManager.getInstance().unreadConvCount;
        int chatUnreadTotal = ChatManager.getInstance().unreadTotal;

        String chatUnread;

        switch (chatCount) {
            case 0:
            case 1:
                if (chatUnreadTotal > 0) {
                    chatUnread = String.format(Main.appContext.getString(R.string.notification_chat_unread_messages), chatUnreadTotal);
                } else {
                    chatUnread = "";
                }
                break;
            default:
                if (chatUnreadTotal > 0) {
                    chatUnread = String.format(Main.appContext.getString(R.string.notification_chat_unread_messages_multiple), chatUnreadTotal, chatCount);
                } else {
                    chatUnread = "";
                }
                break;
        }

        return chatUnread;

    }

    /**
     * Same rules for groups using BoardManager's group counters; for example, 4 unread in one
     * group uses the single form with 4.
     */
    private static String getGroupUnreadText() {

        int groupCount = BoardManager.getInstance().groupUnreadBoards;
        int groupUnreadTotal = BoardManager.getInstance().groupUnreadTotal;

        String groupUnread;

        switch (groupCount) {
            case 0:
            case 1:
                if (groupUnreadTotal > 0) {
                    groupUnread = String.format(Main.appContext.getString(R.string.notification_group_unread_messages), groupUnreadTotal);
                } else {
                    groupUnread = "";
                }
                break;
            default:
                if (groupUnreadTotal > 0) {
                    groupUnread = String.format(Main.appContext.getString(R.string.notification_group_unread_messages_multiple), groupUnreadTotal, groupCount);
                } else {
                    groupUnread = "";
                }
                break;
        }

        return groupUnread;

    }

    /**
     * Same rules for channels using BoardManager's channel counters.
     */
    private static String getChannelUnreadText() {

        int channelCount = BoardManager.getInstance().channelUnreadBoards;
        int channelUnreadTotal = BoardManager.getInstance().channelUnreadTotal;

        String channelUnread;

        switch (channelCount) {
            case 0:
            case 1:
                if (channelUnreadTotal > 0) {
                    channelUnread = String.format(Main.appContext.getString(R.string.notification_channel_unread_messages), channelUnreadTotal);
                } else {
                    channelUnread = "";
                }
                break;
            default:
                if (channelUnreadTotal > 0) {
                    channelUnread = String.format(Main.appContext.getString(R.string.notification_channel_unread_messages_multiple), channelUnreadTotal, channelCount);
                } else {
                    channelUnread = "";
                }
                break;
        }

        return channelUnread;

    }

    /**
     * Fills a one-message layout: BigTextStyle with the full text and subText as summary, an
     * optional large icon, title and content text, and the LED blinking 1000 ms on and 1000 ms
     * off. The ticker comes from a flattened copy: runs of newlines become one, every whitespace
     * run becomes one space, and the result is cut to 100 characters. Example: title Ann and
     * message "hi\n\n there" give the ticker "Ann: hi there".
     */
    private NotificationCompat.Builder buildSingleMessage(NotificationCompat.Builder builder, String title, String message, String subText, Bitmap bitmap) {

        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message).setSummaryText(subText));

        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        builder.setContentText(message);
        builder.setContentTitle(title);

        //Set led color
        builder.setLights(ledColor, 1000, 1000);
        // Reassigning message after setContentText leaves the shown text untouched; only the
        // ticker uses the flattened form.
        message = title + ": " + message.replaceAll("\\n+", "\n").replaceAll("\\s+", " ");
        builder.setTicker(message.length() > 100 ? message.substring(0, 100) : message);

        return builder;

    }

    /**
     * Fills a one-conversation, many-message layout. Up to 10 messages become InboxStyle lines; 11
     * or more show only the count text in BigTextStyle. Example: 12 previews give the new-messages
     * string formatted with 12, used as both big text and content text.
     */
    private NotificationCompat.Builder buildMultiMessage(NotificationCompat.Builder builder, String groupTitle, List<String> allMessages, String subText, Bitmap bitmap) {

        int allCount = allMessages.size();
        String allText = String.format(Main.appContext.getString(R.string.notification_new_messages), allCount);

        if (allMessages.size() <= 10) {

            NotificationCompat.InboxStyle multipleNotification = new NotificationCompat.InboxStyle();

            multipleNotification.setBigContentTitle(groupTitle);
            multipleNotification.setSummaryText(subText);

            for (String message : allMessages) {
                multipleNotification.addLine(message);
            }

            builder.setStyle(multipleNotification);

        } else {

            //build big text,
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            bigStyle.setBigContentTitle(groupTitle);
            bigStyle.setSummaryText(subText);

            bigStyle.bigText(allText);

            builder.setStyle(bigStyle);

        }

        //Set chat avatar
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        //Set text
        builder.setContentTitle(groupTitle);
        builder.setContentText(allText);
        builder.setTicker(groupTitle + ": " + allText);

        //Set led color
        builder.setLights(ledColor, 1000, 1000);

        return builder;

    }

    /**
     * Like buildMultiMessage, but each line is prefixed "sender: ". The collapsed title is
     * subGroupText, titleGroup only titles the expanded style, and the ticker is just the count
     * text.
     */
    private NotificationCompat.Builder buildMultiSenderMessage(NotificationCompat.Builder builder, String titleGroup, List<MessageLine> messageLines, String subGroupText, Bitmap bitmap) {

        int count = messageLines.size();

        String allText = String.format(Main.appContext.getString(R.string.notification_new_messages), count);

        if (messageLines.size() <= 10) {

            NotificationCompat.InboxStyle multipleNotification = new NotificationCompat.InboxStyle();

            for (MessageLine message : messageLines) {
                multipleNotification.addLine(message.sender + ": " + message.text);
            }

            multipleNotification.setBigContentTitle(titleGroup);
            multipleNotification.setSummaryText(subGroupText);

            builder.setStyle(multipleNotification);

        } else {

            //build big text,
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();

            bigStyle.setBigContentTitle(titleGroup);
            bigStyle.setSummaryText(subGroupText);

            bigStyle.bigText(allText);

            builder.setStyle(bigStyle);

        }

        //Set chat avatar
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        //Set text
        builder.setContentTitle(subGroupText);
        builder.setContentText(allText);
        builder.setTicker(allText);

        //Set led color
        builder.setLights(ledColor, 1000, 1000);

        return builder;

    }

    /**
     * Builds the custom-view media player notification and posts it through a fresh
     * NotificationScheduler under id 1, the id cancelMediaPlayerNotification cancels. On API 26+
     * it first creates a low-importance channel with sound off and ties the builder to it. pause
     * true shows the play icon and false the pause icon. With animate == 1 a tap opens
     * MediaPlayerActivity; any other value sets no content intent.
     */
    public static void showMediaPlayerNotification(boolean pause, int animate) {

        NotificationScheduler sender = new NotificationScheduler();

        RemoteViews collapsedView = new RemoteViews(Main.appContext.getPackageName(), R.layout.media_player_small_view);
        RemoteViews expandedView = new RemoteViews(Main.appContext.getPackageName(), R.layout.media_player_big_view);
        NotificationChannel notificationChannel = null;

        //setup channel for notifications from API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // A new channel object is created on each call and handed to the scheduler together
            // with the notification.
            notificationChannel = new NotificationChannel("bisphone_mediaplayer_channel", "Bisphone Media Player", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setSound(null, null);

        }

        NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(Main.appContext, notificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(Main.appContext);
        }

        if (animate == 1) {

            Intent intent = new Intent(Main.appContext, MediaPlayerActivity.class);
            NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.drawable.ic_app_notification);
            iconBuilder.setOngoing(true);
            iconBuilder.setAutoCancel(false).setContentIntent(PendingIntent.getActivity(Main.appContext, 0, intent, 0));

        } else {

            NotificationCompat.Builder iconBuilder = builder.setSmallIcon(R.drawable.ic_app_notification);
            iconBuilder.setOngoing(true);
            iconBuilder.setAutoCancel(false);

        }

        //Set notification channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(notificationChannel.getId());
        }

        if (pause) {
            collapsedView.setImageViewResource(R.id.player_play_pause, android.R.drawable.ic_media_play);
            expandedView.setImageViewResource(R.id.player_play_pause, android.R.drawable.ic_media_play);
        } else {
            collapsedView.setImageViewResource(R.id.player_play_pause, android.R.drawable.ic_media_pause);
            expandedView.setImageViewResource(R.id.player_play_pause, android.R.drawable.ic_media_pause);
        }

        // If MusicPlayer returns no album art, both views fall back to the app icon.
        Bitmap bitmap = MusicPlayer.getInstance().getAlbumArt();

        if (bitmap == null) {
            collapsedView.setImageViewResource(R.id.player_album_art, R.drawable.ic_app_notification);
            expandedView.setImageViewResource(R.id.player_album_art, R.drawable.ic_app_notification);
        } else {
            collapsedView.setImageViewBitmap(R.id.player_album_art, bitmap);
            expandedView.setImageViewBitmap(R.id.player_album_art, bitmap);
        }

        collapsedView.setTextViewText(R.id.player_song_name, MusicPlayer.getInstance().getCurrentTitle());
        expandedView.setTextViewText(R.id.player_song_name, MusicPlayer.getInstance().getCurrentTitle());

        // Both views get the same four button intents.
        bindMediaPlayerControls(collapsedView);
        bindMediaPlayerControls(expandedView);

        builder.setCustomContentView(collapsedView);
        builder.setCustomBigContentView(expandedView);

        Notification notification = builder.build();
        // FLAG_ONGOING_EVENT is added to the built Notification in addition to setOngoing on the
        // builder.
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT;

        //Show notification
        sender.scheduleNotification(1, notification, notificationChannel);

    }

    /**
     * Cancels id 1 directly through NotificationManager, matching the id
     * showMediaPlayerNotification posts with; any exception is logged and swallowed.
     */
    public static void cancelMediaPlayerNotification() {

        NotificationManager notificationManager = (NotificationManager) Main.appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            notificationManager.cancel(1);
        } catch (Exception ex) {

            Main.logger.error(ex);

        }

    }

    /**
     * One Intent object is reused with a new action before each getBroadcast. Because the action
     * is part of a PendingIntent's identity, the four PendingIntents stay distinct despite the
     * shared request code 0. FLAG_ONE_SHOT lets each fire once until showMediaPlayerNotification
     * creates them again.
     */
    private static void bindMediaPlayerControls(RemoteViews remoteViews) {

        Intent intent = new Intent(Main.appContext, MediaPlayerReceiver.class);

        intent.setAction("com.pelratia.bisphoneplus.action.action_media_player_close");
        PendingIntent closeIntent = PendingIntent.getBroadcast(Main.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.player_close, closeIntent);

        intent.setAction("com.pelratia.bisphoneplus.action.action_media_player_next");
        PendingIntent nextIntent = PendingIntent.getBroadcast(Main.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.player_next, nextIntent);

        intent.setAction("com.pelratia.bisphoneplus.action.action_media_player_previous");
        PendingIntent prevIntent = PendingIntent.getBroadcast(Main.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.player_previous, prevIntent);

        intent.setAction("com.pelratia.bisphoneplus.action.action_media_player_play_pause");
        PendingIntent pauseIntent = PendingIntent.getBroadcast(Main.appContext, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.player_play_pause, pauseIntent);

    }

    /**
     * setDefaults replaces the builder's defaults with vibration only, so default sound and lights
     * are not requested; sound comes from the explicit setSound calls.
     */
    static void enableVibration(NotificationCompat.Builder builder) {

        builder.setDefaults(Notification.DEFAULT_VIBRATE);

    }

    /**
     * Re-renders the chat summary (id 11) from chatNotifications. One chat with one entry uses the
     * single layout (type 1), one chat with several entries the multi layout (type 2), and several
     * chats the multi-sender layout with one line per entry (type 3). silent true suppresses sound
     * and vibration. Callers may already hold chatLock, which is taken again here.
     */
    private void notifyChatMessages(final boolean silent) {

        chatLock.lock();

        try {

            // When chatNotifications.size() is 0, the posted chat notification (id 11) is cancelled
            // instead.
            if (chatNotifications.size() == 0) {
                sender.cancelNotification(11);
                return;
            }

            final NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext).setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);
            final int type;

            //Notify based on type
            if (chatNotifications.size() == 1) {

                // keyAt(0) is the only key; its first summary supplies the title name and the
                // avatar.
                Long componentIId = chatNotifications.keyAt(0);
                List<ConversationSummary> notifyList = chatNotifications.get(componentIId);

                if (notifyList.size() == 1) {

                    buildSingleMessage(builder, notifyList.get(0).contact.getDisplayName(), notifyList.get(0).getPreviewText(), getChatUnreadText(), loadContactAvatar(notifyList.get(0).contact));

                    type = 1;

                } else {

                    List<String> messages = new ArrayList<>();

                    for (ConversationSummary summary : notifyList) {
                        messages.add(summary.getPreviewText());
                    }

                    buildMultiMessage(builder, notifyList.get(0).contact.getDisplayName(), messages, getChatUnreadText(), loadContactAvatar(notifyList.get(0).contact));

                    type = 2;

                }

            } else {

                List<MessageLine> messageLines = new ArrayList<>();

                // Iterates from the end so that delete() of an empty entry does not shift the keys
                // still to visit.
                for (int i = chatNotifications.size() - 1; i >= 0; i--) {

                    Long componentIId = chatNotifications.keyAt(i);
                    List<ConversationSummary> summaries = chatNotifications.get(componentIId);

                    if (summaries == null || summaries.size() == 0) {

                        chatNotifications.delete(componentIId);
                        continue;

                    }

                    for (ConversationSummary summary : summaries) {
                        ContactEntity contactEntity = summary.contact;
                        messageLines.add(new MessageLine(contactEntity.getDisplayName(), summary.getPreviewText()));
                    }

                }

                String title = "";

                // The empty title and null avatar leave the expanded title blank and the large
                // icon unset; the collapsed title comes from getChatUnreadText.
                buildMultiSenderMessage(builder, title, messageLines, getChatUnreadText(), null);

                type = 3;

            }

            //on click intent
            Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");

            // Checked after the empty-entry cleanup: exactly one chat opens that chat, otherwise
            // the chat list opens.
            if (chatNotifications.size() != 1) {
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CHATS);
            } else {
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CHAT);
                intent.putExtra("componentIId", chatNotifications.keyAt(0));
            }

            intent.setClass(Main.appContext, NotificationReceiver.class);
            // Request code 202 is shared by every chat summary; FLAG_UPDATE_CURRENT swaps in the
            // latest action and componentIId.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 202, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            //On notification sound
            String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";

            Uri alarmSound = Uri.parse(path);

            //if sound enabled and not silent
            if (soundEnabled && !silent) {

                muteSoundTemporarily();
                builder.setSound(alarmSound);

                enableVibration(builder);

            }

            //on delete intent
            Intent intentDelete = new Intent(Main.appContext, NotificationReceiver.class);
            intentDelete.putExtra("deleteMapAction", NotificationReceiver.DeleteMapAction.DISMISS_CHAT);
            // FLAG_CANCEL_CURRENT drops any earlier PendingIntent for request code 212 before a
            // new one is made.
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(Main.appContext, 212, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setDeleteIntent(pendingDeleteIntent);

            // ChatNotificationPost shows the builder on the main thread and logs any failure with
            // the layout type.
            Main.mainHandler.post(new ChatNotificationPost(this, builder, type));

        } finally {
            chatLock.unlock();
        }

    }

    /**
     * Re-renders the group summary (id 12). For one group, a missing board or an empty list logs
     * an error and returns without posting; one message uses the single layout and several use the
     * multi-sender layout titled with the group name. For several groups, empty entries are
     * removed and a single-layout notification shows the formatted total count with no text.
     */
    private void notifyGroupMessages(final boolean silent) {

        groupLock.lock();

        try {

            if (groupNotifications.size() == 0) {
                sender.cancelNotification(12);
                return;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext).setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);

            //Notify based on type
            if (groupNotifications.size() == 1) {

                Long componentIId = groupNotifications.keyAt(0);

                SubscriberInfo boardContact = BoardManager.getInstance().getBoard(componentIId);

                if (boardContact == null) {

                    Main.logger.error("Notification Generator, notifyNewGroupMessages, Notify a message from a group not in group table?!");
                    return;

                }

                List<ConversationSummary> summaries = groupNotifications.get(componentIId);

                if (summaries == null || summaries.size() == 0) {

                    Main.logger.error("Notification Generator, notifyNewGroupMessages, Notify a message from a group not in group table?!");
                    return;

                }

                if (summaries.size() == 1) {

                    String chat = summaries.get(0).getPreviewText();

                    //If someone texted then show his name
                    if (summaries.get(0).message.msgType == MsgType.ACTION || isScreenLocked()) {

                        //Do not show senders name
                    } else {

                        // The sender's name is prefixed only for non-action messages while the
                        // lock is off.
                        chat = summaries.get(0).contact.getName() + ": " + chat;

                    }

                    buildSingleMessage(builder, boardContact.getDisplayName(), chat, getGroupUnreadText(), loadComponentAvatar(Conversation2.ConversationType.GROUP, boardContact.getStatus()));

                } else {

                    List<MessageLine> messageLines = new ArrayList<>();

                    for (ConversationSummary msg : summaries) {

                        String displayName;

                        //If someone texted then show his name
                        if (msg.message.msgType == MsgType.ACTION || isScreenLocked()) {

                            // For action messages or while locked, the sender slot is filled with
                            // the preview text instead of a name.
                            displayName = msg.getPreviewText();

                        } else {

                            displayName = msg.contact.getName();

                        }

                        messageLines.add(new MessageLine(displayName, msg.getPreviewText()));

                    }


                    // The single-message branch takes the avatar key from getStatus(), this branch
                    // from subscriber.topic.
                    buildMultiSenderMessage(builder, boardContact.getDisplayName(), messageLines, getGroupUnreadText(), loadComponentAvatar(Conversation2.ConversationType.GROUP, boardContact.subscriber.topic));

                }

            } else {

                int groupMessageCount = 0;

                for (int i = groupNotifications.size() - 1; i >= 0; i--) {

                    Long componentIId = groupNotifications.keyAt(i);
                    List<ConversationSummary> summaries = groupNotifications.get(componentIId);

                    //If list is empty then remove it and continue
                    if (summaries == null || summaries.size() == 0) {

                        groupNotifications.delete(componentIId);
                        continue;

                    }

                    // Example: groups with 2 and 3 entries give a title formatted with 5.
                    groupMessageCount = groupMessageCount + summaries.size();

                }

                //Notify all Groups
                String title = String.format(Main.appContext.getString(R.string.notification_new_messages_group), groupMessageCount);
                String shortText = "";

                // The empty key yields the default group avatar, or null while locked.
                buildSingleMessage(builder, title, shortText, getGroupUnreadText(), loadComponentAvatar(Conversation2.ConversationType.GROUP, shortText));

            }

            //on click intent
            Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");

            if (groupNotifications.size() == 1) {
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_GROUP_CHAT);
                intent.putExtra("componentIId", groupNotifications.keyAt(0));
            } else {
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_GROUPS);
            }

            intent.setClass(Main.appContext, NotificationReceiver.class);
            // Request code 203 is also used by postGroupInvitation with the same action and
            // receiver, so both share one PendingIntent whose extras are the latest written.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 203, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            //on delete intent
            Intent intentDeleteGroup = new Intent("com.pelratia.bisphoneplus.action.notification");
            intentDeleteGroup.putExtra("action", NotificationReceiver.NotificationAction.CLEAR_GROUP_CHATS);
            intentDeleteGroup.setClass(Main.appContext, NotificationReceiver.class);
            PendingIntent pendingIntentDeleteGroup = PendingIntent.getBroadcast(Main.appContext, 204, intentDeleteGroup, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(pendingIntentDeleteGroup);

            //Sound notification
            if (soundEnabled && !silent) {

                //Enable sound
                String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";

                Uri alarmSound = Uri.parse(path);

                muteSoundTemporarily();
                builder.setSound(alarmSound);

                enableVibration(builder);

            }

            //on delete intent
            Intent intentDelete = new Intent(Main.appContext, NotificationReceiver.class);
            intentDelete.putExtra("deleteMapAction", NotificationReceiver.DeleteMapAction.DISMISS_GROUP);
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(Main.appContext, 0, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
            // This replaces the CLEAR_GROUP_CHATS delete intent set above, so dismissal sends
            // deleteMapAction DISMISS_GROUP.
            builder.setDeleteIntent(pendingDeleteIntent);

            Main.mainHandler.post(new GroupNotificationPost(this, builder));

        } finally {
            groupLock.unlock();
        }


    }

    /**
     * Re-renders the channel summary (id 13) like notifyGroupMessages, except that one channel
     * with several messages uses the multi-message layout without sender names, and a missing
     * board or an empty list logs a warning.
     */
    private void notifyChannelMessages(final boolean silent) {

        channelLock.lock();

        try {

            if (channelNotifications.size() == 0) {
                sender.cancelNotification(13);
                return;
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext).setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);

            //Notify based on type
            if (channelNotifications.size() == 1) {

                Long componentIId = channelNotifications.keyAt(0);

                SubscriberInfo channelContact = BoardManager.getInstance().getBoard(componentIId);
                if (channelContact == null) {

                    Main.logger.warn("Notification Generator, notifyNewChannelMessages, Notify a message from a channel not in channel table?!");
                    return;

                }

                List<ConversationSummary> summaries = channelNotifications.get(componentIId);

                if (summaries == null || summaries.size() == 0) {

                    Main.logger.warn("Notification Generator, notifyNewChannelMessages, Notify a message from a channel not in channel table?!");
                    return;

                }

                if (summaries.size() == 1) {

                    String chat = summaries.get(0).getPreviewText();

                    buildSingleMessage(builder, channelContact.getDisplayName(), chat, getChannelUnreadText(), loadComponentAvatar(Conversation2.ConversationType.CHANNEL, channelContact.getStatus()));

                } else {

                    List<String> messages = new ArrayList<>();

                    for (ConversationSummary summary : summaries) {
                        messages.add(summary.getPreviewText());
                    }

                    buildMultiMessage(builder, channelContact.getDisplayName(), messages, getChannelUnreadText(), loadComponentAvatar(Conversation2.ConversationType.CHANNEL, channelContact.subscriber.topic));

                }

            } else {

                int channelMessageCount = 0;

                for (int i = channelNotifications.size() - 1; i >= 0; i--) {

                    Long componentIId = channelNotifications.keyAt(i);
                    List<ConversationSummary> summaries = channelNotifications.get(componentIId);

                    // If list is empty then remove it and continue
                    if (summaries == null || summaries.size() == 0) {

                        channelNotifications.delete(componentIId);
                        continue;

                    }

                    // The total counts entries across all remaining channels and is used to format
                    // the title.
                    channelMessageCount = channelMessageCount + summaries.size();

                }

                //Notify all channels
                String title = String.format(Main.appContext.getString(R.string.notification_new_messages_channel), channelMessageCount);
                String shortText = "";

                // The empty key yields the default channel avatar, or null while locked.
                buildSingleMessage(builder, title, shortText, getChannelUnreadText(), loadComponentAvatar(Conversation2.ConversationType.CHANNEL, shortText));

            }

            //on click intent
            Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");

            if (channelNotifications.size() == 1) {
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CHANNEL);
                intent.putExtra("componentIId", channelNotifications.keyAt(0));
            } else {
                intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_CHANNELS);
            }

            intent.setClass(Main.appContext, NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 205, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            //on delete intent
            Intent intentDeleteChannel = new Intent("com.pelratia.bisphoneplus.action.notification");
            intentDeleteChannel.putExtra("action", NotificationReceiver.NotificationAction.CLEAR_CHANNEL_CHATS);
            intentDeleteChannel.setClass(Main.appContext, NotificationReceiver.class);
            PendingIntent pendingIntentDeleteChannel = PendingIntent.getBroadcast(Main.appContext, 206, intentDeleteChannel, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDeleteIntent(pendingIntentDeleteChannel);

            //Sound notification
            if (soundEnabled && !silent) {

                //Enable sound
                String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";

                Uri alarmSound = Uri.parse(path);

                muteSoundTemporarily();

                builder.setSound(alarmSound);
                enableVibration(builder);

            }

            //on delete intent
            Intent intentDelete = new Intent(Main.appContext, NotificationReceiver.class);
            intentDelete.putExtra("deleteMapAction", NotificationReceiver.DeleteMapAction.DISMISS_CHANNEL);
            PendingIntent pendingDeleteIntent = PendingIntent.getBroadcast(Main.appContext, 214, intentDelete, PendingIntent.FLAG_CANCEL_CURRENT);
            // This replaces the CLEAR_CHANNEL_CHATS delete intent, so dismissal sends
            // DISMISS_CHANNEL.
            builder.setDeleteIntent(pendingDeleteIntent);

            Main.mainHandler.post(new ChannelNotificationPost(this, builder));

        } finally {
            channelLock.unlock();
        }


    }

    /**
     * Builds one group-invitation notification under groupLock and shows it with the group's BID
     * as id. A null admin cancels id 12, the group summary, and returns; an unknown board returns
     * silently. Sound and vibration are set regardless of soundEnabled, though the three-second
     * mute still starts.
     */
    private void postGroupInvitation(Invited invited, ContactEntity admin) {

        groupLock.lock();

        try {

            if (admin == null) {

                sender.cancelNotification(12);
                return;

            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext).setSmallIcon(R.drawable.ic_app_notification).setAutoCancel(true);

            //Enable vibration
            enableVibration(builder);

            //Get group info
            SubscriberInfo boardContact = BoardManager.getInstance().getBoard(invited.BID);

            if (boardContact == null) {
                // Vibration is already set on the builder, but returning here posts nothing.
                return;
            }

            if (isScreenLocked()) {

                builder.setContentTitle(Main.appContext.getString(R.string.app_name)).setTicker(Main.appContext.getString(R.string.conversation_lock_screen_new_message));

            } else {

                //Set text
                builder.setContentTitle(String.format(Main.appContext.getString(R.string.notification_group_invitation), boardContact.getDisplayName())).setContentText(String.format(Main.appContext.getString(R.string.notification_group_invitation_description), admin.getName(), boardContact.getDisplayName())).setTicker(String.format(Main.appContext.getString(R.string.notification_group_invitation), boardContact.getDisplayName()));

            }

            //on click intent
            Intent intent = new Intent("com.pelratia.bisphoneplus.action.notification");
            intent.putExtra("action", NotificationReceiver.NotificationAction.OPEN_GROUPS);
            intent.putExtra("componentIId", invited.BID);
            intent.setClass(Main.appContext, NotificationReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(Main.appContext, 203, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            //Set led color
            builder.setLights(ledColor, 1000, 1000);

            //Enable sound
            String path = "android.resource://" + Main.appContext.getPackageName() + "/raw/notification";
            Uri alarmSound = Uri.parse(path);

            //Generate sound
            muteSoundTemporarily();

            builder.setSound(alarmSound);
            enableVibration(builder);

            //Notify list
            Main.mainHandler.post(new GroupInvitationPost(this, invited, builder));

        } finally {
            groupLock.unlock();
        }


    }

    /**
     * Empties one kind's map under its lock without cancelling the posted notification or changing
     * the badge; the next render of that kind starts from an empty map.
     */
    public final void clearComponentNotifications(Conversation2.ConversationType type) {

        switch (type) {
            case CHAT:

                chatLock.lock();

                try {
                    chatNotifications.clear();
                } finally {
                    chatLock.unlock();
                }
                break;
            case GROUP:

                groupLock.lock();
                try {
                    groupNotifications.clear();
                } finally {
                    groupLock.unlock();
                }
                break;
            case CHANNEL:

                channelLock.lock();
                try {
                    channelNotifications.clear();
                } finally {
                    channelLock.unlock();
                }
                break;

        }

    }

    /**
     * Tells that a contact joined. The notification is built on the executor.
     */
    public final void showNewContactNotification(ContactPhonePair pair) {

        // UserJoinedNotification reads this generator's soundEnabled and calls its
        // muteSoundTemporarily, so it shares the three-second sound window.
        executor.submit(new UserJoinedNotification(this, pair));

    }

    /**
     * Only invitations whose objectIID equals our own user id go on. A GROUP type builds the
     * notification on the executor; CHANNEL and other types do nothing.
     */
    public final void notifyGroupInvitation(final Invited invited, final ContactEntity contact, final Conversation2.ConversationType type) {

        if (invited == null) {
            return;
        }

        if (invited.objectIID.longValue() != UserAccount.getInstance().myContact.userId.longValue()) {
            return;
        }

        executor.submit(new Runnable() {

            @Override
            public final void run() {

                switch (type) {
                    case GROUP:
                        postGroupInvitation(invited, contact);
                        break;
                    case CHANNEL:
                        break;

                }

            }

        });

    }

    /**
     * Same as dismissNotification: cancels by the low 32 bits of messageId.
     */
    public final void cancelNotification(Long messageId) {

        sender.cancelNotification(messageId.intValue());

    }

    /**
     * Drops one conversation's pending entries on the executor: lowers the badge by the entry
     * count, deletes the key and re-renders silently, which cancels the summary when no
     * conversation is left. Example: removing the only chat, with 3 entries, lowers the badge by
     * 3, and notifyChatMessages then finds the map empty and cancels id 11. Unknown keys change
     * nothing.
     */
    public final void clearByComponent(long componentIId, final Conversation2.ConversationType type) {

        executor.submit(new Runnable() {

            @Override
            public final void run() {

                switch (type) {
                    case CHAT:

                        chatLock.lock();

                        try {
                            if (chatNotifications.get(componentIId) != null) {

                                BadgeManager.getInstance().decreaseBadge(chatNotifications.get(componentIId).size());

                                chatNotifications.delete(componentIId);

                                // true: the refreshed summary is posted without sound or
                                // vibration.
                                notifyChatMessages(true);

                            }
                        } finally {
                            chatLock.unlock();
                        }

                        break;
                    case GROUP:
                        groupLock.lock();
                        try {

                            if (groupNotifications.get(componentIId) != null) {

                                BadgeManager.getInstance().decreaseBadge(groupNotifications.get(componentIId).size());

                                groupNotifications.delete(componentIId);

                                notifyGroupMessages(true);

                            }
                        } finally {
                            groupLock.unlock();
                        }
                        break;
                    case CHANNEL:
                        channelLock.lock();
                        try {

                            if (channelNotifications.get(componentIId) != null) {

                                BadgeManager.getInstance().decreaseBadge(channelNotifications.get(componentIId).size());

                                channelNotifications.delete(componentIId);

                                notifyChannelMessages(true);

                            }
                        } finally {
                            channelLock.unlock();
                        }
                        break;

                }

            }

        });

    }

    /**
     * One line of a multi-sender layout, rendered as "sender: text".
     */
    private final class MessageLine {

        String sender;
        String text;

        public MessageLine(String senderName, String text) {

            this.sender = senderName;
            this.text = text;

        }

    }

}
