/*
 * Holds one chat message as public fields, with the encoded protocol parts (body, forward, change
 * and security info) kept as byte arrays that the getters decode on demand, and the reply kept as
 * a small JSON object. Instances come from MessageBuilder, which fills the same fields and
 * defaults a missing type, or from a Parcel, whose read order mirrors writeToParcel field for
 * field. compareMessages supplies the one ordering behind both compare and compareTo, so sorted
 * lists and sorted collections agree.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.core.ConvUtils;
import com.pelratia.bisphoneplus.model.UserAccount;

import core.bord.type.ChangeInfo;
import core.comn.type.ForwardInfo;
import core.comn.type.MsgBody;
import core.comn.type.MsgType;
import core.comn.type.ReplyInfo;
import core.conv.type.SecurityInfo;

import java.io.IOException;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Comparable and Comparator are raw here, so compare and compareTo cast their arguments, and
 * passing anything but a ChatMessage throws ClassCastException.
 */
public class ChatMessage implements Parcelable, Comparable, Comparator {
    /**
     * Parcelable requires this static creator; it rebuilds instances through the protected Parcel
     * constructor.
     */
    public static final Creator<ChatMessage> CREATOR = new Creator<ChatMessage>() {
        @Override
        public ChatMessage createFromParcel(Parcel in) {
            return new ChatMessage(in);
        }

        @Override
        public ChatMessage[] newArray(int size) {
            return new ChatMessage[size];
        }
    };
    public MsgType msgType;
    public long messageId;
    public long timestamp;
    public long modifiedTime;
    public String text;
    public int flags;
    /**
     * Encoded MsgBody; may be null, but after a parcel round trip a null array comes back as an
     * empty one.
     */
    public byte[] bodyBytes;
    /**
     * Boxed so it can be null; getDirection treats a null sender as received.
     */
    public Long senderId;
    /**
     * The sign matters for ordering: compareMessages puts every non-negative sequence before every
     * negative one.
     */
    public long sequence;
    public Status status;
    public byte[] forwardBytes;
    public int attachCount;
    public int forwardCount;
    public byte[] changeBytes;
    public byte[] securityBytes;
    public long readTime;
    public boolean deleted;
    /**
     * Holds the keys replySeq, replyUserId, replyMsgType and replyText, as written by
     * MessageBuilder.setReplyInfo and read by parseReplyInfo.
     */
    public JSONObject replyJson;
    public boolean statsLoaded;

    /**
     * Copies references, so the byte arrays and the JSON object are shared with the builder rather
     * than copied.
     */
    public ChatMessage(MessageBuilder messageBuilder) {
        messageId = messageBuilder.messageId;
        sequence = messageBuilder.sequence;
        status = messageBuilder.status;
        msgType = messageBuilder.msgType;
        timestamp = messageBuilder.timestamp;
        modifiedTime = messageBuilder.modifiedTime;

        text = messageBuilder.text;

        flags = messageBuilder.flags;
        bodyBytes = messageBuilder.bodyBytes;

        replyJson = messageBuilder.replyJson;
        senderId = messageBuilder.senderId;
        forwardBytes = messageBuilder.forwardBytes;
        attachCount = messageBuilder.attachCount;
        forwardCount = messageBuilder.forwardCount;
        changeBytes = messageBuilder.changeBytes;
        securityBytes = messageBuilder.securityBytes;
        readTime = messageBuilder.readTime;
        deleted = messageBuilder.deleted;
    }

    /**
     * Reads must follow exactly the order and encoding of writeToParcel; moving or dropping one
     * read shifts every later field.
     */
    protected ChatMessage(Parcel in) {
        messageId = in.readLong();
        sequence = in.readLong();
        status = (Status) in.readValue(Status.class.getClassLoader());
        msgType = (MsgType) in.readValue(MsgType.class.getClassLoader());
        timestamp = in.readLong();
        modifiedTime = in.readLong();
        text = in.readString();
        flags = in.readInt();
        // The written length sizes the array, then readByteArray fills it and needs the parcel's
        // own stored length to match; a null written as length 0 returns as an empty array.
        bodyBytes = new byte[in.readInt()];
        in.readByteArray(bodyBytes);
        try {
            // readString runs before the JSON is parsed, so a malformed string still consumes its
            // slot, later reads stay aligned, and replyJson is left null.
            replyJson = in.readByte() == 0 ? null : new JSONObject(in.readString());
        } catch (JSONException e) {
            Main.logger.error(e);
        }
        // Flag byte 0 means the sender was null; otherwise the long follows.
        senderId = in.readByte() == 0 ? null : in.readLong();
        forwardBytes = new byte[in.readInt()];
        in.readByteArray(forwardBytes);
        attachCount = in.readInt();
        forwardCount = in.readInt();
        changeBytes = new byte[in.readInt()];
        in.readByteArray(changeBytes);
        securityBytes = new byte[in.readInt()];
        in.readByteArray(securityBytes);
        readTime = in.readLong();
        deleted = in.readByte() != 0;
    }

    /**
     * A null sender or one differing from the current account's user id gives RECEIVED; only a
     * match gives SENT. The account singleton is read on every call.
     */
    public static Status getDirection(Long senderId) {
        if (senderId == null)
            return Status.RECEIVED;
        else if (senderId.longValue() == UserAccount.getInstance().myContact.userId.longValue())
            return Status.SENT;
        else
            return Status.RECEIVED;
    }

    /**
     * No body gives null, a media type gives the object id from its matching sub-message, and
     * other types or a decode error give an empty string, so callers can tell a missing body from
     * a non-attachment.
     */
    public final String getAttachmentId() {
        if (bodyBytes == null)
            return null;
        try {
            final MsgBody msgBody = MsgBody.ADAPTER.decode(bodyBytes);
            switch (msgType) {
                case AUDIO:
                    return msgBody.audioMsg.OID;
                case PHOTO:
                    return msgBody.photoMsg.OID;
                case VIDEO:
                    return msgBody.videoMsg.OID;
                case FILE:
                    return msgBody.fileMsg.OID;
                default:
                    return "";
            }
        } catch (IOException e) {
            Main.logger.error(e);
            return "";
        }
    }

    /**
     * Returns the text of text-like messages and the object id of photos and videos.
     */
    public final String getPreviewText() {
        try {
            // The body is decoded only when present; text-like types read the text field instead.
            final MsgBody msgBody = bodyBytes == null ? null : MsgBody.ADAPTER.decode(bodyBytes);
            switch (this.msgType) {
                case AUDIO:
                    return null;
                case TEXT:
                case STICKER:
                case MAP:
                case ACTION:
                case GROUPTALKING:
                    return text;
                case PHOTO:
                    return msgBody.photoMsg.OID;
                case VIDEO:
                    return msgBody.videoMsg.OID;
                case FILE:
                    return null;
                default:
                    return null;
            }
        } catch (IOException e) {
            // A decode failure returns an empty string, unlike the null returned for audio, file
            // and unlisted types.
            Main.logger.error(e);
            return "";
        }
    }

    public final String getReplyJson() {
        return replyJson == null ? null : replyJson.toString();
    }

    public final ReplyInfo getReplyInfo() {
        // Serialises the JSON to text and parses it back, so each call builds a new ReplyInfo.
        return replyJson == null ? null : parseReplyInfo(replyJson.toString());
    }

    public final SecurityInfo getSecurityInfo() {
        // Absent bytes and bytes that fail to decode both give null; the decode error is only
        // logged as a warning.
        if (securityBytes != null) {
            try {
                return SecurityInfo.ADAPTER.decode(securityBytes);
            } catch (IOException e) {
                Main.logger.warn(e);
            }
        }
        return null;
    }

    public final ForwardInfo getForwardInfo() {
        if (forwardBytes != null) {
            try {
                return ForwardInfo.ADAPTER.decode(forwardBytes);
            } catch (IOException e) {
                Main.logger.warn(e);
            }
        }
        return null;
    }

    public final ChangeInfo getChangeInfo() {
        if (changeBytes != null) {
            try {
                return ChangeInfo.ADAPTER.decode(changeBytes);
            } catch (IOException e) {
                Main.logger.warn(e);
            }
        }
        return null;
    }

    /**
     * Needs all four keys written by setReplyInfo; a missing or wrongly typed key throws
     * JSONException, which is logged and turned into null.
     */
    public static ReplyInfo parseReplyInfo(String replyJson) {
        if (replyJson == null)
            return null;

        try {
            final JSONObject jsonObject = new JSONObject(replyJson);
            return new ReplyInfo(jsonObject.getLong("replySeq"), jsonObject.getLong("replyUserId"), MsgType.fromValue(jsonObject.getInt("replyMsgType")), jsonObject.getString("replyText"));
        } catch (JSONException e) {
            Main.logger.error(e);
            return null;
        }
    }

    @Override
    public int compare(Object messageOne, Object messageTwo) {
        return compareMessages((ChatMessage) messageOne, (ChatMessage) messageTwo);
    }

    @Override
    public int compareTo(Object another) {
        return compareMessages(this, (ChatMessage) another);
    }

    /**
     * Non-negative sequences sort ascending and come first, negative ones follow in descending
     * order, and equal sequences fall back to ascending timestamp; for example sequences 7, -4, 3,
     * -1 sort as 3, 7, -1, -4.
     */
    public static int compareMessages(ChatMessage messageOne, ChatMessage messageTwo) {
        if (messageOne.sequence >= 0 && messageTwo.sequence < 0)
            return -1;
        else if (messageOne.sequence < 0 && messageTwo.sequence >= 0)
            return 1;
        else if (messageOne.sequence > messageTwo.sequence)
            if (messageOne.sequence >= 0)
                return 1;
            else
                return -1;
        else if (messageOne.sequence < messageTwo.sequence)
            if (messageOne.sequence >= 0)
                return -1;
            else
                return 1;
        else if (messageOne.timestamp < messageTwo.timestamp)
            return -1;
        else if (messageOne.timestamp == messageTwo.timestamp)
            return 0;
        // Reached only when the sequences are equal and messageOne has the later timestamp.
        return 1;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(messageId);
        dest.writeLong(sequence);
        dest.writeValue(status);
        dest.writeValue(msgType);
        dest.writeLong(timestamp);
        dest.writeLong(modifiedTime);
        dest.writeString(text);
        dest.writeInt(this.flags);
        // A null array is written as length 0 and an empty array, keeping the length-then-array
        // pair the reader expects.
        if (bodyBytes == null) {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        } else {
            dest.writeInt(bodyBytes.length);
            dest.writeByteArray(bodyBytes);
        }
        // Flag byte 1 means the JSON text follows as a string.
        if (replyJson == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeString(replyJson.toString());
        }

        if (senderId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(senderId);
        }

        if (forwardBytes == null) {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        } else {
            dest.writeInt(forwardBytes.length);
            dest.writeByteArray(forwardBytes);
        }

        dest.writeInt(attachCount);
        dest.writeInt(forwardCount);

        if (changeBytes == null) {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        } else {
            dest.writeInt(changeBytes.length);
            dest.writeByteArray(changeBytes);
        }

        if (securityBytes == null) {
            dest.writeInt(0);
            dest.writeByteArray(new byte[0]);
        } else {
            dest.writeInt(securityBytes.length);
            dest.writeByteArray(securityBytes);
        }

        dest.writeLong(readTime);
        // Last field written, matching the last read in the Parcel constructor.
        dest.writeByte((byte) (deleted ? 0x01 : 0x00));
    }

    public enum Status {
        FAILED, UPLOAD_FAILED, UPLOADING, SENDING, SENT, RECEIVED, DRAFT, SEEN, DELIVERED
    }

    /**
     * Mutable holder for building a ChatMessage; replyJson is package-private, so code outside
     * this package sets it only through setReplyInfo.
     */
    public static final class MessageBuilder {
        public MsgType msgType;
        public long messageId;
        public long timestamp;
        public long modifiedTime;
        public String text;
        public int flags;
        public byte[] bodyBytes;
        public Long senderId;
        public long sequence;
        public Status status;
        public int attachCount;
        public byte[] forwardBytes;
        public int forwardCount;
        public byte[] changeBytes;
        public byte[] securityBytes;
        public long readTime;
        public boolean deleted;
        JSONObject replyJson;

        /**
         * A null reply leaves replyJson unchanged; replyText stores the description from
         * ConvUtils.getDescription and the type is stored as its int value.
         */
        public final void setReplyInfo(ReplyInfo replyInfo) {
            if (replyInfo == null)
                return;
            try {
                replyJson = new JSONObject();
                replyJson.put("replyText", ConvUtils.getDescription(replyInfo));
                replyJson.put("replyUserId", replyInfo.IID);
                replyJson.put("replySeq", replyInfo.sequence);
                replyJson.put("replyMsgType", replyInfo.type.getValue());
            } catch (JSONException e) {
                Main.logger.error(e);
            }
        }

        public final ChatMessage build() {
            // Defaulting to UNKNOWN keeps msgType non-null, since switching on a null enum in
            // getAttachmentId or getPreviewText would throw NullPointerException.
            if (msgType == null) {
                msgType = MsgType.UNKNOWN;
            }
            return new ChatMessage(this);
        }
    }
}
