package com.pelratia.bisphoneplus.model;

import android.content.Context;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.SubscriberInfo;
import com.pelratia.bisphoneplus.concurrent.ModelHolder;
import com.pelratia.bisphoneplus.messaging.BoardManager;

import org.greenrobot.eventbus.EventBus;

/**
 * A message for the user, shown by MainActivity as a snackbar (or a toast when no view is up).
 * title is the first line and text the second; a footer makes the snackbar stay with the footer
 * as its action. The static helpers build one and post it on the event bus.
 */
public final class AlertMessage {
    public String title;
    public String text;
    public String footer;

    public String getDisplayText() {
        if (title == null) {
            return text == null ? "" : text;
        }
        return text == null ? title : title + "\n" + text;
    }

    public static void post(AlertMessage message) {
        EventBus.getDefault().post(new ModelHolder(message));
    }

    private static void post(String title, String text) {
        AlertMessage message = new AlertMessage();
        message.title = title;
        message.text = text;
        post(message);
    }

    public static void postCall(String text) {
        post(text, null);
    }

    public static void postCallFailure(String text) {
        post(Main.appContext.getString(R.string.ConnectionFailed), text);
    }

    /**
     * Titled with the board's name when the board is known.
     */
    public static void showError(long boardId, int textId) {
        SubscriberInfo board = BoardManager.getInstance().getBoard(boardId);
        String title = board != null && board.subscriber != null ? board.subscriber.title : null;
        post(title != null ? title : Main.appContext.getString(R.string.error), Main.appContext.getString(textId));
    }

    public static void postGroupFailureMessage(long boardId, int textId) {
        showError(boardId, textId);
    }

    public static void postGroupFailure(long boardId) {
        showError(boardId, R.string.registration_error);
    }

    public static void postGroupSettingFailure(long boardId) {
        showError(boardId, R.string.registration_error);
    }

    public static void showInfoUpdateFailed(long boardId) {
        showError(boardId, R.string.registration_error);
    }

    public static void showSettingsUpdateFailed(long boardId) {
        showError(boardId, R.string.registration_error);
    }

    public static void postConversationSettingFailure(long userId) {
        post(Main.appContext.getString(R.string.error), Main.appContext.getString(R.string.registration_error));
    }

    public static void postCategoryFailure() {
        post(Main.appContext.getString(R.string.error), Main.appContext.getString(R.string.registration_error));
    }

    public static void postGroupLinkFailure(Context context) {
        post(context.getString(R.string.error), context.getString(R.string.registration_error));
    }
}
