/*
 * Holds a request carrying a list of 64-bit ids (IID) and one required string (RID) as an
 * immutable Wire protobuf message. Callers fill a Builder, whose build checks RID and passes both
 * values to the constructor. The nested adapter turns a message into bytes and back, with IID
 * under tag 1 as fixed 8-byte values and RID under tag 2. Tags the adapter does not know are kept
 * as unknown fields and written again after the known ones, so a decode and encode round trip
 * keeps them.
 */
package core.voip.cals.func;

import okio.ByteString;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

public final class KickMemberFromTalkingRoom extends Message<KickMemberFromTalkingRoom, KickMemberFromTalkingRoom.Builder> {
    public static final ProtoAdapter<KickMemberFromTalkingRoom> ADAPTER = new ProtoAdapter_KickMemberFromTalkingRoom();
    public static final String DEFAULT_RID = "";
    private static final long serialVersionUID = 0;
    /**
     * Each id takes a fixed 8 bytes of value whatever its size. An empty list writes nothing and
     * is still a valid message.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#FIXED64", label = WireField.Label.REPEATED, tag = 1)
    public final List<Long> IID;

    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 2)
    public final String RID;

    public KickMemberFromTalkingRoom(List<Long> IID, String RID) {
        this(IID, RID, ByteString.EMPTY);
    }

    public KickMemberFromTalkingRoom(List<Long> IID, String RID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Keeps an immutable copy, so later edits to the builder's or the caller's list cannot
        // change this message or its cached hash.
        this.IID = Internal.immutableCopyOf("IID", IID);
        this.RID = RID;
    }

    @Override // com.squareup.wire.Message
    public Builder newBuilder() {
        Builder builder = new Builder();
        // Gives the builder its own mutable copy, so adding to builder.IID leaves this message's
        // list untouched.
        builder.IID = Internal.copyOf("IID", this.IID);
        builder.RID = this.RID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override // com.squareup.wire.Message
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof KickMemberFromTalkingRoom)) {
            return false;
        }
        KickMemberFromTalkingRoom o = (KickMemberFromTalkingRoom) other;
        return unknownFields().equals(o.unknownFields()) && this.IID.equals(o.IID) && this.RID.equals(o.RID);
    }

    @Override // com.squareup.wire.Message
    public int hashCode() {
        // The hash is cached in the inherited field, with 0 meaning not yet computed. A message
        // whose hash really is 0 recomputes it on each call.
        int result = this.hashCode;
        if (result == 0) {
            result = (((unknownFields().hashCode() * 37) + this.IID.hashCode()) * 37) + this.RID.hashCode();
            this.hashCode = result;
        }
        return result;
    }

    @Override // com.squareup.wire.Message
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Each part starts with ", " and the first two characters are then replaced by the class
        // name. For example, IID [7] and RID "a" give KickMemberFromTalkingRoom{IID=[7], RID=a}.
        // An empty IID is left out.
        if (!this.IID.isEmpty()) {
            builder.append(", IID=").append(this.IID);
        }
        builder.append(", RID=").append(this.RID);
        return builder.replace(0, 2, "KickMemberFromTalkingRoom{").append('}').toString();
    }

    private static final class ProtoAdapter_KickMemberFromTalkingRoom extends ProtoAdapter<KickMemberFromTalkingRoom> {
        ProtoAdapter_KickMemberFromTalkingRoom() {
            super(FieldEncoding.LENGTH_DELIMITED, KickMemberFromTalkingRoom.class);
        }

        @Override // com.squareup.wire.ProtoAdapter
        public int encodedSize(KickMemberFromTalkingRoom value) {
            // Must equal the bytes encode writes, since an enclosing message uses this size as its
            // length prefix, so change both together.
            return ProtoAdapter.FIXED64.asRepeated().encodedSizeWithTag(1, value.IID) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.RID) + value.unknownFields().size();
        }

        @Override // com.squareup.wire.ProtoAdapter
        public void encode(ProtoWriter writer, KickMemberFromTalkingRoom value) throws IOException {
            ProtoAdapter.FIXED64.asRepeated().encodeWithTag(writer, 1, value.IID);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.RID);
            writer.writeBytes(value.unknownFields());
        }

        @Override // com.squareup.wire.ProtoAdapter
        public KickMemberFromTalkingRoom decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            // Reads fields in any order until nextTag returns -1 at the end of this message. Each
            // tag-1 value is appended to IID in arrival order, and a repeated tag 2 leaves RID
            // with the last value.
            while (true) {
                int tag = reader.nextTag();
                if (tag != -1) {
                    switch (tag) {
                        case 1:
                            builder.IID.add(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 2:
                            builder.RID(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // Unrecognised tags are kept with their wire encoding so that encode
                            // can write them back.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                } else {
                    reader.endMessage(token);
                    // build throws if no tag 2 arrived, so input lacking RID fails to decode.
                    return builder.build();
                }
            }
        }

        @Override // com.squareup.wire.ProtoAdapter
        public KickMemberFromTalkingRoom redact(KickMemberFromTalkingRoom value) {
            // Only unknown fields are dropped. IID and RID are kept as they are.
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<KickMemberFromTalkingRoom, Builder> {
        /**
         * Starts as an empty mutable list so decode can append ids without calling the IID setter
         * first.
         */
        public List<Long> IID = Internal.newMutableList();

        public String RID;

        public Builder IID(List<Long> IID) {
            // Rejects null elements but holds the caller's list by reference, so edits to it
            // before build are seen. build then copies it.
            Internal.checkElementsNotNull(IID);
            this.IID = IID;
            return this;
        }

        public Builder RID(String RID) {
            this.RID = RID;
            return this;
        }

        @Override // com.squareup.wire.Message.Builder
        public KickMemberFromTalkingRoom build() {
            // RID is the only required field, and IID may stay empty.
            if (this.RID != null) {
                return new KickMemberFromTalkingRoom(this.IID, this.RID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.RID, "RID");
        }
    }
}
