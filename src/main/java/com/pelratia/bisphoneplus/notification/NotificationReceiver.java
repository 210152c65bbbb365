/*
 * Handles broadcasts from notification taps and dismissals. A dismissal extra clears the
 * notifications for one conversation type. An action extra then decides whether to open the main
 * screen on a given tab, passing along the component id and, for web campaigns, the url, campaign
 * id and title. Both extras are read from the same intent, so one broadcast can both dismiss and
 * open.
 */
package com.pelratia.bisphoneplus.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.model.Conversation2;
import com.pelratia.bisphoneplus.ui.MainActivity;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * Values sent under the deleteMapAction extra, one for each conversation type whose
     * notifications get cleared.
     */
    enum DeleteMapAction {
        DISMISS_CHAT,
        DISMISS_GROUP,
        DISMISS_CHANNEL
    }

    /**
     * Values sent under the action extra. Only the open actions start an activity; the rest reach
     * the default branch.
     */
    enum NotificationAction {
        OPEN_CHAT,
        OPEN_GROUP_CHAT,
        OPEN_CHATS,
        OPEN_GROUPS,
        OPEN_CONTACTS,
        OPEN_CALL_LOG,
        OPEN_CHANNEL,
        OPEN_CHANNELS,
        OPEN_WEB_VIEW,
        CLEAR_CHATS,
        CLEAR_GROUP_CHATS,
        CLEAR_CHANNEL_CHATS,
        CLEAR_CONTACTS,
        CLEAR_MISSED_CAL,
        CLEAR_GROUP_INVITATIONS,
        CLEAR_SECRET_CHAT_INVITATION,
        DELETE_CHAT_MAP,
        DELETE_GROUP_MAP,
        DELETE_CHANNEL_MAP
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without extras there is nothing to read, and the calls below would fail on a null
        // bundle.
        if (intent.getExtras() == null)
            return;

        // The dismissal is handled first and does not return, so the same intent may still carry
        // an open action below.
        if (intent.getExtras().get("deleteMapAction") != null) {
            DeleteMapAction action = (DeleteMapAction) intent.getExtras().get("deleteMapAction");
            switch (action) {
                case DISMISS_CHAT:
                    NotificationGenerator.getInstance().clearComponentNotifications(Conversation2.ConversationType.CHAT);
                    break;
                case DISMISS_GROUP:
                    NotificationGenerator.getInstance().clearComponentNotifications(Conversation2.ConversationType.GROUP);
                    break;
                case DISMISS_CHANNEL:
                    NotificationGenerator.getInstance().clearComponentNotifications(Conversation2.ConversationType.CHANNEL);
                    break;
                default:

            }
        }

        NotificationAction action = (NotificationAction) intent.getExtras().get("action");
        if (intent.getExtras().containsKey("call")) {
            intent.getBooleanExtra("call", false);
        }

        // An intent that carries only a dismissal ends here.
        if (action == null)
            return;

        // A missing component id becomes -1 and is still forwarded to the activity.
        long componentIID = intent.getLongExtra("componentIId", -1);
        String url = intent.getStringExtra("url");
        String campainId = intent.getStringExtra("campainId");
        String campainTitle = intent.getStringExtra("campainTitle");

        Intent openBisPhone = new Intent(context, MainActivity.class);

        switch (action) {
            case OPEN_WEB_VIEW:
                openBisPhone.putExtra("NotificationUrl", url);
                openBisPhone.putExtra("NotificationCampainId", campainId);
                openBisPhone.putExtra("NotificationCampainTitle", campainTitle);
                break;
            case OPEN_CALL_LOG:
                // tabPosition is the PageType ordinal.
                openBisPhone.putExtra("tabPosition",
                        MainActivity.PageType.CALL.ordinal());
                openBisPhone.putExtra("componentIID", componentIID);
                break;
            // Chats, contacts and a single chat all open the chat tab.
            case OPEN_CHATS:
            case OPEN_CONTACTS:
            case OPEN_CHAT:
                openBisPhone.putExtra("tabPosition",
                        MainActivity.PageType.CHAT.ordinal());
                openBisPhone.putExtra("componentIID", componentIID);
                break;
            case OPEN_GROUPS:
            case OPEN_GROUP_CHAT:
                openBisPhone.putExtra("tabPosition", MainActivity.PageType.GROUP.ordinal());
                openBisPhone.putExtra("componentIID", componentIID);
                break;
            case OPEN_CHANNEL:
                openBisPhone.putExtra("tabPosition", MainActivity.PageType.CHANNEL.ordinal());
                openBisPhone.putExtra("componentIID", componentIID);
                break;
            case OPEN_CHANNELS:
                openBisPhone.putExtra("tabPosition", MainActivity.PageType.CHANNEL.ordinal());
                openBisPhone.putExtra("componentIID", componentIID);
                break;
            // Clear and delete actions land here and return without opening anything.
            default:
                Main.logger.warn("NotificationReceiver: default action?");
                return;
        }
        try {
            // The receiver's context is not an activity, so startActivity needs the new-task flag
            // to succeed.
            openBisPhone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(openBisPhone);
        } catch (Exception e) {
            Main.logger.error(e);
        }

    }

}
