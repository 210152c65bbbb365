/*
 * Static helpers that interpret conversation and board messages relative to the signed-in account.
 * The peer, IID and direction methods compare against UserAccount.getInstance().myContact.userId,
 * so that contact must be set before they run. The peer and IID methods pick the side of a
 * conversation or message that is or is not the user, and getDirection labels messages SENT or
 * RECEIVED. The getPreviewText overloads decode the MsgBody bytes through its ADAPTER to pull out
 * a short display string, and getDescription turns reply metadata into a label.
 */
package com.pelratia.bisphoneplus.core;

import okio.ByteString;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.contact.entity.ChatMessage;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.func.PublishMsg;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;
import core.conv.func.SendMsg;
import core.conv.type.Conv;
import core.conv.type.Msg;
import core.conv.type.Peer;
import core.conv.type.Seen;

import java.io.IOException;

public final class ConvUtils {
    /**
     * Returns the follower when its IID equals the current user id and otherwise the starter,
     * without checking that the starter matches. For example, with follower 7, starter 9 and user
     * 9, the starter is returned. Throws when either peer or its IID is missing.
     */
    public static Peer getSelfPeer(Conv conv) {
        if (conv.follower == null || conv.starter == null || conv.follower.IID == null || conv.starter.IID == null)
            throw new RuntimeException("myPeerProblem");
        if (conv.follower.IID.longValue()
                == UserAccount.getInstance().myContact.userId.longValue()) {
            return conv.follower;
        } else {
            return conv.starter;
        }
    }

    /**
     * Uses the same follower test as getSelfPeer but returns the opposite side, so the two methods
     * never pick the same field for one conversation.
     */
    public static Peer getOtherPeer(Conv conv) {
        if (conv.follower == null || conv.starter == null || conv.follower.IID == null || conv.starter.IID == null)
            throw new RuntimeException("userPeerProblem");
        if (conv.follower.IID.longValue()
                == UserAccount.getInstance().myContact.userId.longValue()) {
            return conv.starter;
        } else {
            return conv.follower;
        }
    }

    /**
     * Returns whichever of sender and recipient is not the current user; if the user sent the seen
     * receipt, the recipient comes back. A null senderIID throws on unboxing.
     */
    public static Long getOtherIID(Seen msg) {
        if (UserAccount.getInstance().myContact.userId.longValue() == msg.senderIID.longValue()) {
            return msg.recipientIID;
        } else {
            return msg.senderIID;
        }
    }

    /**
     * Applies the same rule to a conversation message's msgInfo: user 5 sending to 8 yields 8, and
     * 8 sending to 5 also yields 8.
     */
    public static Long getOtherIID(Msg msg) {
        if (msg.msgInfo.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            return msg.msgInfo.recipientIID;
        } else {
            return msg.msgInfo.senderIID;
        }
    }

    /**
     * Only TEXT messages yield a preview, decoded from msgBody. Every other type, and a body that
     * fails to decode (which is logged), gives null.
     */
    public static String getPreviewText(Msg msg) {
        switch (msg.msgInfo.type) {
            case TEXT:
                try {
                    MsgBody body = MsgBody.ADAPTER.decode(msg.msgBody);
                    return body.txtMsg.body;
                } catch (IOException e) {
                    Main.logger.error(e);
                    return null;
                }
            case PHOTO:
                return null;
            case VIDEO:
                return null;
            case AUDIO:
                return null;
            case FILE:
                return null;
            case STICKER:
                return null;
            case MAP:
                return null;
            case ACTION:
                return null;
            case GROUPTALKING:
                return null;
            default:
                return null;
        }
    }

    /**
     * The board variant catches any Exception, so a decoded body without a text part also ends in
     * a logged null instead of propagating.
     */
    public static String getPreviewText(core.bord.type.Msg msg) {
        switch (msg.msgInfo.type) {
            case TEXT:
                try {
                    MsgBody body = MsgBody.ADAPTER.decode(msg.msgBody);
                    return body.txtMsg.body;
                } catch (Exception e) {
                    Main.logger.error(e);
                    return null;
                }
            case PHOTO:
                return null;
            case VIDEO:
                return null;
            case AUDIO:
                return null;
            case FILE:
                return null;
            case STICKER:
                return null;
            case MAP:
                return null;
            case ACTION:
                return null;
            case GROUPTALKING:
                return null;
            default:
                return null;
        }
    }

    /**
     * Board messages are judged by publisherIID rather than by sender: a message published by the
     * current user is SENT, and anything else is RECEIVED.
     */
    public static ChatMessage.Status getDirection(core.bord.type.Msg msg) {
        if (msg.msgInfo.publisherIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            return ChatMessage.Status.SENT;
        } else {
            return ChatMessage.Status.RECEIVED;
        }
    }

    /**
     * Conversation messages use senderIID for the same split.
     */
    public static ChatMessage.Status getDirection(Msg msg) {
        if (msg.msgInfo.senderIID.longValue() == UserAccount.getInstance().myContact.userId.longValue()) {
            return ChatMessage.Status.SENT;
        } else {
            return ChatMessage.Status.RECEIVED;
        }
    }

    public static String getPreviewText(SendMsg msg) {
        // Missing metadata or a missing body returns null before any decoding.
        if (msg.msgInfo == null || msg.msgBody == null) return null;
        try {
            // The body is decoded before the type is checked, so a malformed body is logged and
            // yields null even for types that have no preview.
            MsgBody body = MsgBody.ADAPTER.decode(msg.msgBody);
            switch (msg.msgInfo.type) {
                case TEXT:
                    return body.txtMsg.body;
                case PHOTO:
                    return body.photoMsg.caption;
                case VIDEO:
                    return body.videoMsg.caption;
                case MAP:
                    return body.mapMsg.address;
                default:
                    return null;
            }
        } catch (IOException e) {
            Main.logger.error(e);
        }
        return null;
    }

    // extract preview text from an encoded message body
    public static String getPreviewText(ByteString msgBody, MsgType msgType) {
        // The type comes from the caller instead of from msgInfo, with the same mapping as the
        // SendMsg overload. A null body returns null without decoding.
        if (msgBody == null) return null;
        try {
            MsgBody body = MsgBody.ADAPTER.decode(msgBody);
            switch (msgType) {
                case TEXT:
                    return body.txtMsg.body;
                case PHOTO:
                    return body.photoMsg.caption;
                case VIDEO:
                    return body.videoMsg.caption;
                case MAP:
                    return body.mapMsg.address;
                default:
                    return null;
            }
        } catch (IOException e) {
            Main.logger.error(e);
        }
        return null;
    }

    // get preview text from a pub message (BORD)
    public static String getPreviewText(PublishMsg msg) {
        // msg.msg must be present, because only its info and body are null-checked.
        core.bord.type.Msg boardMsg = msg.msg;
        if (boardMsg.msgInfo == null || boardMsg.msgBody == null) return null;
        try {
            MsgBody body = MsgBody.ADAPTER.decode(boardMsg.msgBody);
            switch (boardMsg.msgInfo.type) {
                case TEXT:
                    return body.txtMsg.body;
                case PHOTO:
                    return body.photoMsg.caption;
                case VIDEO:
                    return body.videoMsg.caption;
                case MAP:
                    return body.mapMsg.address;
                default:
                    return null;
            }
        } catch (IOException e) {
            Main.logger.error(e);
        }
        return null;
    } // getPreviewText

    public static String getDescription(ReplyInfo replyInfo) {
        // Any type not listed below keeps this fallback label.
        String msg = "Unsupported Message";
        switch (replyInfo.type) {
            case PHOTO:
                msg = "Photo Message";
                break;
            case TEXT:
                // A text reply shows its bodyValue when present, so bodyValue "hi" gives "hi"; a
                // null bodyValue falls back to the generic label.
                msg = replyInfo.bodyValue == null ? "Text Message" : replyInfo.bodyValue;
                break;
            case VIDEO:
                msg = "Video Message";
                break;
            case ACTION:
                msg = "Group Status Message";
                break;
            case AUDIO:
                msg = "Audio Message";
                break;
            case MAP:
                msg = "Map Message";
                break;
            case FILE:
                msg = "File Message";
                break;
            case STICKER:
                msg = "Sticker Message";
                break;
            case GROUPTALKING:
                msg = "Group Talking Message";
                break;
        }
        return msg;
    }
}
