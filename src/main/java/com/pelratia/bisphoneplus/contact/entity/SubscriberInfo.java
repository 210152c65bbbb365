/*
 * Describes one board (a group or channel) as it appears in a list: board info, latest event
 * state, mute setting, contact, message cursor, member ids and an optional call message. When
 * callInfo is set, the entry stands for a call, and its id, timestamp, mode, unread count and sort
 * key come from that message. Title, subtext, status and avatar prefer a pending local value from
 * BoardManager.pendingInfos when that value's flag bit is set. Permission checks combine the
 * subscriber's role with bits of maxSubscribers. The Parcel holds the parts in a fixed order, with
 * member ids written as a count followed by that many longs.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.messaging.BoardManager;
import com.pelratia.bisphoneplus.model.BitUtils;
import com.pelratia.bisphoneplus.model.MessageCursor;
import com.pelratia.bisphoneplus.model.MessageData;
import com.pelratia.bisphoneplus.notification.NotificationGenerator;

import core.bord.type.BoardType;
import core.bord.type.SubscriberRole;
import core.bord.type.SubscriberSetting;
import core.bord.type.SubscriberState;
import core.bord.type.SubscriptionType;
import core.comn.type.MsgType;

import java.util.HashSet;
import java.util.Set;

public class SubscriberInfo implements Parcelable, Comparable {
    public BoardEvent subscriberStatus;
    public BoardInfo2 subscriber;
    public MuteSetting mute;
    public ContactEntity contact;
    public ChatMessage callInfo;
    public MessageCursor board;
    /**
     * The longer constructors replace this set with the one passed, null included; only the
     * channelId constructor keeps this empty set.
     */
    public Set<Long> memberIds = new HashSet<>();

    public SubscriberInfo(BoardInfo2 subscriber, BoardEvent subscriberStatus, MuteSetting muteSetting, ContactEntity contactEntity, MessageCursor messageCursor, Set<Long> participants, ChatMessage message) {
        this.subscriber = subscriber;
        this.subscriberStatus = subscriberStatus;
        this.mute = muteSetting;
        this.contact = contactEntity;
        this.board = messageCursor;
        this.memberIds = participants;
        this.callInfo = message;
    }

    public SubscriberInfo(BoardInfo2 boardInfo, BoardEvent subscriberStatus, MuteSetting muteSetting, ContactEntity contactEntity, MessageCursor messageCursor, Set<Long> participants) {
        this(boardInfo, subscriberStatus, muteSetting, contactEntity, messageCursor, participants, null);
    }

    public SubscriberInfo(BoardInfo2 subscriber, BoardEvent subscriberStatus, MuteSetting muteSetting, ContactEntity contactEntity) {
        // The cursor starts at the status's changeSeq, so subscriberStatus must be non-null.
        this(subscriber, subscriberStatus, muteSetting, contactEntity, new MessageCursor(subscriberStatus.changeSeq), new HashSet<Long>());
    }

    public SubscriberInfo(long channelId) {
        // Only board and memberIds are set here; methods that read subscriber or subscriberStatus
        // need those fields filled first.
        this.board = new MessageCursor(channelId);
    }

    protected SubscriberInfo(Parcel in) {
        this.subscriberStatus = in.readParcelable(BoardEvent.class.getClassLoader());
        this.subscriber = in.readParcelable(BoardInfo2.class.getClassLoader());
        this.mute = in.readParcelable(MuteSetting.class.getClassLoader());
        this.contact = in.readParcelable(ContactEntity.class.getClassLoader());
        this.board = in.readParcelable(MessageCursor.class.getClassLoader());
        memberIds = new HashSet<>();
        // Member ids are read as a count and then that many longs, matching writeToParcel;
        // repeated ids collapse in the set.
        int count = in.readInt();
        for (int i = 0; i < count; i++)
            memberIds.add(in.readLong());
        callInfo = in.readParcelable(ChatMessage.class.getClassLoader());
    }

    public static final Creator<SubscriberInfo> CREATOR = new Creator<SubscriberInfo>() {
        @Override
        public SubscriberInfo createFromParcel(Parcel in) {
            return new SubscriberInfo(in);
        }

        @Override
        public SubscriberInfo[] newArray(int size) {
            return new SubscriberInfo[size];
        }
    };

    @Override
    public int compareTo(Object o) {
        return compareWith((SubscriberInfo) o);
    }

    /**
     * Copies the timing and sequence fields into the existing status object in place and leaves
     * its other fields untouched. subscriberStatus must be non-null.
     */
    public final void copyStateFrom(BoardEvent newState) {
        this.subscriberStatus.updatedAt = newState.updatedAt;
        this.subscriberStatus.endedAt = newState.endedAt;
        this.subscriberStatus.startedAt = newState.startedAt;
        this.subscriberStatus.changeSeq = newState.changeSeq;
        this.subscriberStatus.sequence = newState.sequence;
        this.subscriberStatus.sentAt = newState.sentAt;
    }

    public final void applyMuteSetting(SubscriberSetting setting) {
        // mute must already exist, and the policy is copied as given. For example, 5400 seconds
        // gives 1 + 1 = 2 hours, while 7200 seconds gives exactly 2.
        mute.policy = setting.muteState.policy;
        // mute duration is rounded up to whole hours, -1 when no duration is given
        mute.muteHours = setting.muteState.muteSecs == null ? -1 :
                (setting.muteState.muteSecs / 3600) + ((setting.muteState.muteSecs % 3600 == 0) ? 0 : 1);
    }

    public final void updateState(SubscriberState state,
                            Long objectId, Long publisherId, Long timestamp) {
        // Turns the status into an ACTION message that carries the new state, the object, the
        // source and the creation time.
        this.subscriberStatus.type = MsgType.ACTION;
        this.subscriberStatus.setSubscriberState(state);
        this.subscriberStatus.setObjectId(objectId);
        this.subscriberStatus.setSourceId(publisherId);
        this.subscriberStatus.createdAt = timestamp;
    }

    // a pending local value wins over the board's own when its flag bit is set
    public final String getTitle() {
        // Looked up by subscriberStatus.boardId, so the status must be set even when subscriber
        // is.
        MessageData info = BoardManager.getInstance().pendingInfos.get(subscriberStatus.boardId);
        if (info != null && BitUtils.isBitSet(info.status, 0))
            return info.title;
        return subscriber.description;
    }

    public final String getDisplayName() {
        // While the screen is locked, the app name is shown instead of the board title.
        if (!NotificationGenerator.isScreenLocked())
            return getTitle();
        else return Main.appContext.getString(R.string.app_name);
    }

    public final String getSubtext() {
        // Bit 1 selects the pending content; otherwise the owner name is used.
        MessageData info = BoardManager.getInstance().pendingInfos.get(subscriberStatus.boardId);
        if (info != null && BitUtils.isBitSet(info.status, 1))
            return info.content;
        return subscriber.ownerName;
    }

    public final String getStatus() {
        // Bit 2 selects the pending sender; otherwise the board topic is used.
        MessageData info = BoardManager.getInstance().pendingInfos.get(subscriberStatus.boardId);
        if (info != null && BitUtils.isBitSet(info.status, 2))
            return info.sender;
        return subscriber.topic;
    }

    public final String getAvatar() {
        // Bit 4 selects the pending msgType; otherwise the board link is used.
        MessageData info = BoardManager.getInstance().pendingInfos.get(subscriberStatus.boardId);
        if (info != null && BitUtils.isBitSet(info.status, 4))
            return info.msgType;
        return subscriber.link;
    }

    public final boolean isActive() {
        // Returns false rather than throwing when subscriber is null.
        return subscriber != null && subscriber.open;
    }

    public final int getUnreadCount() {
        // Call entries always count 0. An invited board counts 0 if it is a channel and 1
        // otherwise. In any other state the count is changeSeq minus sentAt, floored at 0; for
        // example, 20 minus 17 gives 3.
        if (callInfo != null)
            return 0;
        if (subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_INVITED) {
            if (subscriber.boardType == BoardType.CHANNEL)
                return 0;
            else
                return 1;
        } else {
            int diff = (int) (subscriberStatus.changeSeq - subscriberStatus.sentAt);
            if (diff > 0)
                return diff;
        }
        return 0;
    }

    public final boolean canManage() {
        // Besides admins and leaders, bit 2 of maxSubscribers grants management.
        return subscriber.role == SubscriberRole.ADMIN ||
                subscriber.role == SubscriberRole.LEADER ||
                BitUtils.isBitSet(subscriber.maxSubscribers, 2);
    }

    public final boolean canInvite() {
        // Besides admins and leaders, bit 1 of maxSubscribers grants inviting.
        return subscriber.role == SubscriberRole.ADMIN ||
                subscriber.role == SubscriberRole.LEADER ||
                BitUtils.isBitSet(subscriber.maxSubscribers, 1);
    }

    public final boolean isPrivileged() {
        return subscriber.role == SubscriberRole.ADMIN ||
                subscriber.role == SubscriberRole.LEADER;
    }

    public final boolean isLeader() {
        return subscriber.role == SubscriberRole.LEADER;
    }

    public final boolean isSubscribed() {
        // Only STATE_SUBSCRIBE matches here, though isJoining also counts that state.
        return subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE;
    }

    /**
     * A private board is joined by invitation only.
     */
    public final boolean isPrivate() {
        return subscriber.subscriptionType == SubscriptionType.INVITATION_BASED;
    }

    /**
     * Admins and leaders always pass. Bit 0 of maxSubscribers, the publish permission, also
     * grants this.
     */
    public final boolean canWrite() {
        return subscriber.role == SubscriberRole.ADMIN ||
                subscriber.role == SubscriberRole.LEADER ||
                BitUtils.isBitSet(subscriber.maxSubscribers, 0);
    }

    /**
     * A null argument returns 1. When this board is a channel, differing roles are ordered by role
     * enum order first. Differing lifecycles are ordered by lifecycle enum order. Equal lifecycles
     * put the newest first, so timestamps 200 against 100 give -1. If this entry has callInfo, the
     * other entry must have one too.
     */
    public final int compareWith(SubscriberInfo info) {
        if (info == null) return 1;
        BoardInfo2.BoardLifecycle lc0 = subscriber.lifecycle;
        BoardInfo2.BoardLifecycle lc1 = info.subscriber.lifecycle;
        if (subscriber.boardType == BoardType.CHANNEL) {
            SubscriberRole role0 = subscriber.role;
            SubscriberRole role1 = info.subscriber.role;
            if (role0 != role1) return role0.compareTo(role1);
        }
        if (lc0 == lc1) {
            long t0, t1;
            if (callInfo != null) {
                t0 = callInfo.timestamp;
                t1 = info.callInfo.timestamp;
            } else {
                t0 = subscriberStatus.createdAt;
                t1 = info.subscriberStatus.createdAt;
            }
            return t0 > t1 ? -1 : t0 == t1 ? 0 : 1;
        } else
            return lc0.compareTo(lc1);
    }

    public final boolean isRemoving() {
        // These three lifecycle states count as being removed.
        return subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DELETING ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT_DELETE ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_REJECTING;
    }

    public final boolean isJoining() {
        // STATE_SUBSCRIBE counts as joining alongside opening and joining.
        return subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_OPENING ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_SUBSCRIBE ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_JOINING;
    }

    public final boolean isLeft() {
        // Leaving and the three terminal states (left, destroyed, kicked) count as left.
        return subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEFT ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_DESTROYED ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_KICKED ||
                subscriber.lifecycle == BoardInfo2.BoardLifecycle.STATE_LEAVING;
    }

    public final long getChannelId() {
        // For call entries the id is the call message's sequence rather than the board id.
        if (callInfo != null)
            return callInfo.sequence;
        return subscriber.boardId;
    }

    public final long getTimestamp() {
        if (callInfo != null)
            return callInfo.timestamp;
        return subscriberStatus.createdAt;
    }

    public final ChatMessage.Status getMode() {
        if (callInfo != null)
            return callInfo.status;
        return subscriberStatus.kind;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor. memberIds must be non-null because its size
        // is written.
        dest.writeParcelable(this.subscriberStatus, flags);
        dest.writeParcelable(this.subscriber, flags);
        dest.writeParcelable(this.mute, flags);
        dest.writeParcelable(this.contact, flags);
        dest.writeParcelable(this.board, flags);
        dest.writeInt(memberIds.size());
        for (Long id : memberIds)
            dest.writeLong(id);
        dest.writeParcelable(this.callInfo, flags);
    }
}
