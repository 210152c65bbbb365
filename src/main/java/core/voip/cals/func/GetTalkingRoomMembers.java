/*
 * Immutable Wire protobuf message whose only known field is the required RID string under tag 1,
 * along with the codec used to size, write, read and redact it. ADAPTER.decode fills a Builder
 * from the input, keeping other tags as unknown fields, and build refuses a message without RID.
 * newBuilder lets a message be copied and changed through the same Builder.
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

public final class GetTalkingRoomMembers extends Message<GetTalkingRoomMembers, GetTalkingRoomMembers.Builder> {
    public static final ProtoAdapter<GetTalkingRoomMembers> ADAPTER = new ProtoAdapter_GetTalkingRoomMembers();
    public static final String DEFAULT_RID = "";
    private static final long serialVersionUID = 0;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", label = WireField.Label.REQUIRED, tag = 1)
    public final String RID;

    public GetTalkingRoomMembers(String RID) {
        this(RID, ByteString.EMPTY);
    }

    /**
     * RID is stored as given; the non-null check happens only in Builder.build.
     */
    public GetTalkingRoomMembers(String RID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.RID = RID;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.RID = this.RID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof GetTalkingRoomMembers)) {
            return false;
        }
        GetTalkingRoomMembers getTalkingRoomMembers = (GetTalkingRoomMembers) obj;
        // Unknown fields count too, so two messages with the same RID but different retained extra
        // fields are unequal.
        return unknownFields().equals(getTalkingRoomMembers.unknownFields()) && this.RID.equals(getTalkingRoomMembers.RID);
    }

    /**
     * Cached in the inherited hashCode field; 0 marks it as not computed yet, so a real hash of 0
     * is simply recomputed on each call.
     */
    public final int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        int hashCode = (unknownFields().hashCode() * 37) + this.RID.hashCode();
        this.hashCode = hashCode;
        return hashCode;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(", RID=");
        sb.append(this.RID);
        // Replaces the leading ", " with the prefix, giving for example
        // GetTalkingRoomMembers{RID=abc}.
        return sb.replace(0, 2, "GetTalkingRoomMembers{").append('}').toString();
    }

    private static final class ProtoAdapter_GetTalkingRoomMembers extends ProtoAdapter<GetTalkingRoomMembers> {
        ProtoAdapter_GetTalkingRoomMembers() {
            super(FieldEncoding.LENGTH_DELIMITED, GetTalkingRoomMembers.class);
        }

        public final int encodedSize(GetTalkingRoomMembers getTalkingRoomMembers) {
            // One key byte, a varint length and the UTF-8 bytes of RID: "abc" takes 1 + 1 + 3 = 5
            // bytes, and then the unknown fields are added as they are.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, getTalkingRoomMembers.RID) + getTalkingRoomMembers.unknownFields().size();
        }

        public final void encode(ProtoWriter protoWriter, GetTalkingRoomMembers getTalkingRoomMembers) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(protoWriter, 1, getTalkingRoomMembers.RID);
            protoWriter.writeBytes(getTalkingRoomMembers.unknownFields());
        }

        public final GetTalkingRoomMembers decode(ProtoReader protoReader) throws IOException {
            Builder builder = new Builder();
            long token = protoReader.beginMessage();
            while (true) {
                int nextTag = protoReader.nextTag();
                if (nextTag == -1) {
                    break;
                }
                // Any other tag is read with the raw adapter for its wire encoding and saved, so
                // re-encoding writes it back after RID.
                if (nextTag != 1) {
                    FieldEncoding encoding = protoReader.peekFieldEncoding();
                    builder.addUnknownField(nextTag, encoding, encoding.rawProtoAdapter().decode(protoReader));
                    continue;
                }
                // A repeated tag 1 overwrites the previous value, so the last RID in the input
                // wins.
                builder.RID(ProtoAdapter.STRING.decode(protoReader));
            }
            protoReader.endMessage(token);
            // Throws if no tag 1 appeared in the input.
            return builder.build();
        }

        /**
         * Only unknown fields are removed; RID is kept.
         */
        public final GetTalkingRoomMembers redact(GetTalkingRoomMembers getTalkingRoomMembers) {
            Builder newBuilder = getTalkingRoomMembers.newBuilder();
            newBuilder.clearUnknownFields();
            return newBuilder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<GetTalkingRoomMembers, Builder> {
        public String RID;

        public final Builder RID(String RID) {
            this.RID = RID;
            return this;
        }

        /**
         * An empty string passes this check; only null is rejected.
         */
        public final GetTalkingRoomMembers build() {
            if (this.RID != null) {
                return new GetTalkingRoomMembers(this.RID, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(this.RID, "RID");
        }
    }
}
