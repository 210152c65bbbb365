/*
 * Static helpers for sharing the app's invite message. Each invite method builds an intent for one
 * channel with the same text and passes it to start with a channel label. start launches the
 * intent only if some installed app can handle it, and then logs an Answers invite event for that
 * label. launch instead opens the in-app invite dialog and logs nothing.
 */
package com.pelratia.bisphoneplus.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.InviteEvent;
import com.pelratia.bisphoneplus.R;

/**
 * Invites people to the app: opens the invite-friends screen, or hands the invite text to the
 * mail, SMS or Twitter app, or to any app that shares text. A started invite is reported as an
 * Answers invite event with its channel, as the Facebook invite is.
 */
public final class ChatLauncher {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ChatLauncher() {
    }

    public static void launch(FragmentActivity activity) {
        new InviteFriendsFragment().show(activity.getSupportFragmentManager(), "");
    }

    public static void sendInvite(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, inviteText(context));
        // Wrapping the intent in a chooser makes the user pick the app each time, under the invite
        // title.
        start(context, Intent.createChooser(intent, context.getString(R.string.profile_invite_to_Bisphone)), "Share");
    }

    public static void inviteByEmail(Context context) {
        // A "mailto:" with no address makes only mail apps match, and the user fills in the
        // recipient.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, inviteText(context));
        start(context, intent, "Email");
    }

    public static void inviteBySms(Context context) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        // The text goes in the "sms_body" extra, which SMS apps read for the draft message.
        intent.putExtra("sms_body", inviteText(context));
        start(context, intent, "SMS");
    }

    public static void inviteByTwitter(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(inviteText(context))));
        start(context, intent, "Twitter");
    }

    private static String inviteText(Context context) {
        return context.getString(R.string.setting_profile_message_facebook);
    }

    private static void start(Context context, Intent intent, String method) {
        // With no app to handle the intent, the method returns without starting anything or
        // logging an event, which also avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return;
        }
        if (!(context instanceof android.app.Activity)) {
            // A context that is not an Activity can start an activity only in a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        // Logged after startActivity returns, so it counts invites that were opened, not ones that
        // were sent.
        Answers.getInstance().logInvite(new InviteEvent().putMethod(method));
    }
}
