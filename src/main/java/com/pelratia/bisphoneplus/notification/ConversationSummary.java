/*
 * Pairs a chat message with its contact so notifications can sort conversations and show a short
 * preview of each. Sorting uses the message sequence with the newest first, and the preview text
 * depends on the lock-screen state and the message type.
 */
package com.pelratia.bisphoneplus.notification;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;

import core.comn.type.MsgBody;

import java.io.IOException;

public final class ConversationSummary
        implements
        Comparable {
    /**
     * -------------------------------------------------------------------------
     * Variables
     * -------------------------------------------------------------------------
     */
    public ChatMessage message;

    public ContactEntity contact;

    /**
     * Compares the other summary's sequence against this one, which reverses the natural order.
     * With this at 5 and the other at 9 the result is positive, so sorting puts the higher
     * sequence first. The argument must be a ConversationSummary with a non-null message.
     */
    @Override
    public final int compareTo(
            Object comparedSummary) {
        return Long.valueOf(((ConversationSummary) comparedSummary).message.sequence).compareTo(Long.valueOf(this.message.sequence));
    }

    public final String getPreviewText() {

        // A missing message is logged and yields an empty preview rather than throwing.
        if (this.message == null) {
            Main.logger.error("message entity is null??!!!");
            return "";
        } else if (NotificationGenerator.isScreenLocked())
            return Main.appContext.getString(R.string.conversation_lock_screen_new_message);

        // Reached only when the screen is unlocked. Text messages show their own text, and each
        // media type shows a fixed label.
        switch (this.message.msgType)
        {
            case AUDIO:
                return Main.appContext.getString(R.string.conversation_audio_message);
            case VIDEO:
                return Main.appContext.getString(R.string.conversation_video_message);
            case PHOTO:
                return Main.appContext.getString(R.string.conversation_photo_message);
            case TEXT:
                return this.message.text;
            case MAP:
                return Main.appContext.getString(R.string.conversation_map_message);
            case STICKER:
                return Main.appContext.getString(R.string.conversation_sticker_message);
            case FILE:
                return Main.appContext.getString(R.string.conversation_file_message);
            case GROUPTALKING:
                return Main.appContext.getString(R.string.conversation_group_talking_message);
            case ACTION:
                try {
                    // Action messages keep their details in the encoded body bytes, so the body is
                    // decoded to read the action type.
                    MsgBody body = MsgBody.ADAPTER.decode(this.message.bodyBytes);
                    if (body.actionMsg == null)
                        return "";
                    switch (body.actionMsg.type)
                    {
                        case GENERAL_CHANGE:
                        case INFO_CHANGE:
                            return Main.appContext.getString(R.string.group_info_has_been_changed);
                        case JOIN:
                        case KICK:
                        case LEAVE:
                            return Main.appContext.getString(R.string.group_member_changed);
                        case CLOSE:
                            return Main.appContext.getString(R.string.group_has_been_closed);
                        case REOPEN:
                            return Main.appContext.getString(R.string.group_has_been_reopened);
                        // Unlisted action types and a failed decode leave the inner switch without
                        // returning. They fall through to the outer default and give an empty
                        // preview.
                        default:
                            break;
                    }
                } catch (IOException e) {
                    Main.logger.error(e);
                }
            default:
                return "";
        }
    }
}
