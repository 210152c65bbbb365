/*
 * Handles Firebase push messages in one of two ways. Data with a title becomes a display
 * notification, built as a NotificationTask on the NotificationGenerator's executor. Other data
 * carries a Base64 body and a numeric type; when the connection is neither SYNCED nor UPDATING,
 * the body is decoded with the ADAPTER of the class matching that type and handed to the chat,
 * board, inbox, call or key-exchange manager for it. Errors during type parsing, decoding or
 * dispatch are logged and the push is dropped.
 */
package com.pelratia.bisphoneplus.services;

import android.support.v4.app.NotificationCompat;
import android.util.Base64;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.MessageTypeRegistry;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.core.networkManager.state.NetworkStateListener;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.messaging.ChatManager;
import com.pelratia.bisphoneplus.messaging.InboxSync;
import com.pelratia.bisphoneplus.messaging.KeyExchangeManager;
import com.pelratia.bisphoneplus.messaging.MessageSender;
import com.pelratia.bisphoneplus.notification.NotificationBuilderCallback;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;
import com.pelratia.bisphoneplus.notification.NotificationTask;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import core.bord.type.Invited;
import core.conv.type.DFDestroyed;
import core.conv.type.DFDoKeyPart;
import core.conv.type.Msg;
import core.mems.type.InboxMsg;
import core.voip.cals.type.CallConfiguration;

public class FirebaseReceiveMessageService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Firebase message structure:
     * title, type, body.
     */


    //display message -> if data has title field.
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Main.logger.info("FCM Firebase Push Message Received.");

        int msgCode;

        if (remoteMessage != null && remoteMessage.getData() != null) {

            // A title key takes priority: such a message is only shown as a notification and its
            // body is never dispatched. Without a title, a missing body ends handling.
            if (remoteMessage.getData().containsKey("title")) {

                String title = remoteMessage.getData().get("title");
                // Each optional field stays null when its key is absent from the data map.
                String viewTitle = remoteMessage.getData().containsKey("viewTitle") ? remoteMessage.getData().get("viewTitle") : null;
                String url = remoteMessage.getData().containsKey("url") ? remoteMessage.getData().get("url") : null;
                String description = remoteMessage.getData().containsKey("description") ? remoteMessage.getData().get("description") : null;
                String largeIcon = remoteMessage.getData().containsKey("image") ? remoteMessage.getData().get("image") : null;
                String campaignId = remoteMessage.getData().containsKey("campaignId") ? remoteMessage.getData().get("campaignId") : null;

                NotificationGenerator generator = NotificationGenerator.getInstance();
                // The builder uses an empty channel ID and is shared by the task and its callback.
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(Main.appContext, "");
                NotificationBuilderCallback callback = new NotificationBuilderCallback(generator, builder);

                generator.executor.submit(new NotificationTask(generator, builder, title, description, url, campaignId, viewTitle, callback, largeIcon));
                return;

            } else if (remoteMessage.getData().get("body") == null)
                return;


            // While the connection is SYNCED or UPDATING, the push is dropped here without any
            // logging; only other states decode and dispatch the body.
            if (NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.SYNCED && NetworkManager.getInstance().connState != NetworkStateListener.NetworkState.UPDATING) {

                // The Base64 decode runs before the try block, so an IllegalArgumentException from
                // a malformed body leaves onMessageReceived rather than being logged below.
                byte[] data = Base64.decode(remoteMessage.getData().get("body"), Base64.DEFAULT);

                try {
                    // The type is parsed as a short and widened to int; a missing or non-numeric
                    // type throws NumberFormatException, which the catch logs. For example, "12"
                    // gives msgCode 12, which is then compared with each registered class code in
                    // turn.
                    msgCode = Short.parseShort(remoteMessage.getData().get("type"));
                    Main.logger.info("FCM Firebase Push Message Received. MessageCode is " + msgCode);

                    // Each branch compares against the code MessageTypeRegistry gives for one
                    // class, so two classes both named Msg, the core.conv one here and the
                    // core.bord one next, are told apart only by their codes.
                    if (msgCode == MessageTypeRegistry.getTypeCode(Msg.class)) {
                        Msg msg = Msg.ADAPTER.decode(data);
                        ChatManager.getInstance().receiveMsg(msg, true);

                    } else if (msgCode == MessageTypeRegistry.getTypeCode(core.bord.type.Msg.class)) {
                        core.bord.type.Msg msg = core.bord.type.Msg.ADAPTER.decode(data);
                        MessageSender.getInstance().onMessageReceived(msg, true);

                    } else if (msgCode == MessageTypeRegistry.getTypeCode(Invited.class)) {
                        Invited invite = Invited.ADAPTER.decode(data);
                        BoardManager.getInstance().onInvited(invite);

                    } else if (msgCode == MessageTypeRegistry.getTypeCode(InboxMsg.class)) {
                        InboxMsg inbox = InboxMsg.ADAPTER.decode(data);
                        InboxSync.getInstance().onInboxMessage(inbox);
                    } else if (msgCode == MessageTypeRegistry.getTypeCode(CallConfiguration.class)) {
                        CallConfiguration callConfig = CallConfiguration.ADAPTER.decode(data);
                        CallManager2.getInstance().handleCallConfiguration(callConfig);
                    } else if (msgCode == MessageTypeRegistry.getTypeCode(DFDoKeyPart.class)) {
                        DFDoKeyPart keyPart = DFDoKeyPart.ADAPTER.decode(data);
                        KeyExchangeManager.getInstance().handleKeyPart(keyPart, true);
                    } else if (msgCode == MessageTypeRegistry.getTypeCode(DFDestroyed.class)) {
                        DFDestroyed destroyed = DFDestroyed.ADAPTER.decode(data);
                        // A destroyed notice resets key-exchange state for the CID it carries.
                        KeyExchangeManager.getInstance().reset(destroyed.CID);
                    } else
                        Crashlytics.logException(new NonFatal("Unknown Message Code Received in FCM Firebase" + msgCode));

                } catch (Exception e) {
                    Main.logger.error(e);
                }
            }

        }
    }
}
