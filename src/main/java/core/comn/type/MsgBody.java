/*
 * Holds one message body as a Wire protobuf message: two side fields (replyInfo and
 * securityParams) and ten content fields, of which at most one may be set. Values are built
 * through the nested Builder, whose content setters clear the other nine content fields, and the
 * constructor rejects more than one non-null content field. The nested adapter moves instances to
 * and from protobuf bytes: encode writes each present field with its tag, and decode reads tags
 * into a Builder and then calls build(). Tags it does not recognise are kept as unknown fields and
 * written back on encode, and equals, hashCode and newBuilder cover all twelve fields plus those
 * unknown fields.
 */
package core.comn.type;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

/*
 Message body: at most one of the content fields may be set
*/
public final class MsgBody extends Message<MsgBody, MsgBody.Builder> {
    private static final long serialVersionUID = 0L;
    /**
     * One shared codec instance; every constructor call hands it to the Message base, so all
     * MsgBody values use this same adapter.
     */
    public static final ProtoAdapter<MsgBody> ADAPTER = new ProtoAdapter_MsgBody();
    /**
     * Content field, tag 1. Tags 1 to 7 and 9 to 11 form the exclusive content group, while 8 and
     * 12 sit outside it. encodedSize, encode and decode repeat these numbers by hand, so changing
     * a tag here means changing it in all three.
     */
    @WireField(
            tag = 1,
            adapter = "core.comn.type.TextMsg#ADAPTER"
    )
    public final TextMsg txtMsg;
    @WireField(
            tag = 2,
            adapter = "core.comn.type.PhotoMsg#ADAPTER"
    )
    public final PhotoMsg photoMsg;
    @WireField(
            tag = 3,
            adapter = "core.comn.type.VideoMsg#ADAPTER"
    )
    public final VideoMsg videoMsg;
    @WireField(
            tag = 4,
            adapter = "core.comn.type.AudioMsg#ADAPTER"
    )
    public final AudioMsg audioMsg;
    @WireField(
            tag = 5,
            adapter = "core.comn.type.MapMsg#ADAPTER"
    )
    public final MapMsg mapMsg;
    @WireField(
            tag = 6,
            adapter = "core.comn.type.FileMsg#ADAPTER"
    )
    public final FileMsg fileMsg;
    @WireField(
            tag = 7,
            adapter = "core.comn.type.ActionMsg#ADAPTER"
    )
    public final ActionMsg actionMsg;
    /**
     * Side field, not part of the exclusive group: it may be set alongside any one content field,
     * and its setter clears nothing.
     */
    @WireField(
            tag = 8,
            adapter = "core.comn.type.ReplyInfo#ADAPTER"
    )
    public final ReplyInfo replyInfo;
    @WireField(
            tag = 9,
            adapter = "core.comn.type.StickerMsg#ADAPTER"
    )
    public final StickerMsg stickerMsg;
    @WireField(
            tag = 10,
            adapter = "core.comn.type.GroupTalking#ADAPTER"
    )
    public final GroupTalking groupTalking;
    
    /**
     * Last member of the exclusive group. The group is listed by hand in the constructor check, in
     * its error text and in every content setter, so a new content field must be added to each of
     * them.
     */
    @WireField(
            tag = 11,
            adapter = "core.comn.type.SecretMsg#ADAPTER"
    )
    public final SecretMsg secretMsg;

    /**
     * Side field like replyInfo; it may coexist with any content field.
     */
    @WireField(
            tag = 12,
            adapter = "core.comn.type.SecurityParams#ADAPTER"
    )
    public final SecurityParams securityParams;


    /**
     * Convenience constructor for a body with no unknown fields. The argument order puts replyInfo
     * and securityParams first, not in tag order, so positional callers must follow this list
     * exactly.
     */
    public MsgBody(ReplyInfo replyInfo, SecurityParams securityParams, TextMsg txtMsg, PhotoMsg photoMsg, VideoMsg videoMsg, AudioMsg audioMsg, MapMsg mapMsg, FileMsg fileMsg, ActionMsg actionMsg, StickerMsg stickerMsg, GroupTalking groupTalking, SecretMsg secretMsg) {
        this(replyInfo, securityParams, txtMsg, photoMsg, videoMsg, audioMsg, mapMsg, fileMsg, actionMsg, stickerMsg, groupTalking, secretMsg, ByteString.EMPTY);
    }

    /**
     * Full constructor used by Builder.build; unknownFields holds the raw bytes of tags that
     * decode did not recognise.
     */
    public MsgBody(ReplyInfo replyInfo, SecurityParams securityParams, TextMsg txtMsg, PhotoMsg photoMsg, VideoMsg videoMsg, AudioMsg audioMsg, MapMsg mapMsg, FileMsg fileMsg, ActionMsg actionMsg, StickerMsg stickerMsg, GroupTalking groupTalking, SecretMsg secretMsg, ByteString unknownFields){
        super(ADAPTER, unknownFields);
        // Counts non-null values among the ten content fields only, so side fields never trigger
        // this. A count of zero or one passes, which means an empty body is allowed. For example,
        // txtMsg and photoMsg both set gives 2, and the exception is thrown before any field is
        // assigned.
        if(Internal.countNonNull(txtMsg, photoMsg, videoMsg, audioMsg, mapMsg, fileMsg, actionMsg, stickerMsg, groupTalking, secretMsg) > 1){
            throw new IllegalArgumentException("at most one of txtMsg, photoMsg, videoMsg, audioMsg, mapMsg, fileMsg, actionMsg, stickerMsg, groupTalking, secretMsg may be non-null");
        }else{
            // Reached only when the check passes; each field keeps the caller's reference as
            // given.
            this.replyInfo = replyInfo;
            this.securityParams = securityParams;
            this.txtMsg = txtMsg;
            this.photoMsg = photoMsg;
            this.videoMsg = videoMsg;
            this.audioMsg = audioMsg;
            this.mapMsg = mapMsg;
            this.fileMsg = fileMsg;
            this.actionMsg = actionMsg;
            this.stickerMsg = stickerMsg;
            this.groupTalking = groupTalking;
            this.secretMsg = secretMsg;
        }
    }

    

    /**
     * Copies every field reference into a fresh Builder, so build() on an unchanged builder yields
     * an equal MsgBody. The nested messages themselves are shared, not copied.
     */
    public final Builder newBuilder(){
        MsgBody.Builder builder = new MsgBody.Builder();
        builder.replyInfo = this.replyInfo;
        builder.securityParams = this.securityParams;
        builder.txtMsg = this.txtMsg;
        builder.photoMsg = this.photoMsg;
        builder.videoMsg = this.videoMsg;
        builder.audioMsg = this.audioMsg;
        builder.mapMsg = this.mapMsg;
        builder.fileMsg = this.fileMsg;
        builder.actionMsg = this.actionMsg;
        builder.stickerMsg = this.stickerMsg;
        builder.groupTalking = this.groupTalking;
        builder.secretMsg = this.secretMsg;
        // Carries over the unrecognised-tag bytes so a rebuilt body still re-encodes them.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    /**
     * Two bodies are equal only when their unknown-field bytes and all twelve fields match.
     */
    public final boolean equals(Object other){
        if(other == this){
            return true;
        }else if(!(other instanceof MsgBody)){
            return false;
        }else {
            MsgBody o = (MsgBody)other;
            // Internal.equals treats two nulls as equal, so a field absent on both sides compares
            // equal, while null against non-null does not.
            return this.unknownFields().equals(o.unknownFields()) && Internal.equals(this.replyInfo, o.replyInfo) && Internal.equals(this.securityParams, o.securityParams) && Internal.equals(this.txtMsg, o.txtMsg) && Internal.equals(this.photoMsg, o.photoMsg) && Internal.equals(this.videoMsg, o.videoMsg) && Internal.equals(this.audioMsg, o.audioMsg) && Internal.equals(this.mapMsg, o.mapMsg) && Internal.equals(this.fileMsg, o.fileMsg) && Internal.equals(this.actionMsg, o.actionMsg) && Internal.equals(this.stickerMsg, o.stickerMsg) && Internal.equals(this.groupTalking, o.groupTalking) && Internal.equals(this.secretMsg, o.secretMsg);
        }
    }

    /**
     * Lazily computes the hash and caches it in the hashCode field inherited from Message.
     */
    public final int hashCode(){
        int result = this.hashCode;
        // Zero means not yet computed. A body whose hash really comes out as 0 is recomputed on
        // each call, with the same result each time.
        if(result == 0){
            result = this.unknownFields().hashCode();
            // Each step multiplies by 37 and adds the next field's hash, or 0 for null, and int
            // overflow simply wraps. The fold order is fixed, so reordering these lines changes
            // the hash values, though equal bodies still hash equally.
            result = result * 37 + (this.replyInfo != null ? this.replyInfo.hashCode() : 0);
            result = result * 37 + (this.securityParams != null ? this.securityParams.hashCode() : 0);
            result = result * 37 + (this.txtMsg != null ? this.txtMsg.hashCode() : 0);
            result = result * 37 + (this.photoMsg != null ? this.photoMsg.hashCode() : 0);
            result = result * 37 + (this.videoMsg != null ? this.videoMsg.hashCode() : 0);
            result = result * 37 + (this.audioMsg != null ? this.audioMsg.hashCode() : 0);
            result = result * 37 + (this.mapMsg != null ? this.mapMsg.hashCode() : 0);
            result = result * 37 + (this.fileMsg != null ? this.fileMsg.hashCode() : 0);
            result = result * 37 + (this.actionMsg != null ? this.actionMsg.hashCode() : 0);
            result = result * 37 + (this.stickerMsg != null ? this.stickerMsg.hashCode() : 0);
            result = result * 37 + (this.groupTalking != null ? this.groupTalking.hashCode() : 0);
            result = result * 37 + (this.secretMsg != null ? this.secretMsg.hashCode() : 0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Lists only non-null fields, each prefixed with a comma and a space; unknown fields are not
     * shown.
     */
    public final String toString() {
        StringBuilder builder = new StringBuilder();

        if (this.replyInfo != null) {
            builder.append(", replyInfo=").append(this.replyInfo);
        }

        if (this.securityParams != null) {
            builder.append(", securityParams=").append(this.securityParams);
        }

        if (this.txtMsg != null) {
            builder.append(", txtMsg=").append(this.txtMsg);
        }

        if (this.photoMsg != null) {
            builder.append(", photoMsg=").append(this.photoMsg);
        }

        if (this.videoMsg != null) {
            builder.append(", videoMsg=").append(this.videoMsg);
        }

        if (this.audioMsg != null) {
            builder.append(", audioMsg=").append(this.audioMsg);
        }

        if (this.mapMsg != null) {
            builder.append(", mapMsg=").append(this.mapMsg);
        }

        if (this.fileMsg != null) {
            builder.append(", fileMsg=").append(this.fileMsg);
        }

        if (this.actionMsg != null) {
            builder.append(", actionMsg=").append(this.actionMsg);
        }

        if (this.stickerMsg != null) {
            builder.append(", stickerMsg=").append(this.stickerMsg);
        }

        if (this.groupTalking != null) {
            builder.append(", groupTalking=").append(this.groupTalking);
        }

        if (this.secretMsg != null) {
            builder.append(", secretMsg=").append(this.secretMsg);
        }

        // Swaps the first entry's leading ", " for "MsgBody{". With only txtMsg set, ", txtMsg=X"
        // becomes "MsgBody{txtMsg=X}". With nothing set the buffer is empty, replace clamps the
        // end to 0, and the result is "MsgBody{}".
        return builder.replace(0, 2, "MsgBody{").append('}').toString();
    }

    /**
     * Protobuf codec for MsgBody; encodedSize, encode, decode and redact must all use the same tag
     * number for each field.
     */
    private static final class ProtoAdapter_MsgBody extends ProtoAdapter<MsgBody> {
        ProtoAdapter_MsgBody() {
            // LENGTH_DELIMITED because an embedded MsgBody is written as a byte length followed by
            // its fields.
            super(FieldEncoding.LENGTH_DELIMITED, MsgBody.class);
        }

        /**
         * Predicts the byte count encode will write, so it must use the same tags and the same
         * null checks as encode.
         */
        public final int encodedSize(MsgBody value) {
            // Each present field adds its size with tag and length prefix, a null field adds 0,
            // and the raw unknown-field bytes are added at the end.
            return (value.replyInfo != null ? ReplyInfo.ADAPTER.encodedSizeWithTag(8, value.replyInfo) : 0) + (value.securityParams != null ? SecurityParams.ADAPTER.encodedSizeWithTag(12, value.securityParams) : 0) + (value.txtMsg != null ? TextMsg.ADAPTER.encodedSizeWithTag(1, value.txtMsg) : 0) + (value.photoMsg != null ? PhotoMsg.ADAPTER.encodedSizeWithTag(2, value.photoMsg) : 0) + (value.videoMsg != null ? VideoMsg.ADAPTER.encodedSizeWithTag(3, value.videoMsg) : 0) + (value.audioMsg != null ? AudioMsg.ADAPTER.encodedSizeWithTag(4, value.audioMsg) : 0) + (value.mapMsg != null ? MapMsg.ADAPTER.encodedSizeWithTag(5, value.mapMsg) : 0) + (value.fileMsg != null ? FileMsg.ADAPTER.encodedSizeWithTag(6, value.fileMsg) : 0) + (value.actionMsg != null ? ActionMsg.ADAPTER.encodedSizeWithTag(7, value.actionMsg) : 0) + (value.stickerMsg != null ? StickerMsg.ADAPTER.encodedSizeWithTag(9, value.stickerMsg) : 0) + (value.groupTalking != null ? GroupTalking.ADAPTER.encodedSizeWithTag(10, value.groupTalking) : 0) + (value.secretMsg != null ? SecretMsg.ADAPTER.encodedSizeWithTag(11, value.secretMsg) : 0) + value.unknownFields().size();
        }

        /**
         * Writes present fields as replyInfo, securityParams, then the content tags in ascending
         * order. Protobuf readers accept fields in any order, so this order changes only the
         * bytes, not what decode rebuilds.
         */
        public final void encode(ProtoWriter writer, MsgBody value) throws IOException {
            if(value.replyInfo != null){
                ReplyInfo.ADAPTER.encodeWithTag(writer, 8, value.replyInfo);
            }

            if(value.securityParams != null){
                SecurityParams.ADAPTER.encodeWithTag(writer, 12, value.securityParams);
            }

            if(value.txtMsg != null){
                TextMsg.ADAPTER.encodeWithTag(writer, 1, value.txtMsg);
            }

            if(value.photoMsg != null){
                PhotoMsg.ADAPTER.encodeWithTag(writer, 2, value.photoMsg);
            }
            
            if(value.videoMsg != null){
                VideoMsg.ADAPTER.encodeWithTag(writer, 3, value.videoMsg);
            }

            if(value.audioMsg != null){
                AudioMsg.ADAPTER.encodeWithTag(writer, 4, value.audioMsg);
            }

            if(value.mapMsg != null){
                MapMsg.ADAPTER.encodeWithTag(writer, 5, value.mapMsg);
            }

            if(value.fileMsg != null){
                FileMsg.ADAPTER.encodeWithTag(writer, 6, value.fileMsg);
            }

            if(value.actionMsg != null){
                ActionMsg.ADAPTER.encodeWithTag(writer, 7, value.actionMsg);
            }

            if(value.stickerMsg != null){
                StickerMsg.ADAPTER.encodeWithTag(writer, 9, value.stickerMsg);
            }

            if(value.groupTalking != null){
                GroupTalking.ADAPTER.encodeWithTag(writer, 10, value.groupTalking);
            }

            if(value.secretMsg != null){
                SecretMsg.ADAPTER.encodeWithTag(writer, 11, value.secretMsg);
            }

            // Writes the unknown fields back as raw bytes, so data from tags this class does not
            // know survives a decode-then-encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads field after field until this message ends, then builds the result.
         */
        public final MsgBody decode(ProtoReader reader) throws IOException {
            MsgBody.Builder builder = new MsgBody.Builder();
            // beginMessage returns a token that endMessage must receive once the tags run out; the
            // pair marks where this embedded message stops.
            long token = reader.beginMessage();

            while(true) {
                while(true) {
                    // nextTag reads the next field key inside this message and returns its field
                    // number.
                    int tag = reader.nextTag();
                    // -1 means this message has no more fields.
                    if(tag == -1) {
                        reader.endMessage(token);
                        return builder.build();
                    }

                    // Content setters clear the other nine content fields, so when the bytes carry
                    // several content tags the last one read wins instead of build() throwing. For
                    // example, tag 1 then tag 2 yields a photo body with txtMsg null, and a
                    // repeated tag likewise replaces the earlier value.
                    switch(tag) {
                        case 1:
                            builder.txtMsg(TextMsg.ADAPTER.decode(reader));
                            break;
                        case 2:
                            builder.photoMsg(PhotoMsg.ADAPTER.decode(reader));
                            break;
                        case 3:
                            builder.videoMsg(VideoMsg.ADAPTER.decode(reader));
                            break;
                        case 4:
                            builder.audioMsg(AudioMsg.ADAPTER.decode(reader));
                            break;
                        case 5:
                            builder.mapMsg(MapMsg.ADAPTER.decode(reader));
                            break;
                        case 6:
                            builder.fileMsg(FileMsg.ADAPTER.decode(reader));
                            break;
                        case 7:
                            builder.actionMsg(ActionMsg.ADAPTER.decode(reader));
                            break;
                        case 8:
                            builder.replyInfo(ReplyInfo.ADAPTER.decode(reader));
                            break;
                        case 9:
                            builder.stickerMsg(StickerMsg.ADAPTER.decode(reader));
                            break;
                        case 10:
                            builder.groupTalking(GroupTalking.ADAPTER.decode(reader));
                            break;
                        case 11:
                            builder.secretMsg(SecretMsg.ADAPTER.decode(reader));
                            break;
                        case 12:
                            builder.securityParams(SecurityParams.ADAPTER.decode(reader));
                            break;
                        default:
                            // For an unrecognised tag, decode the value by its wire encoding alone
                            // and keep it in the builder's unknown fields so encode can write it
                            // back.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                            builder.addUnknownField(tag, fieldEncoding, value);
                    }
                }
            }
        }

        /**
         * Copies the body, passes each present nested message through its own adapter's redact,
         * and then drops all unknown fields.
         */
        public final MsgBody redact(MsgBody value) {
            MsgBody.Builder builder = value.newBuilder();

            // Assigning builder fields directly skips the setters' clearing. That is sound here
            // only because the copied body already held at most one content field.
            if(builder.replyInfo != null) {
                builder.replyInfo = ReplyInfo.ADAPTER.redact(builder.replyInfo);
            }

            if(builder.securityParams != null) {
                builder.securityParams = SecurityParams.ADAPTER.redact(builder.securityParams);
            }

            if(builder.txtMsg != null) {
                builder.txtMsg = TextMsg.ADAPTER.redact(builder.txtMsg);
            }

            if(builder.photoMsg != null) {
                builder.photoMsg = PhotoMsg.ADAPTER.redact(builder.photoMsg);
            }

            if(builder.videoMsg != null) {
                builder.videoMsg = VideoMsg.ADAPTER.redact(builder.videoMsg);
            }

            if(builder.audioMsg != null) {
                builder.audioMsg = AudioMsg.ADAPTER.redact(builder.audioMsg);
            }

            if(builder.mapMsg != null) {
                builder.mapMsg = MapMsg.ADAPTER.redact(builder.mapMsg);
            }

            if(builder.fileMsg != null) {
                builder.fileMsg = FileMsg.ADAPTER.redact(builder.fileMsg);
            }

            if(builder.actionMsg != null) {
                builder.actionMsg = ActionMsg.ADAPTER.redact(builder.actionMsg);
            }

            if(builder.stickerMsg != null) {
                builder.stickerMsg = StickerMsg.ADAPTER.redact(builder.stickerMsg);
            }

            if(builder.groupTalking != null) {
                builder.groupTalking = GroupTalking.ADAPTER.redact(builder.groupTalking);
            }

            if(builder.secretMsg != null) {
                builder.secretMsg = SecretMsg.ADAPTER.redact(builder.secretMsg);
            }

            // Unknown-field bytes are removed rather than passed through, so a redacted body
            // re-encodes without them.
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Holds field values until build() is called. The public fields may be assigned directly, but
     * that bypasses the content setters' clearing, so setting two content fields that way makes
     * build() throw IllegalArgumentException.
     */
    public static final class Builder extends Message.Builder<MsgBody, Builder> {
        public ReplyInfo replyInfo;
        public SecurityParams securityParams;
        public TextMsg txtMsg;
        public PhotoMsg photoMsg;
        public VideoMsg videoMsg;
        public AudioMsg audioMsg;
        public MapMsg mapMsg;
        public FileMsg fileMsg;
        public ActionMsg actionMsg;
        public StickerMsg stickerMsg;
        public GroupTalking groupTalking;
        public SecretMsg secretMsg;

        public Builder() {
        }

        /**
         * Side-field setter: changes only replyInfo and leaves whichever content field is chosen
         * untouched.
         */
        public final Builder replyInfo(ReplyInfo replyInfo) {
            this.replyInfo = replyInfo;
            return this;
        }

        public final Builder securityParams(SecurityParams securityParams) {
            this.securityParams = securityParams;
            return this;
        }

        /**
         * Content setter: stores txtMsg and nulls the other nine content fields to keep the
         * at-most-one rule. Passing null leaves all ten content fields null, which build()
         * accepts.
         */
        public final Builder txtMsg(TextMsg txtMsg) {
            this.txtMsg = txtMsg;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        /**
         * Same pattern as txtMsg: the last content setter called decides which content field
         * survives. For example, txtMsg(a).photoMsg(b) builds with only photoMsg set.
         */
        public final Builder photoMsg(PhotoMsg photoMsg) {
            this.photoMsg = photoMsg;
            this.txtMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder videoMsg(VideoMsg videoMsg) {
            this.videoMsg = videoMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder audioMsg(AudioMsg audioMsg) {
            this.audioMsg = audioMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder mapMsg(MapMsg mapMsg) {
            this.mapMsg = mapMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder fileMsg(FileMsg fileMsg) {
            this.fileMsg = fileMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder actionMsg(ActionMsg actionMsg) {
            this.actionMsg = actionMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder stickerMsg(StickerMsg stickerMsg) {
            this.stickerMsg = stickerMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.groupTalking = null;
            this.secretMsg = null;
            return this;
        }

        public final Builder groupTalking(GroupTalking groupTalking) {
            this.groupTalking = groupTalking;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.secretMsg = null;
            return this;
        }

        /**
         * Same clearing pattern; a new content field must be added to the null list of every
         * content setter, including this one.
         */
        public final Builder secretMsg(SecretMsg secretMsg) {
            this.secretMsg = secretMsg;
            this.txtMsg = null;
            this.photoMsg = null;
            this.videoMsg = null;
            this.audioMsg = null;
            this.mapMsg = null;
            this.fileMsg = null;
            this.actionMsg = null;
            this.stickerMsg = null;
            this.groupTalking = null;
            return this;
        }

        /**
         * Passes fields in the constructor's order, replyInfo and securityParams first, plus the
         * unknown fields collected so far; this throws if direct field writes left two content
         * fields set.
         */
        public final MsgBody build() {
            return new MsgBody(this.replyInfo, this.securityParams, this.txtMsg, this.photoMsg, this.videoMsg, this.audioMsg, this.mapMsg, this.fileMsg, this.actionMsg, this.stickerMsg, this.groupTalking, this.secretMsg, super.buildUnknownFields());
        }
    }
}
