/*
 * Holds one board event and keeps its action, object id and source id inside the extras field as
 * JSON text, not as separate fields. Each setter parses extras, changes one key and writes the
 * whole object back as a string. Each getter parses extras again and returns null when the key is
 * absent or the text cannot be parsed. The Parcelable methods write and read every field in one
 * fixed order, and the order must stay the same on both sides.
 */
package com.pelratia.bisphoneplus.contact.entity;

import android.os.Parcel;
import android.os.Parcelable;

import core.bord.type.SubscriberState;
import core.bord.type.Verification;
import core.comn.type.ActionType;
import core.comn.type.MsgType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entity for events
 */
public class BoardEvent implements Parcelable{

    public long boardId;
    public String content;
    public long createdAt;
    public long updatedAt;
    public long startedAt;
    public long endedAt;
    public long sequence;
    public long changeSeq;
    public MsgType type;
    public long sentAt;
    public long readAt;
    /**
     * Empty by default, so the first setter call builds a new JSON object from nothing.
     */
    public String extras="";
    /**
     * Parceled by ordinal, so reordering the ChatMessage.Status constants changes the meaning of
     * parcels already written.
     */
    public ChatMessage.Status kind;
    public Verification verification= null;
    public long version;

    public BoardEvent(){
    }

    /**
     * The three JSON keys that every extras getter and setter share. For example, setAction
     * followed by setObjectId(5L) leaves extras holding both "gst" and "gso".
     */
    private final String typeKey="gst";
    private final String objectKey="gso";
    private final String sourceKey="gss";


    /**
     * Stores the action matching the subscriber state: joined, kicked or left.
     */

    public final void setSubscriberState(SubscriberState state) {
        // Used as the fallback when the state matches none of the three cases.
        ActionType action = ActionType.JOIN;
        switch (state) {
            case JOINED:
                action = ActionType.JOIN;
                break;
            case KICKED:
                action = ActionType.KICK;
                break;
            case LEFT:
                action = ActionType.LEAVE;
                break;
        }
        // Read-modify-write: keys other than "gst" in extras are kept.
        try {
            JSONObject obj = this.parseExtras();
            obj.put(typeKey, action.getValue());
            this.extras=obj.toString();

        }catch (JSONException e){
            // extras stay unchanged
        }
    }

    public final void setAction(ActionType type) {
        try {
            JSONObject obj = parseExtras();
            obj.put(typeKey, type.getValue());
            this.extras=obj.toString();

        }catch (JSONException e){
            // extras stay unchanged
        }
    }

    public final void setObjectId(Long id) {
        try {
            JSONObject obj = parseExtras();
            // Removing the key, rather than storing null, makes getObjectId return null again.
            if (id == null) {
                obj.remove(objectKey);
            } else {
                obj.put(objectKey, id);
            }
            this.extras=obj.toString();
        }catch (JSONException e){
            // extras stay unchanged
        }
    }


    public final void setSourceId(Long id) {
        try{
            JSONObject obj=this.parseExtras();
            if(id==null){
                obj.remove(sourceKey);
            }else{
                obj.put(sourceKey,id);
            }
            this.extras=obj.toString();
        }catch (JSONException e){
            // extras stay unchanged
        }
    }

    public final ActionType getAction() {
        try {
            JSONObject rootJson = this.parseExtras();
            // getInt throws when "gst" is missing, so an event with no action set returns null
            // here.
            return ActionType.fromValue(rootJson.getInt(typeKey));
        } catch (JSONException e) {
            return null;
        }
    }

    public final Long getObjectId() {
        try {
            JSONObject rootJson = this.parseExtras();
            return rootJson.getLong(objectKey);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * @return Returns the event's source ID or null if not set
     */
    public final Long getSourceId() {
        try {
            JSONObject rootJson = this.parseExtras();
            return rootJson.getLong(sourceKey);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Gives an empty object for null or empty extras. Text that is not valid JSON throws, and
     * every caller catches that.
     */
    private JSONObject parseExtras() throws JSONException{
        if(this.extras!=null&&this.extras.length()!=0){
            return new JSONObject(this.extras);
        }else{
            return new JSONObject();
        }
    }

    /**
     * Must read in exactly the order writeToParcel writes.
     */
    protected BoardEvent(Parcel in) {
        this.boardId = in.readLong();
        this.content = in.readString();
        this.createdAt = in.readLong();
        this.updatedAt = in.readLong();
        this.startedAt = in.readLong();
        this.endedAt = in.readLong();
        this.sequence = in.readLong();
        this.changeSeq = in.readLong();
        this.sentAt = in.readLong();
        this.readAt = in.readLong();
        this.extras = in.readString();
        // Each nullable field is preceded by a flag byte. A zero flag means no value follows.
        this.type=in.readByte()!=0?MsgType.fromValue(in.readInt()):null;
        this.kind = in.readByte()!=0?ChatMessage.Status.values()[in.readInt()]:null;
        this.verification = in.readByte()!=0?(Verification)in.readSerializable():null;
        this.version=in.readLong();

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here and in the Parcel constructor must change together.
        dest.writeLong(this.boardId);
        dest.writeString(this.content);
        dest.writeLong(this.createdAt);
        dest.writeLong(this.updatedAt);
        dest.writeLong(this.startedAt);
        dest.writeLong(this.endedAt);
        dest.writeLong(this.sequence);
        dest.writeLong(this.changeSeq);
        dest.writeLong(this.sentAt);
        dest.writeLong(this.readAt);
        dest.writeString(this.extras);
        dest.writeByte((byte)(this.type==null?0:1));
        if(this.type!=null)
            dest.writeInt(this.type.getValue());
        dest.writeByte((byte)(this.kind==null?0:1));
        if(this.kind!=null)
            dest.writeInt(this.kind.ordinal());
        dest.writeByte((byte)(this.verification==null?0:1));
        if(this.verification!=null)
            dest.writeSerializable(this.verification);
        dest.writeLong(this.version);
    }

    public static final Creator<BoardEvent> CREATOR = new Creator<BoardEvent>() {
        @Override
        public BoardEvent createFromParcel(Parcel in) {
            return new BoardEvent(in);
        }

        @Override
        public BoardEvent[] newArray(int size) {
            return new BoardEvent[size];
        }
    };
}
