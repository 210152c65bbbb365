/*
 * Turns a core CallLog into a flat call record that is seen from the local user's side.
 * fromCallLog picks the local role, the call type, the remote party and a status, then passes them
 * to the public constructor. The constructor refuses a record with neither a remote phone number
 * nor a remote id. The Parcelable pair writes the enums as ordinals, with -1 for null, and writes
 * the boxed fields as values so that null survives the round trip.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import core.voip.calg.type.CallLog;
import core.voip.calg.type.Role;
import core.voip.calg.type.Type;

public class CallEntity implements Parcelable {
    public enum CallStatus {
        MISSED, INCOMING, NOT_REACHABLE, BUSY, CANCELED, REJECTED, NO_ANSWER, ANSWERED
    }

    public enum CallType {
        CALL_OUT, NORMAL, O2A
    }

    public enum CallRole {
        CALLER, CALLEE
    }

    public String callId;
    public long seq;
    public long changeSeq;
    public Integer appId;
    public CallRole role;
    public String pno; // the other party's phone number
    public Long iid; // caller / callee target IID (callee: caller, caller: callee)
    public CallType type;
    public long timestamp;
    public Long duration;
    public CallStatus status;
    public Long price;

    public static CallEntity fromCallLog(CallLog callLog) {
        // Any role other than Role.CALLER is treated as the callee.
        CallRole role = callLog.role == Role.CALLER ? CallRole.CALLER : CallRole.CALLEE;

        CallType type;
        // Only non-internal calls are split by direction. An external call becomes O2A for the
        // callee and CALL_OUT for the caller.
        if (callLog.type == Type.INTERNAL) {
            type = CallType.NORMAL;
        } else {
            if (role == CallRole.CALLEE) {
                type = CallType.O2A;
            } else {
                type = CallType.CALL_OUT;
            }
        }

        String pno;
        Long iid;

        // The stored party is always the other side. A caller keeps the callee's number and id,
        // and a callee keeps the caller's.
        if (role == CallRole.CALLER) {
            pno = callLog.callee.PNO;
            iid = callLog.callee.IID;
        } else {
            pno = callLog.caller.PNO;
            iid = callLog.caller.IID;
        }

        CallStatus status;
        // Caller-side results map one to one, except that any result not listed becomes
        // NOT_REACHABLE.
        if (role == CallRole.CALLER) {
            switch (callLog.result.caller) {
                case ANSWERED:
                    status = CallStatus.ANSWERED;
                    break;
                case NOT_ANSWERED:
                    status = CallStatus.NO_ANSWER;
                    break;
                case BUSY:
                    status = CallStatus.BUSY;
                    break;
                case CANCELED:
                    status = CallStatus.CANCELED;
                    break;
                default:
                    status = CallStatus.NOT_REACHABLE;

            }
        } else {
            // For the callee, ACCEPTED is stored as INCOMING and anything other than ACCEPTED or
            // REJECTED is MISSED. For example, an external call the callee rejected gives CALLEE,
            // O2A, REJECTED.
            switch (callLog.result.callee) {
                case ACCEPTED:
                    status = CallStatus.INCOMING;
                    break;
                case REJECTED:
                    status = CallStatus.REJECTED;
                    break;
                default:
                    status = CallStatus.MISSED;
            }
        }

        // Throws IllegalArgumentException when the remote party has neither PNO nor IID.
        return new CallEntity(callLog.VID, callLog.seq, callLog.changeSeq, callLog.appId, role, pno, iid, type, callLog.startedAt,
                callLog.duration, status, callLog.price);
    }

    /**
     * @param callId    callID
     * @param seq       sequence ID
     * @param changeSeq change sequence ID
     * @param appId     app ID
     * @param role      user role in call
     * @param pno       remote user's PNO
     * @param iid       remote user's IID. PNO and IID must not both be null
     * @param type      call type
     * @param timestamp timestamp
     * @param duration  duration
     * @param status    status
     * @param price     price
     */
    public CallEntity(String callId, long seq, long changeSeq, Integer appId, CallRole role, String pno, Long iid, CallType type,
                      long timestamp, Long duration, CallStatus status, Long price) {
        // Only construction through this constructor checks this rule. The Parcel constructor does
        // not check it.
        if (pno == null && iid == null) {
            throw new IllegalArgumentException("PNO and IID should not be both null");
        }

        this.callId = callId;
        this.seq = seq;
        this.changeSeq = changeSeq;
        this.appId = appId;
        this.role = role;
        this.pno = pno;
        this.iid = iid;
        this.type = type;
        this.timestamp = timestamp;
        this.duration = duration;
        this.status = status;
        this.price = price;
    }

    @Override
    public String toString() {
        return "CallEntity{" +
                "callID='" + callId + '\'' +
                ", seq=" + seq +
                ", changeSeq=" + changeSeq +
                ", appID=" + appId +
                ", role=" + role +
                ", pno='" + pno + '\'' +
                ", iid=" + iid +
                ", type=" + type +
                ", timestamp=" + timestamp +
                ", duration=" + duration +
                ", status=" + status +
                ", price=" + price +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.callId);
        dest.writeLong(this.seq);
        dest.writeLong(this.changeSeq);
        // writeValue keeps a null Integer or Long distinct from 0 after the round trip.
        dest.writeValue(this.appId);
        // -1 stands for a null enum and is turned back into null when the parcel is read.
        dest.writeInt(this.role == null ? -1 : this.role.ordinal());
        dest.writeString(this.pno);
        dest.writeValue(this.iid);
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeLong(this.timestamp);
        dest.writeValue(this.duration);
        dest.writeInt(this.status == null ? -1 : this.status.ordinal());
        dest.writeValue(this.price);
    }

    /**
     * Reads in the same order writeToParcel writes. An ordinal outside the enum's range throws.
     */
    protected CallEntity(Parcel in) {
        this.callId = in.readString();
        this.seq = in.readLong();
        this.changeSeq = in.readLong();
        this.appId = (Integer) in.readValue(Integer.class.getClassLoader());
        int tmpRole = in.readInt();
        this.role = tmpRole == -1 ? null : CallRole.values()[tmpRole];
        this.pno = in.readString();
        this.iid = (Long) in.readValue(Long.class.getClassLoader());
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : CallType.values()[tmpType];
        this.timestamp = in.readLong();
        this.duration = (Long) in.readValue(Long.class.getClassLoader());
        int tmpStatus = in.readInt();
        this.status = tmpStatus == -1 ? null : CallStatus.values()[tmpStatus];
        this.price = (Long) in.readValue(Long.class.getClassLoader());
    }

    public static final Parcelable.Creator<CallEntity> CREATOR = new Parcelable.Creator<CallEntity>() {
        @Override
        public CallEntity createFromParcel(Parcel source) {
            return new CallEntity(source);
        }

        @Override
        public CallEntity[] newArray(int size) {
            return new CallEntity[size];
        }
    };
}
