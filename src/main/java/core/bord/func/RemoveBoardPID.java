/*
 * Defines an immutable protobuf message with two required fields, a fixed64 BID and a string
 * currentPID, plus its wire adapter and builder. Builder.build() rejects either field being null,
 * and decoding runs through the same builder, so a parsed message always has both. Unrecognised
 * tags are kept as unknown-field bytes, written back after the known fields and counted in
 * equality and hashing.
 */
package core.bord.func;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class RemoveBoardPID extends Message<RemoveBoardPID, RemoveBoardPID.Builder> {
    public static final ProtoAdapter<RemoveBoardPID> ADAPTER = new ProtoAdapter_RemoveBoardPID();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_BID = 0L;
    public static final String DEFAULT_CURRENTPID = "";
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;
    /**
     * Required tag 2; only null is rejected, so an empty string passes build() and is still
     * encoded, as a tag byte plus a zero length byte.
     */
    @WireField(
            tag = 2,
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REQUIRED
    )
    public final String currentPID;

    /**
     * Neither constructor checks for null; equals and hashCode call methods on both fields
     * directly, which only build() guarantees is possible.
     */
    public RemoveBoardPID(Long BID, String currentPID) {
        this(BID, currentPID, ByteString.EMPTY);
    }

    public RemoveBoardPID(Long BID, String currentPID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
        this.currentPID = currentPID;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.currentPID = currentPID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RemoveBoardPID)) {
            return false;
        }
        RemoveBoardPID o = (RemoveBoardPID) other;
        // Both known fields are compared with equals directly, and the unknown-field bytes must
        // match as well.
        return unknownFields().equals(o.unknownFields()) && BID.equals(o.BID) && currentPID.equals(o.currentPID);
    }

    public final int hashCode() {
        int result = hashCode;
        if (result == 0) {
            // The hash is the unknown-field hash, times 37 plus BID's hash, times 37 plus
            // currentPID's hash. It is cached in the base field unless it comes out as 0.
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            result = result * 37 + currentPID.hashCode();
            hashCode = result;
        }
        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        builder.append(", currentPID=").append(currentPID);
        return builder.replace(0, 2, "RemoveBoardPID{").append('}').toString();
    }

    private static final class ProtoAdapter_RemoveBoardPID extends ProtoAdapter<RemoveBoardPID> {
        ProtoAdapter_RemoveBoardPID() {
            super(FieldEncoding.LENGTH_DELIMITED, RemoveBoardPID.class);
        }

        public final int encodedSize(RemoveBoardPID value) {
            // Must equal the bytes encode writes. For currentPID "ab" that is 9 for BID plus 4 for
            // the string (tag, one length byte, two bytes): 13 in all, plus any unknown fields.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID) + ProtoAdapter.STRING.encodedSizeWithTag(2, value.currentPID) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, RemoveBoardPID value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.currentPID);
            writer.writeBytes(value.unknownFields());
        }

        public final RemoveBoardPID decode(ProtoReader reader) throws IOException {
            RemoveBoardPID.Builder builder = new RemoveBoardPID.Builder();
            // Reads tags until nextTag returns -1, then closes the message with the matching token
            // and lets build() reject input lacking tag 1 or 2; a repeated tag keeps its last
            // value.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                } else {
                    switch (tag) {
                        case 1:
                            builder.BID(ProtoAdapter.FIXED64.decode(reader));
                            break;
                        case 2:
                            builder.currentPID(ProtoAdapter.STRING.decode(reader));
                            break;
                        default:
                            // Unknown tags are kept with their wire type, so re-encoding
                            // reproduces them after the known fields.
                            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                            break;
                    }
                }
            }
        }

        /**
         * Removes only the unknown fields; BID and currentPID are copied as they are.
         */
        public final RemoveBoardPID redact(RemoveBoardPID value) {
            RemoveBoardPID.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<RemoveBoardPID, Builder> {
        public Long BID;
        public String currentPID;

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public final Builder currentPID(String currentPID) {
            this.currentPID = currentPID;
            return this;
        }

        /**
         * The exception from Internal.missingRequiredFields lists whichever required fields are
         * still null.
         */
        public final RemoveBoardPID build() {
            if (BID == null || currentPID == null) {
                throw Internal.missingRequiredFields(BID, "BID", currentPID, "currentPID");
            }
            return new RemoveBoardPID(BID, currentPID, super.buildUnknownFields());
        }
    }
}
