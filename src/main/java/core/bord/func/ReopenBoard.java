/*
 * Defines an immutable protobuf message holding one required fixed64 BID, with its wire adapter
 * and builder. The builder refuses a null BID, and decoding goes through that builder. Any
 * unrecognised tags ride along as unknown-field bytes, which are re-encoded after BID and included
 * in equality and hashing.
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

public final class ReopenBoard extends Message<ReopenBoard, ReopenBoard.Builder> {
    public static final ProtoAdapter<ReopenBoard> ADAPTER = new ProtoAdapter_ReopenBoard();
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_BID = 0L;
    /**
     * Fixed64 with a one-byte tag, so this field always takes 9 bytes whatever its value,
     * including 0 or negative numbers.
     */
    @WireField(
            tag = 1,
            adapter = "com.squareup.wire.ProtoAdapter#FIXED64",
            label = WireField.Label.REQUIRED
    )
    public final Long BID;

    public ReopenBoard(Long BID) {
        this(BID, ByteString.EMPTY);
    }

    /**
     * No null check here; equals and hashCode call methods on BID directly, so a message made
     * outside the Builder needs a non-null BID.
     */
    public ReopenBoard(Long BID, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.BID = BID;
    }

    public final Builder newBuilder() {
        Builder builder = new Builder();
        builder.BID = BID;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public final boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof ReopenBoard)) {
            return false;
        }
        ReopenBoard o = (ReopenBoard) other;
        return unknownFields().equals(o.unknownFields()) && BID.equals(o.BID);
    }

    public final int hashCode() {
        // The hash is cached in the base class field, with 0 read as not yet computed, so a real
        // hash of 0 is recomputed each time.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            result = result * 37 + BID.hashCode();
            hashCode = result;
        }
        return result;
    }

    public final String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(", BID=").append(BID);
        // Replaces the leading comma and space, so a BID of 7 prints as ReopenBoard{BID=7}.
        return builder.replace(0, 2, "ReopenBoard{").append('}').toString();
    }

    private static final class ProtoAdapter_ReopenBoard extends ProtoAdapter<ReopenBoard> {
        ProtoAdapter_ReopenBoard() {
            super(FieldEncoding.LENGTH_DELIMITED, ReopenBoard.class);
        }

        public final int encodedSize(ReopenBoard value) {
            // A message with no unknown fields always encodes to exactly 9 bytes.
            return ProtoAdapter.FIXED64.encodedSizeWithTag(1, value.BID) + value.unknownFields().size();
        }

        public final void encode(ProtoWriter writer, ReopenBoard value) throws IOException {
            ProtoAdapter.FIXED64.encodeWithTag(writer, 1, value.BID);
            writer.writeBytes(value.unknownFields());
        }

        public final ReopenBoard decode(ProtoReader reader) throws IOException {
            ReopenBoard.Builder builder = new ReopenBoard.Builder();
            long token = reader.beginMessage();

            while (true) {
                int tag = reader.nextTag();
                // A value of -1 marks the end of this message's bytes; build() then throws if tag
                // 1 never appeared.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch (tag) {
                    case 1:
                        builder.BID(ProtoAdapter.FIXED64.decode(reader));
                        break;
                    default:
                        // Any other tag is read with the raw adapter for its wire type and kept as
                        // an unknown field. This branch has no break, but it is the last one, so
                        // the loop simply continues.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }

        /**
         * Drops only the unknown fields; BID is kept, and build() checks it again.
         */
        public final ReopenBoard redact(ReopenBoard value) {
            ReopenBoard.Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends Message.Builder<ReopenBoard, Builder> {
        public Long BID;

        public final Builder BID(Long BID) {
            this.BID = BID;
            return this;
        }

        public final ReopenBoard build() {
            if (BID == null) {
                throw Internal.missingRequiredFields(BID, "BID");
            }
            return new ReopenBoard(BID, super.buildUnknownFields());
        }
    }
}
